/*
 * Runs each request on a cached thread pool: send does the HTTP exchange, and execute retries once
 * if asked, parses the reply and posts the outcome to the main looper. HttpRequest.execute calls
 * in only after adding ts and sign, so the params sent are final.
 */
package com.zenletia.sdk.base.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParseException;
import com.zenletia.sdk.base.util.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests off the main thread and calls their callbacks on it. The server answers
 * {"code":0,"msg":"","data":...}; any other code is an HttpError with that code and msg.
 */
public class HttpClient {
    private static HttpClient instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized HttpClient getInstance() {
        if (instance == null) instance = new HttpClient();
        return instance;
    }

    public HttpRequest newRequest() {
        return new HttpRequest();
    }

    void execute(final HttpRequest request) {
        executor.execute(() -> {
            String body = null;
            HttpError error = null;
            // With retry on, tries starts at 2: a network failure followed by a success yields the
            // body, while two failures leave the second IOException's error. Server error codes
            // are never retried.
            for (int tries = request.retry ? 2 : 1; body == null && tries > 0; tries--) {
                try {
                    body = send(request.info);
                    // Clears the first attempt's failure, so a successful retry isn't reported as
                    // an error.
                    error = null;
                } catch (IOException e) {
                    error = new HttpError(null, e.getMessage(), e, null);
                }
            }
            HttpResponse response = null;
            if (body != null) {
                try {
                    JsonNode root = JsonNode.parse(body);
                    Integer code = root.get("code").asInteger();
                    // The code must be exactly 0; asInteger returning null counts as a failure
                    // too, giving an HttpError with a null code and the server's msg.
                    if (code != null && code == 0) {
                        response = new HttpResponse(root.get("data"), body);
                    } else {
                        error = new HttpError(code, root.get("msg").asString(), null, body);
                    }
                } catch (JsonParseException e) {
                    // Text that isn't JSON fails here, and the body is kept in raw.
                    error = new HttpError(null, "Bad response.", e, body);
                }
            }
            final HttpResponse result = response;
            final HttpError failure = error;
            // Without a callback the request is still sent, but its outcome is dropped.
            if (request.callback != null) {
                // A new Handler on the main looper moves both outcomes onto the main thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (failure == null) request.callback.onSuccess(request, result);
                    else request.callback.onFailure(request, failure);
                });
            }
        });
    }

    private static String send(RequestInfo info) throws IOException {
        boolean get = "GET".equals(info.method);
        // The encoded params form the query for GET and the form body for POST; a GET with no
        // params still ends its URL in ?.
        String query = info.join(true);
        HttpURLConnection connection = (HttpURLConnection) new URL(get ? info.url + "?" + query : info.url).openConnection();
        // 10 s to connect and 10 s for each read, so one try can take longer than 20 s on a slow
        // stream.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (!get) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException for an HTTP error status, so 4xx and 5xx replies
        // count as network failures and are retried.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
