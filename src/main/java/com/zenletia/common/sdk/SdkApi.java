/*
 * Gives the game one object for login events, purchases, ads, store rating and server time,
 * passing each on to LoginSdk, PurchaseManager, Ads or HttpClient. Its constructor registers a
 * LoginSdk listener that forwards every event to the game's LoginListener, so login must be
 * started before it is built. Activity results go to LoginSdk with the newest activity
 * LifecycleManager tracks; the other activity events are only logged.
 */
package com.zenletia.common.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenletia.internal.sdk.base.SdkConstants;
import com.zenletia.lifecycle.LifecycleManager;
import com.zenletia.sdk.base.http.HttpCallback;
import com.zenletia.sdk.base.http.HttpClient;
import com.zenletia.sdk.base.http.HttpError;
import com.zenletia.sdk.base.http.HttpRequest;
import com.zenletia.sdk.base.http.HttpResponse;
import com.zenletia.sdk.base.util.Logger;
import com.zenletia.sdk.login.LoginSdk;
import com.zenletia.sdk.login.bean.ErrorInfo;
import com.zenletia.sdk.login.bean.UserInfo;
import com.zenletia.sdk.pay.PurchaseListener;
import com.zenletia.sdk.pay.PurchaseManager;

import standin.Ads;

/**
 * The game's face of the SDK, from SdkManager.getApi.
 */
public class SdkApi {
    private final Logger logger = new Logger("SdkApi");
    /**
     * Read by the LoginSdk bridge on each event; null means the event is dropped, not queued for a
     * later listener.
     */
    private LoginListener loginListener;

    /**
     * Package-private, so the instance comes from SdkManager.getApi after LoginSdk,
     * PurchaseManager and LifecycleManager are initialised; the bridge registered here stays for
     * the life of this object.
     */
    SdkApi() {
        LoginSdk.getInstance().addLoginListener(new com.zenletia.sdk.login.LoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                if (loginListener != null) loginListener.onLogged(userInfo);
            }

            @Override
            public void onLoginError(ErrorInfo errorInfo) {
                if (loginListener != null) loginListener.onFailed(errorInfo);
            }

            @Override
            public void onLoginCancel() {
                if (loginListener != null) loginListener.onCanceled();
            }

            @Override
            public void onLogout() {
                if (loginListener != null) loginListener.onLogout();
            }

            @Override
            public void onUserInfoUpdated(UserInfo userInfo) {
                if (loginListener != null) loginListener.onUserInfoUpdated(userInfo);
            }
        });
    }

    /**
     * The game server's time as yyyy-MM-dd HH:mm:ss, or null when it can't be read.
     */
    public void getServerTime(final Callback<String> callback) {
        // Built with HttpRequest's defaults, so ts and sign are added and a network failure is
        // retried once; the callback then runs on the main thread.
        HttpClient.getInstance().newRequest().url(SdkConstants.TIT_API_URL).get()
                .param("func", "GetServerTime")
                .callback(new HttpCallback() {
                    @Override
                    public void onSuccess(HttpRequest request, HttpResponse response) {
                        // Reached only for a reply with code 0; a server error code, an unreadable
                        // reply or a network failure all go to onFailure instead.
                        callback.onResult(response.data.get("time").asString());
                    }

                    @Override
                    public void onFailure(HttpRequest request, HttpError error) {
                        // Every kind of failure collapses to null; the HttpError's code and
                        // message are not passed on.
                        callback.onResult(null);
                    }
                })
                .execute();
    }

    /**
     * Replaces the listener set before.
     */
    public void setLoginListener(LoginListener listener) {
        // Events reach the listener only from this call on; earlier ones are not replayed.
        loginListener = listener;
    }

    public void setPurchaseListener(PurchaseListener listener) {
        PurchaseManager.getInstance().setListener(listener);
    }

    public void purchase(String pid) {
        PurchaseManager.getInstance().purchase(pid);
    }

    public void showInsert(String placement) {
        Ads.showInsert(placement);
    }

    /**
     * The callback gets whether the video was watched to the end.
     */
    public void showVideo(String placement, final Callback<Boolean> callback) {
        // The method reference adapts the Callback<Boolean> to the callback type Ads.showVideo
        // takes.
        Ads.showVideo(placement, callback::onResult);
    }

    public void showRateUs(Activity activity) {
        // Opens the store page for this app's own package through the market: scheme.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity comes from LifecycleManager, not the caller, so LoginSdk gets the newest
        // tracked activity that isn't destroyed.
        Activity activity = LifecycleManager.getInstance().getCurrentActivity().getActivity();
        LoginSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    // No part of the SDK takes the events below; they are logged.
    public void onNewIntent(Intent intent) {
        logger.log("onNewIntent: " + intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        logger.log("onRequestPermissionsResult: " + requestCode);
    }

    public void onRestart() {
        logger.log("onRestart");
    }
}
