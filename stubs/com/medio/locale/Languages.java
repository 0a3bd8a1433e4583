// Stand-in for the maker's language list: parses the app's string-array of
// "lang,country,langSound,mustDownload,pronunVer" items.
package com.medio.locale;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

public class Languages {
    public ArrayList<LangListItem> langList = new ArrayList<>();
    public int selectedItem;
    private final Context context;

    public static class LangListItem {
        public Locale langListLocale;
        public boolean langSound;
        public boolean mustDownload;
        public int pronunVer;
    }

    public Languages(Context c, int languagesArrayResId) {
        context = c;
        for (String s : c.getResources().getStringArray(languagesArrayResId)) {
            String[] p = s.split(",");
            LangListItem item = new LangListItem();
            item.langListLocale = new Locale(p[0], p[1]);
            item.langSound = "1".equals(p[2]);
            item.mustDownload = "1".equals(p[3]);
            item.pronunVer = Integer.parseInt(p[4]);
            langList.add(item);
        }
    }

    public int checkLanguagePosition(String lang, String country) {
        for (int i = 0; i < langList.size(); i++)
            if (langList.get(i).langListLocale.getLanguage().equals(lang))
                return i;
        return -1;
    }

    public int getLanguagePictureResId(String lang, String country) {
        return context.getResources().getIdentifier("flag_" + lang, "drawable", context.getPackageName());
    }
}
