/*
 * Gives Robolectric tests a common harness. Before each test, resetSdk nulls the static instance
 * field of each listed SDK class, then a GameServer starts on a free port and the proxy properties
 * are set to it; after each test the server stops. A test then calls launch to bring the activity
 * up. While replies come in, it pumps the main looper with await or settle, and it reads the
 * logged Unity calls back through unity and sent.
 */
package com.zenletia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zenletia.common.sdk.SdkManager;
import com.zenletia.internal.sdk.base.SdkSettings;
import com.zenletia.internal.sdk.login.LoginSdkImpl;
import com.zenletia.lifecycle.LifecycleManager;
import com.zenletia.metalblack.UnityPlayerActivity;
import com.zenletia.sdk.base.BaseManager;
import com.zenletia.sdk.login.LoginManager;
import com.zenletia.sdk.login.LoginSdk;
import com.zenletia.sdk.pay.PurchaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.GameServer;

/**
 * Each test gets a new stand-in server behind the JVM's HTTP proxy and a new SDK.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected GameServer server;
    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;

    @Before
    public void startServer() throws Exception {
        resetSdk();
        // Port 0 lets the system choose a free port, which proxyHere reads back through port().
        server = new GameServer(0);
        server.proxyHere();
    }

    /**
     * Drops every SDK part, as a new start of the app does; Robolectric keeps statics between tests.
     */
    protected static void resetSdk() throws Exception {
        for (Class<?> type : new Class<?>[]{SdkManager.class, BaseManager.class, SdkSettings.class, LoginSdk.class,
                LoginManager.class, LifecycleManager.class, PurchaseManager.class}) {
            // Every listed class must declare a static field named instance; otherwise
            // getDeclaredField throws and the test fails before its body runs.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // The null target is accepted because the field is static.
            instance.set(null, null);
        }
    }

    @After
    public void stopServer() {
        // The proxy properties stay set; the next test's startServer overwrites them.
        server.stop();
    }

    protected UnityPlayerActivity launch() {
        // setup() runs create, start, postCreate, resume and visible in turn.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected static LoginSdkImpl sdk() {
        return (LoginSdkImpl) LoginSdk.getInstance();
    }

    /**
     * Runs the main looper until done holds; replies arrive on it from the HTTP threads.
     */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each pass, so one that is already true returns without
        // idling. Each pass runs the queued main-looper tasks, then sleeps 10 ms to give the HTTP
        // threads time to post.
        for (int i = 0; !done.getAsBoolean(); i++) {
            // After 1001 passes, at least ten seconds, the wait fails.
            if (i > 1000) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits a moment more for anything still on its way, so a test can say that nothing came.
     */
    protected static void settle() throws InterruptedException {
        // The deadline is fixed once, so await pumps for about 500 ms, well inside its own limit.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }

    /**
     * What reached the Unity stand-in, in order.
     */
    protected static List<String> unity() {
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * The UnitySendMessage calls among them, as "gameObject.method: message".
     */
    protected static List<String> sent() {
        // substring(17) drops the 17-character prefix "UnitySendMessage ", so "UnitySendMessage
        // Obj.Run: hi" becomes "Obj.Run: hi".
        return unity().stream().filter(msg -> msg.startsWith("UnitySendMessage "))
                .map(msg -> msg.substring(17)).collect(Collectors.toList());
    }
}
