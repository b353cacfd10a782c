/*
 * Pairs a parsed value with the HTTP response it came from, so callers can still read the full
 * reply; for Void the data is null.
 */
package com.zenletia.sdk.login.bean;

import com.zenletia.sdk.base.http.HttpResponse;

/**
 * A result read from the response raw.
 */
public class UserResult<T> {
    public final HttpResponse raw;
    public final T data;

    public UserResult(HttpResponse raw, T data) {
        this.raw = raw;
        this.data = data;
    }
}
