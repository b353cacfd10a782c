/*
 * Fluent builder over a RequestInfo: the setters return this, and execute finishes the params and
 * passes the request to HttpClient. The flags are public fields that HttpClient and HttpHelper
 * read after execute.
 */
package com.zenletia.sdk.base.http;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds one request and hands it to HttpClient. Common params, the sign, one retry after a
 * network failure and error reports are on unless turned off.
 */
public class HttpRequest {
    public final RequestInfo info = new RequestInfo();
    public HttpCallback callback;
    public boolean commonParams = true;
    public boolean sign = true;
    public boolean retry = true;
    public boolean errorReport = true;

    public HttpRequest url(String url) {
        info.url = url;
        return this;
    }

    public HttpRequest get() {
        info.method = "GET";
        return this;
    }

    public HttpRequest post() {
        info.method = "POST";
        return this;
    }

    /**
     * A null value is not sent.
     */
    public HttpRequest param(String key, String value) {
        // A repeated key overwrites the earlier value, since params is a map.
        if (value != null) info.params.put(key, value);
        return this;
    }

    /**
     * Also chosen for int arguments, since widening to long is preferred over boxing to Integer.
     */
    public HttpRequest param(String key, long value) {
        return param(key, String.valueOf(value));
    }

    public HttpRequest param(String key, Integer value) {
        return param(key, value == null ? null : value.toString());
    }

    public HttpRequest callback(HttpCallback callback) {
        this.callback = callback;
        return this;
    }

    public HttpRequest withCommonParams(boolean on) {
        commonParams = on;
        return this;
    }

    public HttpRequest withSign(boolean on) {
        sign = on;
        return this;
    }

    public HttpRequest withRetry(boolean on) {
        retry = on;
        return this;
    }

    public HttpRequest withErrorReport(boolean on) {
        errorReport = on;
        return this;
    }

    public void execute() {
        // ts is in whole seconds and is added before the sign, so the sign covers it.
        if (commonParams) param("ts", System.currentTimeMillis() / 1000);
        // The sign is the MD5 of the unencoded, name-sorted params; for example func=GetServerTime
        // with ts=100 signs func=GetServerTime&ts=100. Sign itself is not included, since it is
        // added afterwards.
        if (sign) param("sign", md5(info.join(false)));
        HttpClient.getInstance().execute(this);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads the result back to 32 hex digits;
            // a digest starting with byte 0x0f prints as 0f…, not f….
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
