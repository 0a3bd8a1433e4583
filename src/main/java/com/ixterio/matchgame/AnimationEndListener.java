/*
 * Callback run once a click animation has finished.
 */
package com.ixterio.matchgame;

public interface AnimationEndListener {
    void animationEnd();
}
