/*
 * Sends one GET per failed request to the log server, with no callback, so the outcome of the
 * report itself is never seen.
 */
package com.zenletia.sdk.base.util;

import android.text.TextUtils;

import com.zenletia.sdk.base.http.HttpClient;
import com.zenletia.sdk.base.http.HttpError;
import com.zenletia.sdk.base.http.RequestInfo;

/**
 * Sends a failed request's report to the log server.
 */
public class ErrorReporter {
    private static ErrorReporter instance;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) instance = new ErrorReporter();
        return instance;
    }

    /**
     * type and code say what failed; the request's url and func and the error go with them.
     */
    public void report(int type, int code, RequestInfo info, HttpError error) {
        // type and code go through param(String, long), because int widens to long. error.code is
        // an Integer, so a null code is left out, as is a null func, and an empty or null message
        // is sent as none. Common params, sign, retry and error reports are all off, so a failed
        // report is dropped and HttpHelper returns null for it.
        HttpClient.getInstance().newRequest().url("http://log-server.example/mlog/").get()
                .param("report_type", type)
                .param("report_code", code)
                .param("url", info.url)
                .param("func", info.params.get("func"))
                .param("error_code", error.code)
                .param("error_msg", TextUtils.isEmpty(error.message) ? "none" : error.message)
                .withCommonParams(false).withSign(false).withRetry(false).withErrorReport(false).execute();
    }
}
