/*
 * Supplies one fixed base URL string, ending in a slash.
 */
package com.welritor.rhealth.config;

public class ServerConfig {
    public static String getBaseUrl() {
        return "http://health.example/index.php/";
    }
}
