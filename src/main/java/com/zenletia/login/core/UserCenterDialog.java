/*
 * Builds its message and buttons once, from LoginSdkImpl's state at construction, so a later login
 * or logout doesn't change a dialog that is already open.
 */
package com.zenletia.login.core;

import android.app.Activity;
import android.app.AlertDialog;

import com.zenletia.internal.sdk.login.LoginSdkImpl;
import com.zenletia.sdk.login.LoginSdk;
import com.zenletia.sdk.login.bean.UserInfo;

/**
 * Shows the logged-in user, with a button that logs out.
 */
public class UserCenterDialog extends AlertDialog {

    public UserCenterDialog(Activity activity) {
        super(activity);
        final LoginSdkImpl sdk = (LoginSdkImpl) LoginSdk.getInstance();
        setTitle("User center");
        // The log-out button exists only while logged in; otherwise only Close is offered.
        if (sdk.isLoggedIn()) {
            UserInfo user = sdk.getCurrentUser();
            setMessage(user.getNickname() + "\nID: " + user.getPid());
            setButton(BUTTON_POSITIVE, "Log out", (d, which) -> sdk.logout());
        } else {
            setMessage("Not logged in.");
        }
        setButton(BUTTON_NEGATIVE, "Close", (d, which) -> { });
    }
}
