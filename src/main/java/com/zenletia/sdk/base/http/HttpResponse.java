/*
 * Value object given to HttpCallback.onSuccess; HttpClient builds it only for replies whose code
 * is 0.
 */
package com.zenletia.sdk.base.http;

import com.zenletia.sdk.base.util.JsonNode;

/**
 * A reply with code 0: data is its "data" member, body the raw text.
 */
public class HttpResponse {
    public final JsonNode data;
    public final String body;

    public HttpResponse(JsonNode data, String body) {
        this.data = data;
        this.body = body;
    }
}
