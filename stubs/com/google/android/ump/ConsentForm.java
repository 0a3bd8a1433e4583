// Plain stand-in for the User Messaging Platform consent form.
package com.google.android.ump;

import androidx.annotation.Nullable;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(@Nullable FormError e);
    }
}
