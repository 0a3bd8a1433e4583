/*
 * Loads the zoom_click animator onto the given view, starts it right away and calls the listener
 * when it ends.
 */
package com.ixterio.matchgame;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

/**
 * Plays the click zoom on a view, then calls the listener.
 */
public class ClickAnimator {

    public ClickAnimator(Context context, View view, final AnimationEndListener listener) {
        Animator animator = AnimatorInflater.loadAnimator(context, R.animator.zoom_click);
        animator.setTarget(view);
        // Animator also calls onAnimationEnd after a cancel, so the listener runs when the
        // animation is cut short as well.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.animationEnd();
            }
        });
        animator.start();
    }
}
