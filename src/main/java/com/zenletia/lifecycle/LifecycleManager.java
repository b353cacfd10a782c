/*
 * Keeps a doubly linked chain of ActivityHolders with the newest last, and wraps each new
 * activity's window in a HostController. On every Application lifecycle event it finds the holder,
 * sets its state, then notifies callbacks and state listeners. Only activities created after init,
 * plus the one passed to init, are tracked; events for any other activity are ignored.
 */
package com.zenletia.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zenletia.host.controller.HostController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the app's activities in linked ActivityHolders, from init on, and tells registered
 * ActivityCallbacks and state listeners when one of them moves.
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static LifecycleManager instance;
    /**
     * Copy-on-write lists, so adding callbacks or listeners while an event is being delivered is
     * allowed and takes effect from the next event.
     */
    private final List<ActivityCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Tail of the chain; holders link back through previous and forward through next.
     */
    private ActivityHolder newest;

    /**
     * One state listener; entries marked once are removed the first time their state is reached.
     */
    private static class StateListener {
        final LifecycleState state;
        final ComponentListener listener;
        final boolean once;

        StateListener(LifecycleState state, ComponentListener listener, boolean once) {
            this.state = state;
            this.listener = listener;
            this.once = once;
        }
    }

    public static synchronized LifecycleManager getInstance() {
        if (instance == null) instance = new LifecycleManager();
        return instance;
    }

    /**
     * Starts tracking with the activity that starts the SDK, which is past onCreate already.
     */
    public void init(Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        // Replays the create event the registration missed; this activity's start and resume have
        // already passed, so its holder stays CREATED until its next lifecycle event.
        onActivityCreated(activity, null);
    }

    public void addCallback(ActivityCallback callback) {
        callbacks.add(callback);
    }

    /**
     * The newest activity that is not destroyed, or null.
     */
    public ActivityHolder getCurrentActivity() {
        return newest;
    }

    /**
     * Calls the listener when an activity reaches the state, at once when the current one is in it
     * already; once drops it after one call.
     */
    public void addListener(LifecycleState state, ComponentListener listener, boolean once) {
        // Checks only the newest activity; an older one that is already in the state doesn't
        // trigger the call.
        if (newest != null && newest.state == state) {
            listener.onAttach(newest);
            // A once listener served here is never stored.
            if (once) return;
        }
        listeners.add(new StateListener(state, listener, once));
    }

    private void move(Activity activity, LifecycleState state) {
        ActivityHolder holder = newest;
        while (holder != null && holder.activity != activity) holder = holder.previous;
        if (holder == null) return;
        LifecycleState before = holder.state;
        // The state is set before the callbacks run, so they read the new state from the holder.
        holder.state = state;
        for (ActivityCallback callback : callbacks) {
            switch (state) {
                case CREATED: callback.onCreate(holder); break;
                case STARTED:
                    // before tells a restart apart: STOPPED then STARTED gives onRestart followed
                    // by onStart, while a first start gives onStart alone.
                    if (before == LifecycleState.STOPPED) callback.onRestart(holder);
                    callback.onStart(holder);
                    break;
                case RESUMED: callback.onResume(holder); break;
                case PAUSED: callback.onPause(holder); break;
                case STOPPED: callback.onStop(holder); break;
                // Given the states move is called with, only DESTROYED reaches default.
                default: callback.onDestroy(holder);
            }
        }
        // Unlinked after the callbacks, so they still see the holder in the chain; removing the
        // newest moves newest back one, and removing a middle holder joins its neighbours.
        if (state == LifecycleState.DESTROYED) {
            if (holder.previous != null) holder.previous.next = holder.next;
            if (holder.next != null) holder.next.previous = holder.previous;
            if (holder == newest) newest = holder.previous;
        }
        for (StateListener entry : listeners) {
            if (entry.state == state) {
                // Removed before it is called; the loop runs over a snapshot, so the removal
                // doesn't disturb the loop.
                if (entry.once) listeners.remove(entry);
                entry.listener.onAttach(holder);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Appended as the new newest and wrapped before CREATED is announced, so the window proxy
        // is in place when callbacks first hear of the activity.
        ActivityHolder holder = new ActivityHolder(activity, 0);
        holder.previous = newest;
        if (newest != null) newest.next = holder;
        newest = holder;
        holder.listener = new HostController(holder, callbacks);
        move(activity, LifecycleState.CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        move(activity, LifecycleState.STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        move(activity, LifecycleState.RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        move(activity, LifecycleState.PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        move(activity, LifecycleState.STOPPED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        move(activity, LifecycleState.DESTROYED);
    }
}
