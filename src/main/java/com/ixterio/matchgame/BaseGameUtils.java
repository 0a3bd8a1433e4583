package com.ixterio.matchgame;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixterio.matchgame.util.Utilities;

/**
 * Sign-in failures: the resolution that the games service offers, else an error dialog.
 */
public class BaseGameUtils {

    /**
     * True when a resolution was started; its result comes back under requestCode.
     */
    static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
                                            int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // the intent is gone, so connecting again is tried
                client.connect();
                return false;
            }
        }
        Utilities.createThemedAlertDialog(activity).setMessage(fallbackErrorMessage)
                .setPositiveButton(android.R.string.ok, null).show();
        return false;
    }

    static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
        Utilities.createThemedAlertDialog(activity).setMessage(activity.getString(errorDescription))
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
