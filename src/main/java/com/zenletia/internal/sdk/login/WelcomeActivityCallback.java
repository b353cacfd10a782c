/*
 * Shows a welcome banner after an interactive login. It runs when the next activity reaches
 * RESUMED, and only if the user is still logged in. It inflates a view with the nickname, centres
 * it 50dp below the top of the content frame and plays the entry animation. After 2500 ms a
 * WelcomeAnimationRunnable plays the exit animation, whose listener removes the view.
 */
package com.zenletia.internal.sdk.login;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenletia.lifecycle.ActivityHolder;
import com.zenletia.lifecycle.ComponentListener;
import com.zenletia.sdk.base.util.DisplayUtils;
import com.zenletia.sdk.login.bean.UserInfo;

public class WelcomeActivityCallback implements ComponentListener {
    public final LoginResponseCallback callback;

    public WelcomeActivityCallback(LoginResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(ActivityHolder activityHolder) {
        if (callback.loginSdk.isLoggedIn()) {
            UserInfo userInfo = callback.loginSdk.getUserInfo();

            // 显示欢迎语
            Activity activity = activityHolder.getActivity();
            FrameLayout layout = activity.findViewById(android.R.id.content);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(com.zenletia.sdk.login.R.layout.zenletia_login_user_wel, layout, false);
            TextView msg = view.findViewById(com.zenletia.sdk.login.R.id.zenletia_msg);

            // 设置欢迎语
            msg.setText(userInfo.getNickname());
            // Because the content frame is passed as the parent, inflate builds FrameLayout params
            // even with attach set to false, which is why this cast works.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.topMargin = (int) DisplayUtils.dp2px(activity, 50);
            layout.addView(view, params);

            // 开始动画
            Animation animation = AnimationUtils.loadAnimation(activity, com.zenletia.sdk.login.R.anim.zenletia_login_user_wel);
            view.startAnimation(animation);
            view.postDelayed(new WelcomeAnimationRunnable(this, activity, layout, view), 2500);
        }
    }
}
