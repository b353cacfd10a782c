/*
 * Wraps one SignIn client per provider; init must run before isLoggedIn, logout or
 * onActivityResult, since all three use the client created there.
 */
package com.zenletia.login.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import standin.SignIn;

/**
 * Login through a third-party sign-in service for one plat other than 1: a user of that plat is
 * logged in only while the service says so.
 */
public abstract class LoginProvider {
    public final int platType;
    private final String service;
    private SignIn client;

    protected LoginProvider(int platType, String service) {
        this.platType = platType;
        this.service = service;
    }

    public void init(Context context) {
        client = new SignIn(context, service);
    }

    public boolean isLoggedIn() {
        return client.isSignedIn();
    }

    public void logout() {
        client.signOut();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The activity argument is not used; only the codes and data reach the client.
        client.onActivityResult(requestCode, resultCode, data);
    }
}
