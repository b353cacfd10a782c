/*
 * Process-wide store that must be initialised with init before getInstance returns anything. All
 * reads and writes go through one SharedPreferences file and one Gson, and the asset config is
 * parsed once, on the first getConfig, then kept.
 */
package com.zenletia.internal.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenletia.sdk.base.util.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's saved values, kept across starts in SharedPreferences; objects are kept as JSON and
 * null removes a value. getConfig reads the config shipped in the assets.
 */
public class SdkSettings {
    private static SdkSettings instance;
    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private JsonNode config;

    private SdkSettings(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("zenletia_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        // Keeps the application context so the singleton never holds an activity; later init calls
        // are ignored.
        if (instance == null) instance = new SdkSettings(context.getApplicationContext());
    }

    public static SdkSettings getInstance() {
        return instance;
    }

    public String getString(String key) {
        // null when the key was never stored or has been removed.
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        if (value == null) {
            // apply changes memory at once and writes to disk in the background, so a following
            // getString already sees the change.
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    public <T> T get(String key, Class<T> type) {
        String json = getString(key);
        // Gson rebuilds the object from the stored JSON, so type must match what put stored.
        return json == null ? null : gson.fromJson(json, type);
    }

    public void put(String key, Object value) {
        putString(key, value == null ? null : gson.toJson(value));
    }

    public synchronized JsonNode getConfig() {
        if (config == null) {
            // A missing asset fails with IllegalStateException on every call, since config stays
            // null; a parse error from JsonNode is not caught here.
            try (InputStream in = context.getAssets().open("zenletia_config.json")) {
                config = JsonNode.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("No SDK config.", e);
            }
        }
        return config;
    }
}
