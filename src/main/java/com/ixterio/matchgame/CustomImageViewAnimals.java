/*
 * A RecyclingImageView with no behaviour of its own, only the constructors that code and XML
 * layouts use.
 */
package com.ixterio.matchgame;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The game screen's background picture.
 */
public class CustomImageViewAnimals extends RecyclingImageView {

    public CustomImageViewAnimals(Context context) {
        super(context);
    }

    public CustomImageViewAnimals(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
