/*
 * Listens to the exit animation started by WelcomeAnimationRunnable and removes the welcome view
 * from its content frame when the animation ends.
 */
package com.zenletia.internal.sdk.login;

import android.view.animation.Animation;

public class WelcomeAnimationListener implements Animation.AnimationListener {

    public final WelcomeAnimationRunnable runnable;

    public WelcomeAnimationListener(WelcomeAnimationRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        runnable.layout.removeView(runnable.view);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

}
