// Plain stand-in for the Google Mobile Ads banner: shows a grey placeholder with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize = AdSize.BANNER;

    public AdView(Context c) {
        super(c);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
    }

    /**
     * Sets a local grey "Ad" label, where the SDK requests an ad over the network.
     */
    public void loadAd(AdRequest r) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        DisplayMetrics m = getResources().getDisplayMetrics();
        setMinWidth(adSize.width > 0 ? (int) (adSize.width * m.density) : m.widthPixels);
        setMinHeight((int) ((adSize.height > 0 ? adSize.height : 50) * m.density));
    }
}
