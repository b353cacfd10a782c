/*
 * Alert dialog whose positive button starts login again through LoginSdk on the same activity;
 * both buttons also dismiss it, as AlertDialog buttons do.
 */
package com.zenletia.internal.sdk.login;

import android.app.Activity;
import android.app.AlertDialog;

import com.zenletia.sdk.login.LoginSdk;

/**
 * Shown when the server refuses the account (code 510): tells the user to change account and can
 * open the login dialog.
 */
public class ChangeAccountDialog extends AlertDialog {

    public ChangeAccountDialog(final Activity activity) {
        super(activity);
        setMessage("This account can't log in. Please change account.");
        setButton(BUTTON_POSITIVE, "Change account", (d, which) -> LoginSdk.getInstance().login(activity));
        setButton(BUTTON_NEGATIVE, "Cancel", (d, which) -> { });
    }
}
