/*
 * Handles the reply to the username/password Login request sent by requestLogin. On failure it
 * closes the loading dialog, toasts the mapped error, reports the error to listeners and ends the
 * pending login. On success it parses the user, puts back the password that was sent, and passes
 * the user to onLoginSuccess. When a dialog was shown, a one-shot RESUMED listener later shows the
 * welcome banner.
 */
package com.zenletia.internal.sdk.login;

import android.content.Context;

import com.zenletia.lifecycle.LifecycleManager;
import com.zenletia.lifecycle.LifecycleState;
import com.zenletia.sdk.base.http.HttpCallback;
import com.zenletia.sdk.base.http.HttpError;
import com.zenletia.sdk.base.http.HttpRequest;
import com.zenletia.sdk.base.http.HttpResponse;
import com.zenletia.sdk.base.ui.LoadingDialog;
import com.zenletia.sdk.login.LoginSdk;
import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.UserInfo;

public class LoginResponseCallback implements HttpCallback {
    public final LoginSdkImpl loginSdk;

    public final LoadingDialog dialog;

    public final String password;

    public LoginResponseCallback(LoginSdkImpl loginSdk, LoadingDialog dialog, String password) {
        this.loginSdk = loginSdk;
        this.dialog = dialog;
        this.password = password;
    }

    @Override
    public void onFailure(HttpRequest request, HttpError error) {
        LoginSdkImpl api = (LoginSdkImpl) LoginSdk.getInstance();
        ErrorInfo errorInfo = LoginSdkImpl.toErrorInfo(error);
        if (dialog != null) {
            Context context = dialog.getContext();
            dialog.dismiss();
            LoginSdkImpl.showErrorToast(context, errorInfo);
        }
        // notifyError must run before onLoginDismissed because both return early once
        // awaitingLogin is false, and onLoginDismissed clears it.
        api.notifyError(errorInfo);
        api.onLoginDismissed();
        LoginSdkImpl.reportLoginError("Login", error);
    }

    @Override
    public void onSuccess(HttpRequest request, HttpResponse response) {
        if (dialog != null) {
            dialog.dismiss();
        }

        LoginSdkImpl api = (LoginSdkImpl) LoginSdk.getInstance();
        UserInfo userInfo = LoginSdkImpl.parseUserInfo(response.data);
        // parseUserInfo never reads a password, so without this onLoginSuccess would save a null
        // lastPassword.
        userInfo.setPassword(password);
        api.onLoginSuccess(userInfo);

        // quickLogin passes a null dialog through requestLogin, so silent logins get no welcome
        // banner.
        if (dialog != null) {
            LifecycleManager.getInstance().addListener(LifecycleState.RESUMED, new WelcomeActivityCallback(this), true);
        }
    }

}
