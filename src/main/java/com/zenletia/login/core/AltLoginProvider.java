/*
 * Provider for plat 4 over the "alt" sign-in service, always available.
 */
package com.zenletia.login.core;

public class AltLoginProvider extends LoginProvider {

    public AltLoginProvider() {
        super(4, "alt");
    }

    public static boolean isAvailable() {
        return true;
    }
}
