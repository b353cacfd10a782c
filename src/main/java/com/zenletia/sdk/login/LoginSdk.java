/*
 * Abstract API of the login SDK, with one lazily made LoginSdkImpl behind getInstance. Login,
 * quick login and the user center change what isLoggedIn and getCurrentUser report and are
 * announced to LoginListeners. The rank and user-info calls answer through a LoginCallback. The
 * tests show that a fresh, uninitialized LoginSdkImpl throws IllegalStateException from quickLogin
 * and getPlayerRank, and IllegalArgumentException for a null listener.
 */
package com.zenletia.sdk.login;

import android.app.Activity;
import android.content.Intent;

import com.zenletia.internal.sdk.login.LoginSdkImpl;
import com.zenletia.sdk.login.bean.RankInfo;
import com.zenletia.sdk.login.bean.UserInfo;
import com.zenletia.sdk.login.bean.UserResult;

import java.util.List;

/**
 * The login SDK; getInstance gives its one implementation.
 */
public abstract class LoginSdk {
    private static LoginSdk instance;

    public static synchronized LoginSdk getInstance() {
        if (instance == null) instance = new LoginSdkImpl();
        return instance;
    }

    public abstract boolean isLoggedIn();

    public abstract boolean isCurrentUser(String pid, int plat);

    public abstract UserInfo getCurrentUser();

    public abstract void login(Activity activity);

    public abstract void quickLogin();

    public abstract void showUserCenter(Activity activity);

    /**
     * Activity results must be passed here; the tests show that a sign-in result is what makes a
     * provider user count as logged in.
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void addLoginListener(LoginListener listener);

    public abstract void removeLoginListener(LoginListener listener);

    public abstract void updateUserInfo(UserInfo playerInfo, LoginCallback<Void> callback);

    public abstract void uploadPlayerRank(RankInfo info, LoginCallback<UserResult<Void>> callback);

    public abstract void getPlayerRank(String type, int count, String start, String end,
                                       LoginCallback<UserResult<List<RankInfo>>> callback);

    public abstract void getUserPlayerRank(String type, String start, String end,
                                           LoginCallback<UserResult<RankInfo>> callback);
}
