/*
 * Non-cancelable progress dialog, so back can't close it; whoever shows it must dismiss it.
 */
package com.zenletia.sdk.base.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Modal "Loading..." shown while a request runs; its owner dismisses it.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage("Loading...");
        setCancelable(false);
    }
}
