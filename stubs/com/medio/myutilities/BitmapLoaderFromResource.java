// Stand-in for the maker's bitmap loader: decodes a resource sampled down near the asked size.
package com.medio.myutilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoaderFromResource {

    public static Bitmap decodeSampledBitmapFromResourceMemOpt(Context c, Resources res, int resId, int reqWidth, int reqHeight, Bitmap.Config config) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, o);
        int s = 1;
        while (o.outWidth / (s * 2) >= Math.max(reqWidth, 1) && o.outHeight / (s * 2) >= Math.max(reqHeight, 1))
            s *= 2;
        o.inSampleSize = s;
        o.inJustDecodeBounds = false;
        o.inPreferredConfig = config;
        return BitmapFactory.decodeResource(res, resId, o);
    }
}
