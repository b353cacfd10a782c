package com.zenletia.sdk.login.bean;

/**
 * One rank entry: its type, the value it is sorted by and the game's own data.
 */
public class RankInfo {
    private String type;
    private long sort;
    private Object data;

    public String getType() {
        return type;
    }

    public long getSort() {
        return sort;
    }

    public Object getData() {
        return data;
    }
}
