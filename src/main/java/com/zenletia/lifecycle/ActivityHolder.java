/*
 * Bundles one activity with its LifecycleState, an optional array of indexed value slots, previous
 * and next links to other holders, and a HostController reference. The constructor starts every
 * holder in NONE.
 */
package com.zenletia.lifecycle;

import android.app.Activity;

import com.zenletia.host.controller.HostController;

public class ActivityHolder {
    public Activity activity;
    public LifecycleState state;
    public Object values[];

    public ActivityHolder previous;
    public ActivityHolder next;

    public HostController listener;

    public ActivityHolder(Activity activity, int controllerValueCount) {
        this.state = LifecycleState.NONE;
        this.activity = activity;
        // With a count of zero or less, values stays null, and getValue or setValue would then
        // throw NullPointerException.
        if (controllerValueCount > 0) {
            this.values = new Object[controllerValueCount];
        }
    }

    public LifecycleState getState() {
        return state;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(int i) {
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
        // here.
        return (T) values[i];
    }

    public void setValue(int i, Object v) {
        values[i] = v;
    }

    public Activity getActivity() {
        return activity;
    }
}
