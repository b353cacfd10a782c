/*
 * Callback pair for an HttpRequest; HttpClient calls exactly one of the two for each executed
 * request that has a callback.
 */
package com.zenletia.sdk.base.http;

/**
 * Result of an HttpRequest, called on the main thread.
 */
public interface HttpCallback {
    void onSuccess(HttpRequest request, HttpResponse response);

    void onFailure(HttpRequest request, HttpError error);
}
