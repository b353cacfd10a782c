/*
 * Single-method callback through which SdkApi hands back results that arrive later.
 */
package com.zenletia.common.sdk;

public interface Callback<T> {
    void onResult(T result);
}
