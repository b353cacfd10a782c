/*
 * Writes debug-level lines to the Android log under the tag given at construction.
 */
package com.zenletia.sdk.base.util;

import android.util.Log;

/**
 * Debug log under one tag.
 */
public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void log(String msg) {
        Log.d(tag, msg);
    }

    public void log(String msg, Throwable t) {
        Log.d(tag, msg, t);
    }
}
