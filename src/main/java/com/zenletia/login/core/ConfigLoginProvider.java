/*
 * Builds a provider from the config_login object of the SDK config; isAvailable checks that the
 * object exists, which needs SdkSettings to be started.
 */
package com.zenletia.login.core;

import com.zenletia.internal.sdk.base.SdkSettings;
import com.zenletia.sdk.base.util.JsonNode;

/**
 * The provider whose plat and service the SDK config names under "config_login".
 */
public class ConfigLoginProvider extends LoginProvider {

    public ConfigLoginProvider(JsonNode config) {
        // plat falls back to 0 through asInt(0); service is read as given.
        super(config.get("config_login").get("plat").asInt(0), config.get("config_login").get("service").asString());
    }

    public static boolean isAvailable() {
        return SdkSettings.getInstance().getConfig().get("config_login").toJsonElement().isJsonObject();
    }
}
