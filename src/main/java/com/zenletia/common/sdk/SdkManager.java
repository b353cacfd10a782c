/*
 * Lazily creates the one SdkApi and, on the first getApi call, starts the SDK's parts in a fixed
 * order. Both methods are synchronized, so racing first calls start everything once and share one
 * SdkApi; the activity passed on later calls is ignored.
 */
package com.zenletia.common.sdk;

import android.app.Activity;

import com.zenletia.internal.sdk.base.SdkSettings;
import com.zenletia.internal.sdk.login.LoginSdkImpl;
import com.zenletia.lifecycle.LifecycleManager;
import com.zenletia.sdk.base.BaseManager;
import com.zenletia.sdk.login.LoginSdk;
import com.zenletia.sdk.pay.PurchaseManager;

public class SdkManager {
    private static SdkManager instance;
    private SdkApi api;

    public static synchronized SdkManager getInstance() {
        if (instance == null) instance = new SdkManager();
        return instance;
    }

    /**
     * Starts the SDK on the first call (settings, lifecycle tracking, login, purchases) and
     * returns its API.
     */
    public synchronized SdkApi getApi(Activity activity) {
        if (api == null) {
            // SdkSettings comes first, since SdkSettings.getInstance returns null until init has
            // run.
            SdkSettings.init(activity);
            // Lifecycle tracking starts before SdkApi exists, since SdkApi.onActivityResult reads
            // its current activity.
            LifecycleManager.getInstance().init(activity);
            ((LoginSdkImpl) LoginSdk.getInstance()).init(activity);
            PurchaseManager.getInstance().init();
            api = new SdkApi();
            // Marked ready last, so work queued through BaseManager.runOnReady runs only after
            // every part above has started.
            BaseManager.getInstance().setReady();
        }
        return api;
    }
}
