/*
 * Test LoginListener that appends a short name per event to names, in arrival order. It keeps the
 * user from the latest success or update and the latest error, so tests can await or assert on
 * them.
 */
package com.zenletia;

import com.zenletia.sdk.login.LoginListener;
import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the LoginSdk events it gets, with the last user and error.
 */
class Events implements LoginListener {
    final List<String> names = new ArrayList<>();
    /**
     * Tests poll this until a login or refresh arrives, since those can come after the call that
     * started them.
     */
    UserInfo user;
    ErrorInfo error;

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        names.add("success");
        user = userInfo;
    }

    @Override
    public void onLoginError(ErrorInfo errorInfo) {
        names.add("error");
        error = errorInfo;
    }

    @Override
    public void onLoginCancel() {
        names.add("cancel");
    }

    @Override
    public void onLogout() {
        names.add("logout");
    }

    @Override
    public void onUserInfoUpdated(UserInfo userInfo) {
        names.add("updated");
        user = userInfo;
    }
}
