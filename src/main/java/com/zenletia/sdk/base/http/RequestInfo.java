/*
 * Holds what HttpRequest builds and HttpClient sends; join serves both the sign, unencoded, and
 * the wire query, encoded.
 */
package com.zenletia.sdk.base.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * What a request sends: url, method and params, the params sorted by name.
 */
public class RequestInfo {
    public String url;
    public String method = "GET";
    /**
     * TreeMap keeps names sorted, so the same params always join in the same order, which the sign
     * depends on.
     */
    public final Map<String, String> params = new TreeMap<>();

    /**
     * The params as k=v&amp;k=v, URL-encoded when encode is true.
     */
    public String join(boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=')
                    .append(encode ? URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8) : e.getValue());
        }
        return sb.toString();
    }
}
