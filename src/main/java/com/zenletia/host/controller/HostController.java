/*
 * Wraps one activity window's callback in a dynamic proxy so that every ActivityCallback sees
 * focus, touch, generic-motion and key events before the activity does. invoke hands each call to
 * all callbacks through dispatch, then either swallows it by returning true or forwards it to the
 * window's original callback. The callback list is LifecycleManager's live list, so callbacks
 * added later also see windows that are already wrapped.
 */
package com.zenletia.host.controller;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.zenletia.lifecycle.ActivityCallback;
import com.zenletia.lifecycle.ActivityHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Listens on a tracked activity's window: it stands in as the window's callback, hands focus and
 * input to the ActivityCallbacks, and passes everything on to the activity unless a callback
 * returns true for the event.
 */
public class HostController implements InvocationHandler {
    private final ActivityHolder holder;
    private final List<ActivityCallback> callbacks;
    /**
     * The window's callback before wrapping, normally the activity itself; every call no callback
     * handles ends here.
     */
    private final Window.Callback target;

    public HostController(ActivityHolder holder, List<ActivityCallback> callbacks) {
        this.holder = holder;
        this.callbacks = callbacks;
        Window window = holder.getActivity().getWindow();
        target = window.getCallback();
        // Needs the activity's window to exist; from here on the proxy receives every window
        // callback call.
        window.setCallback((Window.Callback) Proxy.newProxyInstance(
                Window.Callback.class.getClassLoader(), new Class<?>[]{Window.Callback.class}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        boolean handled = false;
        for (ActivityCallback callback : callbacks) {
            // Uses |= rather than ||, so every callback sees the event even after an earlier one
            // has handled it.
            handled |= dispatch(callback, method.getName(), args);
        }
        // dispatch returns true only for the boolean-returning dispatch methods, so this true only
        // ever replaces a boolean result.
        if (handled) return true;
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrows the original callback's own exception rather than the reflection wrapper.
            throw e.getCause();
        }
    }

    private boolean dispatch(ActivityCallback callback, String name, Object[] args) {
        switch (name) {
            case "onWindowFocusChanged":
                callback.onWindowFocusChanged(holder, (Boolean) args[0]);
                // Focus changes always reach the activity as well.
                return false;
            case "dispatchTouchEvent": {
                MotionEvent event = (MotionEvent) args[0];
                // getActionMasked drops the pointer index, so the pointer-down and pointer-up of
                // extra fingers fall to default and are not reported.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: return callback.onTouchDown(holder, event);
                    case MotionEvent.ACTION_MOVE: return callback.onTouchMove(holder, event);
                    case MotionEvent.ACTION_UP: return callback.onTouchUp(holder, event);
                    case MotionEvent.ACTION_CANCEL: return callback.onTouchCancel(holder, event);
                    default: return false;
                }
            }
            case "dispatchGenericMotionEvent": {
                MotionEvent event = (MotionEvent) args[0];
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                    case MotionEvent.ACTION_HOVER_MOVE:
                    case MotionEvent.ACTION_HOVER_EXIT: return callback.onHover(holder, event);
                    // Hover enter, move and exit go to onHover; any other generic motion, such as
                    // scroll, goes to onGenericMotion.
                    default: return callback.onGenericMotion(holder, event);
                }
            }
            case "dispatchKeyEvent": {
                KeyEvent event = (KeyEvent) args[0];
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        // A repeat of a held key that carries the long-press flag goes to
                        // onKeyLongPress instead of onKeyDown.
                        return event.isLongPress() ? callback.onKeyLongPress(holder, event) : callback.onKeyDown(holder, event);
                    case KeyEvent.ACTION_UP: return callback.onKeyUp(holder, event);
                    // Any action other than down or up, such as ACTION_MULTIPLE, goes to
                    // onKeyMultiple.
                    default: return callback.onKeyMultiple(holder, event);
                }
            }
            default:
                // Every other Window.Callback method skips the callbacks and reaches the activity
                // unchanged.
                return false;
        }
    }
}
