// Stand-in for the maker's utilities: picks and applies the app language, debug flag, screen orientation.
package com.medio.myutilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.WindowManager;

import com.medio.locale.Languages;

import java.util.Locale;

public class Utilities {

    public static class LocaleHolder {
        public String lang;
        public String country;
    }

    public static LocaleHolder checkAndPrepareLanguage(Context c, Languages languages, String lang, String country) {
        int pos = languages.checkLanguagePosition(lang, country);
        if (pos < 0) {
            Locale sys = Resources.getSystem().getConfiguration().locale;
            if (sys != null)
                pos = languages.checkLanguagePosition(sys.getLanguage(), sys.getCountry());
        }
        if (pos < 0)
            pos = 0;
        languages.selectedItem = pos;
        Locale l = languages.langList.get(pos).langListLocale;
        Locale.setDefault(l);
        applyLocale(c.getResources(), l);
        applyLocale(c.getApplicationContext().getResources(), l);
        LocaleHolder h = new LocaleHolder();
        h.lang = l.getLanguage();
        h.country = l.getCountry();
        return h;
    }

    private static void applyLocale(Resources res, Locale l) {
        Configuration conf = new Configuration(res.getConfiguration());
        conf.setLocale(l);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public static boolean isDebugable(Context c) {
        return (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void setScreenOrientation(WindowManager wm, Activity a) {
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }
}
