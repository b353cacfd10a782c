/*
 * Receivers of LoginSdk's login events, registered through addLoginListener; the tests record them
 * with Events.
 */
package com.zenletia.sdk.login;

import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.UserInfo;

/**
 * Login events of LoginSdk.
 */
public interface LoginListener {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginError(ErrorInfo errorInfo);

    void onLoginCancel();

    void onLogout();

    void onUserInfoUpdated(UserInfo userInfo);
}
