/*
 * One rank row as read back from the server. data holds the game's JSON as given, so an uploaded
 * data object returns unchanged in the rank list.
 */
package com.zenletia.sdk.login.bean;

import com.google.gson.JsonElement;

/**
 * One rank entry: its type, the value it is sorted by and the game's own data.
 */
public class RankInfo {
    private String type;
    private long sort;
    private JsonElement data;

    public String getType() {
        return type;
    }

    public long getSort() {
        return sort;
    }

    public JsonElement getData() {
        return data;
    }
}
