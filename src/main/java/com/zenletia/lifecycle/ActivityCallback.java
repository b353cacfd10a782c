/*
 * Receives an activity's lifecycle steps and its input events, each paired with the ActivityHolder
 * of the activity concerned. The seven lifecycle methods and the focus change return nothing,
 * while every touch, hover, key and generic-motion method returns a boolean.
 */
package com.zenletia.lifecycle;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface ActivityCallback {

    void onCreate(ActivityHolder host);

    void onStart(ActivityHolder host);

    void onResume(ActivityHolder host);

    void onPause(ActivityHolder host);

    void onStop(ActivityHolder host);

    void onDestroy(ActivityHolder host);

    void onRestart(ActivityHolder host);

    void onWindowFocusChanged(ActivityHolder host, boolean hasFocus);

    /**
     * Touches are split by action into down, move, up and cancel rather than passed as one raw
     * event; ActivityCallbackAdapter returns false from all these input methods.
     */
    boolean onTouchDown(ActivityHolder host, MotionEvent event);

    boolean onTouchMove(ActivityHolder host, MotionEvent event);

    boolean onTouchUp(ActivityHolder host, MotionEvent event);

    boolean onTouchCancel(ActivityHolder host, MotionEvent event);

    boolean onHover(ActivityHolder host, MotionEvent event);

    boolean onKeyDown(ActivityHolder host, KeyEvent event);

    boolean onKeyMultiple(ActivityHolder host, KeyEvent event);

    boolean onKeyUp(ActivityHolder host, KeyEvent event);

    boolean onKeyLongPress(ActivityHolder host, KeyEvent event);

    boolean onGenericMotion(ActivityHolder host, MotionEvent event);

}
