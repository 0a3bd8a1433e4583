/*
 * A RecyclingImageView with no behaviour of its own, only the constructors that code and XML
 * layouts use.
 */
package com.ixterio.matchgame;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main screen's background picture.
 */
public class CustomImageView extends RecyclingImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
