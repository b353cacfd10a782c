/*
 * Tests of LifecycleManager after launch. They cover state listeners registered with a once flag,
 * ActivityCallbacks that see each tracked activity's hooks and input, and the previous and next
 * links between ActivityHolders as activities open and close.
 */
package com.zenletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zenletia.lifecycle.ActivityCallbackAdapter;
import com.zenletia.lifecycle.ActivityHolder;
import com.zenletia.lifecycle.LifecycleManager;
import com.zenletia.lifecycle.LifecycleState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * LifecycleManager's holders, state listeners and ActivityCallbacks.
 */
public class LifecycleTest extends SdkTestBase {

    @Test
    public void listenersComeAtOnceOrLaterAndOnceDropsThem() {
        launch();
        List<String> calls = new ArrayList<>();
        LifecycleManager manager = LifecycleManager.getInstance();
        // The activity is already RESUMED, so both RESUMED listeners run at once inside
        // addListener, and the once listener is then dropped.
        manager.addListener(LifecycleState.RESUMED, holder -> calls.add("now once"), true);
        manager.addListener(LifecycleState.RESUMED, holder -> calls.add("now kept"), false);
        manager.addListener(LifecycleState.PAUSED, holder -> calls.add("later once"), true);
        controller.pause().resume().pause();
        // Trace: the two immediate calls come first. The first pause runs later once and drops it,
        // resume runs now kept again, and the last pause finds no PAUSED listener left.
        assertEquals(Arrays.asList("now once", "now kept", "later once", "now kept"), calls);
    }

    @Test
    public void callbacksGetEachTrackedActivitysHooks() {
        launch();
        final List<String> calls = new ArrayList<>();
        LifecycleManager manager = LifecycleManager.getInstance();
        manager.addCallback(new ActivityCallbackAdapter() {
            @Override
            public void onRestart(ActivityHolder host) {
                calls.add("restart");
            }

            @Override
            public void onResume(ActivityHolder host) {
                calls.add("resume " + host.getActivity().getClass().getSimpleName());
            }

            @Override
            public boolean onTouchDown(ActivityHolder host, MotionEvent event) {
                calls.add("touch down");
                return true;
            }

            @Override
            public boolean onKeyUp(ActivityHolder host, KeyEvent event) {
                calls.add("key up");
                return false;
            }
        });
        ActivityHolder first = manager.getCurrentActivity();
        controller.pause().stop().restart().start().resume();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));

        // Any activity is tracked, not only UnityPlayerActivity, so this plain one's resume
        // reaches the callback as resume Activity.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first, manager.getCurrentActivity().previous);
        assertSame(manager.getCurrentActivity(), first.next);
        second.pause().stop().destroy();
        assertSame(first, manager.getCurrentActivity());
        // stop and start add nothing because the adapter's other hooks are left as they are; only
        // restart and resume are recorded.
        assertEquals(Arrays.asList("restart", "resume UnityPlayerActivity", "touch down", "key up", "resume Activity"), calls);
        // The touch was taken by the callback, the key went on to Unity.
        assertEquals(Arrays.asList("resume", "pause", "resume", "injectEvent KeyEvent"), unity());
    }
}
