/*
 * Builds the credential dialog and hands valid input to LoginSdkImpl.loginWithCredentials,
 * together with a LoadingDialog that the login flow then has to dismiss.
 */
package com.zenletia.login.core;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.zenletia.internal.sdk.login.LoginSdkImpl;
import com.zenletia.sdk.base.ui.LoadingDialog;
import com.zenletia.sdk.login.LoginSdk;
import com.zenletia.sdk.login.R;

/**
 * Asks for username and password and logs in with them; cancelling ends the login.
 */
public class LoginDialog extends Dialog {

    public LoginDialog(final Activity activity) {
        super(activity);
        setTitle("Login");
        setContentView(R.layout.zenletia_login_dialog);
        final EditText username = findViewById(R.id.zenletia_username);
        final EditText password = findViewById(R.id.zenletia_password);
        final LoginSdkImpl sdk = (LoginSdkImpl) LoginSdk.getInstance();
        findViewById(R.id.zenletia_login).setOnClickListener(v -> {
            String name = username.getText().toString();
            String pass = password.getText().toString();
            // Both fields must be non-empty; otherwise a toast is shown and the dialog stays open.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
                Toast.makeText(activity, "Please enter username and password.", Toast.LENGTH_SHORT).show();
                return;
            }
            // dismiss, unlike cancel, doesn't fire the cancel listener below, so submitting
            // doesn't end the login.
            dismiss();
            LoadingDialog loading = new LoadingDialog(activity);
            loading.show();
            LoginSdkImpl.loginWithCredentials(sdk, loading, name, pass);
        });
        // Cancelling the dialog, for example with back, tells LoginSdkImpl the user gave up.
        setOnCancelListener(d -> sdk.onLoginDismissed());
    }
}
