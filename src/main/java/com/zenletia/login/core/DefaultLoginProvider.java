/*
 * Provider for plat 2 over the "default" sign-in service, always available.
 */
package com.zenletia.login.core;

public class DefaultLoginProvider extends LoginProvider {

    public DefaultLoginProvider() {
        super(2, "default");
    }

    public static boolean isAvailable() {
        return true;
    }
}
