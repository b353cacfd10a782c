/*
 * Value object passed to HttpCallback.onFailure; HttpClient sets code only from a server reply,
 * and throwable only from an IOException or JsonParseException.
 */
package com.zenletia.sdk.base.http;

/**
 * A failed request: code and message are the server's when it answered with a code other than 0,
 * throwable is set when the request or its reply could not be read, raw is the reply's text.
 */
public class HttpError {
    public final Integer code;
    public final String message;
    public final Throwable throwable;
    public final String raw;

    public HttpError(Integer code, String message, Throwable throwable, String raw) {
        this.code = code;
        this.message = message;
        this.throwable = throwable;
        this.raw = raw;
    }
}
