// Plain stand-in for Firebase Remote Config: values come from the XML defaults; there is no server to fetch from.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final HashMap<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings s) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int xmlResId) {
        try (XmlResourceParser p = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(xmlResId)) {
            String tag = null, key = null, value = null;
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG)
                    tag = p.getName();
                else if (e == XmlPullParser.TEXT && "key".equals(tag))
                    key = p.getText().trim();
                else if (e == XmlPullParser.TEXT && "value".equals(tag))
                    value = p.getText().trim();
                else if (e == XmlPullParser.END_TAG) {
                    if ("entry".equals(p.getName())) {
                        if (key != null)
                            values.put(key, value);
                        key = value = null;
                    }
                    tag = null;
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public boolean getBoolean(String key) {
        // Only "true" in any case counts as true here; Firebase also accepts values such as 1, yes
        // or on.
        return Boolean.parseBoolean(values.get(key));
    }

    public Task<Boolean> fetchAndActivate() {
        // Always fails here, unlike Firebase, which fetches from its server and activates the
        // values.
        return Tasks.forException(new Exception("no remote config server"));
    }
}
