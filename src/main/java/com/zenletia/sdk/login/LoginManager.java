/*
 * Lazily created singleton that forwards game calls to LoginSdk.getInstance(). It renames the rank
 * calls and wraps each RequestCallback in a LoginCallback, so a failure arrives as onFail with the
 * same ErrorInfo.
 */
package com.zenletia.sdk.login;

import android.app.Activity;

import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.RankInfo;
import com.zenletia.sdk.login.bean.UserInfo;
import com.zenletia.sdk.login.bean.UserResult;

import java.util.List;

/**
 * The game's face of LoginSdk: each call goes to the LoginSdk member that does it.
 */
public class LoginManager {
    /**
     * Created on the first getInstance, which is synchronized so two threads can't each make one.
     */
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void login(Activity activity) {
        LoginSdk.getInstance().login(activity);
    }

    /**
     * Maps to getPlayerRank; type, count, start and end are passed on unchanged.
     */
    public void getRankList(String type, int count, String start, String end,
                            RequestCallback<UserResult<List<RankInfo>>> callback) {
        LoginSdk.getInstance().getPlayerRank(type, count, start, end, wrap(callback));
    }

    public void getUserScore(String type, String start, String end, RequestCallback<UserResult<RankInfo>> callback) {
        LoginSdk.getInstance().getUserPlayerRank(type, start, end, wrap(callback));
    }

    public void updateUserInfo(UserInfo info, RequestCallback<Void> callback) {
        LoginSdk.getInstance().updateUserInfo(info, wrap(callback));
    }

    public void uploadRankData(RankInfo info, RequestCallback<UserResult<Void>> callback) {
        LoginSdk.getInstance().uploadPlayerRank(info, wrap(callback));
    }

    /**
     * Each call makes a new adapter that only forwards: onSuccess goes to onSuccess and onError
     * goes to onFail, on whatever thread LoginSdk calls it.
     */
    private static <T> LoginCallback<T> wrap(final RequestCallback<T> callback) {
        return new LoginCallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onFail(error);
            }
        };
    }
}
