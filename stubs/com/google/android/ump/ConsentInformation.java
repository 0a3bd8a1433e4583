// Plain stand-in for the User Messaging Platform consent state: the update succeeds on the main thread,
// ads may be requested, no privacy options are required.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError e);
    }

    public void requestConsentInfoUpdate(Activity a, ConsentRequestParameters p, OnConsentInfoUpdateSuccessListener ok, OnConsentInfoUpdateFailureListener fail) {
        new Handler(Looper.getMainLooper()).post(ok::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() {
        return true;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }
}
