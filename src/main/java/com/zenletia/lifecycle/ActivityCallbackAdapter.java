/*
 * Gives every ActivityCallback method a default body so a subclass overrides only the calls it
 * cares about. The lifecycle and focus methods do nothing, and every input method returns false,
 * so an unhandled event is reported as not consumed.
 */
package com.zenletia.lifecycle;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Abstract although it declares no abstract method, so it can only be instantiated through a
 * subclass.
 */
public abstract class ActivityCallbackAdapter implements ActivityCallback {

    /**
     * Empty, like the other lifecycle methods here, so an override has no super behaviour to
     * preserve.
     */
    @Override
    public void onCreate(ActivityHolder host) {

    }

    @Override
    public void onStart(ActivityHolder host) {

    }

    @Override
    public void onResume(ActivityHolder host) {

    }

    @Override
    public void onPause(ActivityHolder host) {

    }

    @Override
    public void onStop(ActivityHolder host) {

    }

    @Override
    public void onDestroy(ActivityHolder host) {

    }

    @Override
    public void onRestart(ActivityHolder host) {

    }

    /**
     * Focus changes are ignored by default and hasFocus is unused.
     */
    @Override
    public void onWindowFocusChanged(ActivityHolder host, boolean hasFocus) {

    }

    /**
     * Returns false, the shared default of all input methods here; a subclass that handles the
     * event must override this and return its own result.
     */
    @Override
    public boolean onTouchDown(ActivityHolder host, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchMove(ActivityHolder host, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchUp(ActivityHolder host, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchCancel(ActivityHolder host, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onHover(ActivityHolder host, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(ActivityHolder host, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(ActivityHolder host, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(ActivityHolder host, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(ActivityHolder host, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onGenericMotion(ActivityHolder host, MotionEvent event) {
        return false;
    }
}
