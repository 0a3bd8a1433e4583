// Plain stand-in for the banner sizes of the Google Mobile Ads SDK (dp; -1 full width, -2 automatic height).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    final int width, height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context c, int widthDp) {
        return new AdSize(widthDp, 50);
    }
}
