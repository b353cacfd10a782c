/*
 * Game-side login events; SdkApi relays each one from LoginSdk's own listener here, and events
 * that arrive while no listener is set are dropped.
 */
package com.zenletia.common.sdk;

import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.UserInfo;

/**
 * The game's login listener, set with SdkApi.setLoginListener.
 */
public interface LoginListener {
    void onLogged(UserInfo info);

    void onUserInfoUpdated(UserInfo info);

    void onLogout();

    void onFailed(ErrorInfo error);

    void onCanceled();
}
