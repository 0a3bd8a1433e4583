// Stand-in for the maker's locale helper: English app name and the system's country.
package com.medio.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleManager {

    public static String getAppNameEN(Context c, int stringResId) {
        Configuration conf = new Configuration(c.getResources().getConfiguration());
        conf.setLocale(Locale.ENGLISH);
        return c.createConfigurationContext(conf).getString(stringResId);
    }

    public static String getSystemCountry(Context c) {
        Locale l = Resources.getSystem().getConfiguration().locale;
        return (l != null ? l : Locale.getDefault()).getCountry();
    }
}
