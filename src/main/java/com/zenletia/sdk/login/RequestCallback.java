/*
 * Game-facing result of a LoginManager request; onFail gets the ErrorInfo that LoginSdk reported.
 */
package com.zenletia.sdk.login;

import com.zenletia.sdk.login.bean.ErrorInfo;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFail(ErrorInfo error);
}
