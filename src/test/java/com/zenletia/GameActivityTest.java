/*
 * Robolectric tests that launch UnityPlayerActivity through SdkTestBase. They check what reaches
 * the UnityPlayer, recorded by unity(), and which messages the activity's static calls send to
 * Unity, recorded by sent() as object.method: argument. Billing and Ads keep static switches, so
 * each test that changes one resets it in finally, which keeps later tests on the default.
 */
package com.zenletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.zenletia.lifecycle.LifecycleManager;
import com.zenletia.lifecycle.LifecycleState;
import com.zenletia.metalblack.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import standin.Ads;
import standin.Billing;

/**
 * UnityPlayerActivity and the SDK calls it makes for Unity.
 */
public class GameActivityTest extends SdkTestBase {

    @Test
    public void startReachesResumedWithUnityAndTheSdkStarted() {
        launch();
        assertEquals(LifecycleState.RESUMED, LifecycleManager.getInstance().getCurrentActivity().getState());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertTrue(sdk().initialized);
        // Launching produces only a resume for Unity; creating and starting the activity add no
        // entry.
        assertEquals(Arrays.asList("resume"), unity());
    }

    @Test
    public void eventsReachUnityAndTheSdk() {
        launch();
        controller.pause().resume();
        activity.onWindowFocusChanged(true);
        activity.onConfigurationChanged(new Configuration());
        activity.onLowMemory();
        // The three memory calls here add only two lowMemory entries to the expected list.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        controller.newIntent(new Intent("again"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, 1, 0));
        // The permission result adds nothing for Unity, and of the following chain only pause and
        // resume do.
        activity.onRequestPermissionsResult(5, new String[0], new int[0]);
        controller.pause().stop().restart().start().resume();
        // Moves the task to the back, which is checked at the end, and adds no Unity entry.
        activity.onUnityPlayerUnloaded();
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("resume", "pause", "resume", "windowFocusChanged true", "configurationChanged",
                "lowMemory", "lowMemory", "newIntent", "injectEvent KeyEvent", "injectEvent KeyEvent",
                "injectEvent MotionEvent", "injectEvent MotionEvent", "pause", "resume", "pause", "destroy"), unity());
        assertEquals(3, ShadowLog.getLogsForTag("SdkApi").size());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void purchaseIsUnpaidUnlessTheBillingStandInIsToldOtherwise() {
        launch();
        // Billing answers UNPAID by default, so the state stays 0 and Unity gets no message.
        UnityPlayerActivity.showPurchase("coins", "Shop", "onBuy");
        assertEquals(0, UnityPlayerActivity.getPurchaseState("coins"));
        assertEquals(Collections.emptyList(), sent());
        try {
            Billing.answer(Billing.Answer.DEFERRED);
            UnityPlayerActivity.showPurchase("gems", "Shop", "onBuy");
            Billing.answer(Billing.Answer.PAID);
            UnityPlayerActivity.showPurchase("coins", "Shop", "onBuy");
        } finally {
            Billing.answer(Billing.Answer.UNPAID);
        }
        // Only the deferred and paid tries message Unity, each with the id and its state, matching
        // getPurchaseState below.
        assertEquals(Arrays.asList("Shop.onBuy: gems,2", "Shop.onBuy: coins,3"), sent());
        assertEquals(2, UnityPlayerActivity.getPurchaseState("gems"));
        assertEquals(3, UnityPlayerActivity.getPurchaseState("coins"));
    }

    @Test
    public void onlyAWatchedVideoMessagesUnity() {
        launch();
        // With watchVideos off the video isn't watched and Unity hears nothing.
        UnityPlayerActivity.showVideo("Ad", "onReward", "level");
        assertEquals(Collections.emptyList(), sent());
        Ads.watchVideos = true;
        try {
            UnityPlayerActivity.showVideo("Ad", "onReward", "level");
        } finally {
            Ads.watchVideos = false;
        }
        UnityPlayerActivity.showInsert("pause");
        // The reward message has an empty argument, and showInsert sends nothing to Unity.
        assertEquals(Arrays.asList("Ad.onReward: "), sent());
        // showInsert logs its placement under the Ads tag as the third line there.
        assertEquals("insert pause", ShadowLog.getLogsForTag("Ads").get(2).msg);
    }

    @Test
    public void rateUsOpensTheStorePageOfTheApp() {
        launch();
        UnityPlayerActivity.showRateUs();
        // Rate us must start a view intent for the app's own store page.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.zenletia.metalblack", intent.getDataString());
    }
}
