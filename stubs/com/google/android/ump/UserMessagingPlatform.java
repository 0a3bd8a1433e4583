// Plain stand-in for the User Messaging Platform: no consent form is ever required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static final ConsentInformation info = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context c) {
        return info;
    }

    public static void loadAndShowConsentFormIfRequired(Activity a, ConsentForm.OnConsentFormDismissedListener l) {
        l.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity a, ConsentForm.OnConsentFormDismissedListener l) {
        l.onConsentFormDismissed(null);
    }
}
