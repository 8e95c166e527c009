package com.syvano.config;

/**
 * Base URL of the HTTP API; paths such as "v1/..." are appended to it, so it ends with "/".
 * A run points it at its server with the system property "yoha.api.base_url", or by assigning
 * BASE_URL before the first request (LegalUrls reads it once, when that class loads).
 */
public class ApiConfig {
    /**
     * Read when the class loads. Setting the system property later has no effect; assign BASE_URL
     * instead.
     */
    public static String BASE_URL = System.getProperty("yoha.api.base_url", "http://127.0.0.1:8080/");
}
