/*
 * Holds work back until SdkManager.getApi marks the SDK ready, then runs each item on the UI
 * thread of the activity given with it.
 */
package com.zenletia.sdk.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class BaseManager {
    private static BaseManager instance;
    private boolean ready;
    private final List<Runnable> pending = new ArrayList<>();

    public static synchronized BaseManager getInstance() {
        if (instance == null) instance = new BaseManager();
        return instance;
    }

    /**
     * Runs the runnable on the activity's UI thread once the SDK has started.
     */
    public synchronized void runOnReady(final Activity activity, final Runnable runnable) {
        Runnable onUiThread = () -> activity.runOnUiThread(runnable);
        if (ready) {
            onUiThread.run();
        } else {
            // The activity stays referenced until setReady runs.
            pending.add(onUiThread);
        }
    }

    public synchronized void setReady() {
        ready = true;
        // Queued items run in the order they were added; runOnUiThread runs at once when already
        // on that thread and posts otherwise.
        for (Runnable runnable : pending) runnable.run();
        pending.clear();
    }
}
