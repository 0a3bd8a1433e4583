/*
 * Frees the bitmap of a replaced RecyclingBitmapDrawable as soon as the view switches to another
 * drawable.
 */
package com.ixterio.matchgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that recycles the bitmap of a RecyclingBitmapDrawable when it is replaced, so
 * setImageDrawable(null) frees it.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The old drawable is read first and recycled only after super has switched, so the view
        // never draws a recycled bitmap; setting the same drawable again keeps its bitmap.
        Drawable previous = getDrawable();
        super.setImageDrawable(drawable);

        if (previous != drawable && previous instanceof RecyclingBitmapDrawable) {
            Bitmap bitmap = ((RecyclingBitmapDrawable) previous).getBitmap();
            if (bitmap != null) bitmap.recycle();
        }
    }
}
