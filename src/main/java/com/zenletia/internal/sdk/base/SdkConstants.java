/*
 * Holds the server base URL that SdkApi.getServerTime requests go to.
 */
package com.zenletia.internal.sdk.base;

public class SdkConstants {
    /**
     * The game server. Runs reach it through the JVM's http.proxyHost and http.proxyPort.
     */
    public static final String TIT_API_URL = "http://api-server.example/api/";
}
