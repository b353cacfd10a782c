/*
 * Posted on the welcome view 2500 ms after it appears. It loads the exit animation, attaches a
 * WelcomeAnimationListener that reads layout and view back from this object, and starts the
 * animation on that view so the view is removed at the end.
 */
package com.zenletia.internal.sdk.login;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

public class WelcomeAnimationRunnable implements Runnable {
    public final WelcomeActivityCallback activityCallback;
    public final Activity activity;
    public final FrameLayout layout;
    public final View view;

    public WelcomeAnimationRunnable(WelcomeActivityCallback activityCallback, Activity activity, FrameLayout layout, View view) {
        this.activityCallback = activityCallback;
        this.activity = activity;
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void run() {
        Animation animation = AnimationUtils.loadAnimation(activity, com.zenletia.sdk.login.R.anim.zenletia_login_user_wel2);
        animation.setAnimationListener(new WelcomeAnimationListener(this));
        view.startAnimation(animation);
    }

}
