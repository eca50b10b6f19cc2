package com.sellarel.fdroid.config;

/**
 * Network settings, in seconds.
 */
public class FDConfig {
    public static int CONNECT_TIMEOUT = 15;
    public static int WRITE_TIMEOUT = 30;
    public static int READ_TIMEOUT = 30;
    /** Log every request and response body. */
    public static boolean SHOW_HTTP_LOG = false;
}
