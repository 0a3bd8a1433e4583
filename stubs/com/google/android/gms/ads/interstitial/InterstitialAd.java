// Plain stand-in for the Google Mobile Ads interstitial: no ad network, so loading always fails.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context c, String unitId, AdRequest r, InterstitialAdLoadCallback cb) {
        new Handler(Looper.getMainLooper()).post(() -> cb.onAdFailedToLoad(new LoadAdError(3, "No fill")));
    }

    public abstract void show(Activity a);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback cb);
}
