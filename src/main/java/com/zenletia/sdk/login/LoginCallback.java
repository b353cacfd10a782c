/*
 * Result of one LoginSdk request; LoginManager.wrap adapts it to RequestCallback.
 */
package com.zenletia.sdk.login;

import com.zenletia.sdk.login.bean.ErrorInfo;

public interface LoginCallback<T> {
    void onSuccess(T result);

    void onError(ErrorInfo error);
}
