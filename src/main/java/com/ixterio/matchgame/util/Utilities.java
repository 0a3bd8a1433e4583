/*
 * Static helpers used by the screens: alert dialogs for language choice and terms of use, and
 * preference keys for the rated flag and a per-version run counter. The language dialog writes
 * lang and country, then recreates the activity. The run counter and rated flag are read back
 * together by getAppReviewData.
 */
package com.ixterio.matchgame.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.ump.UserMessagingPlatform;
import com.ixterio.matchgame.ListMenu;
import com.ixterio.matchgame.MenuListAdapter;
import com.ixterio.matchgame.R;
import com.medio.locale.Languages;

import java.util.Locale;

/**
 * Dialogs and preferences shared by the screens: language, terms of use, rating and run counter.
 */
public class Utilities {

    /**
     * A snapshot of the rated flag and run counter from preferences; changing it writes nothing
     * back.
     */
    public static class ReviewHolder {
        public boolean rated;
        public int runCnt;
    }

    public static AlertDialog.Builder createThemedAlertDialog(Context c) {
        // Theme 0 lets the builder take the alert dialog theme from the context's theme.
        return new AlertDialog.Builder(c, 0);
    }

    /**
     * Lists the languages with their flags; a choice is stored and the activity is recreated in it.
     */
    public static void showLanguageDialog(final Context c, final Languages languages) {
        ListMenu list = new ListMenu(c);
        // The menu starts empty so each entry's position matches its index in langList, which
        // onClick relies on.
        list.menuListArray.clear();
        for (Languages.LangListItem lang : languages.langList) {
            Locale l = lang.langListLocale;
            ListMenu.menuItem item = new ListMenu.menuItem();
            item.listItemImage = languages.getLanguagePictureResId(l.getLanguage(), l.getCountry());
            // The name in its own language, with its first letter uppercased by that locale's
            // rules, e.g. français becomes Français.
            String name = l.getDisplayLanguage(l);
            item.listItemName = name.substring(0, 1).toUpperCase(l) + name.substring(1);
            list.menuListArray.add(item);
        }

        // The entry at languages.selectedItem is shown as checked.
        createThemedAlertDialog(c).setTitle(R.string.chooseLanguage)
                .setSingleChoiceItems(new MenuListAdapter(c, R.layout.menu_list_item, list), languages.selectedItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is a position in langList, matching the menu order built
                                // above.
                                Locale l = languages.langList.get(which).langListLocale;
                                PreferenceManager.getDefaultSharedPreferences(c).edit()
                                        .putString("lang", l.getLanguage()).putString("country", l.getCountry()).apply();
                                // c must be an Activity; recreating it rebuilds the screen from
                                // the stored language.
                                dialog.dismiss();
                                ((Activity) c).recreate();
                            }
                        }).show();
    }

    public static void showTermsOfUseDialog(final Activity a, boolean privacyOptionsRequired) {
        // OK has a null listener, so it only closes the dialog.
        AlertDialog.Builder builder = createThemedAlertDialog(a).setTitle(R.string.termsOfUseTitle)
                .setMessage(R.string.termsOfUseText).setPositiveButton(android.R.string.ok, null);
        // The privacy options button is added only when the caller passes true; any error from the
        // form is ignored.
        if (privacyOptionsRequired) {
            builder.setNeutralButton(R.string.privacyOptions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserMessagingPlatform.showPrivacyOptionsForm(a, formError -> { });
                }
            });
        }
        builder.show();
    }

    public static void storeRated(Context c) {
        // Once this is set, getAppReviewData reports rated, and the rating dialog only shows when
        // forced.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("rated", true).apply();
    }

    /**
     * Counts the runs of this version; a new version code starts the count again.
     */
    public static void storeAppVersionCodeAndRunCounter(Context c) {
        // Stays 0 if the package info cannot be read.
        int versionCode = 0;
        try {
            versionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
        // Example: stored version 5 with counter 3 gives 4 on version 5 but 1 on version 6; on the
        // first run the default -1 never matches, so the count starts at 1.
        int runs = p.getInt("appVersionCode", -1) == versionCode ? p.getInt("runCounter", 0) : 0;
        p.edit().putInt("appVersionCode", versionCode).putInt("runCounter", runs + 1).apply();
    }

    public static ReviewHolder getAppReviewData(Context c) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
        ReviewHolder holder = new ReviewHolder();
        holder.rated = p.getBoolean("rated", false);
        // The defaults, false and 0, mean not rated and no run counted.
        holder.runCnt = p.getInt("runCounter", 0);
        return holder;
    }
}
