/*
 * Exposes a request's RequestInfo for error reporting only while its errorReport flag is on;
 * ErrorReporter turns that flag off for its own requests.
 */
package com.zenletia.internal.sdk.base;

import com.zenletia.sdk.base.http.HttpRequest;
import com.zenletia.sdk.base.http.RequestInfo;

public class HttpHelper {

    /**
     * What the request sent, for its error report; null when its error report is off.
     */
    public static RequestInfo getRequestInfo(HttpRequest request) {
        return request.errorReport ? request.info : null;
    }
}
