package com.tortetec.util;

/**
 * Shared static state and helpers of the app.
 */
public class Util {
    /**
     * The camera's address. A device answers at 192.168.1.254; the system property
     * "luckycam.device" (host or host:port) points the app at another one, such as a stand-in on
     * this machine.
     */
    public static final String DEVICE_IP = "192.168.1.254";

    public static String movie_url;
    public static String photo_url;
    public static boolean hasCopyFuntion = false;

    public static String getDeciceIP() {
        return System.getProperty("luckycam.device", DEVICE_IP);
    }

    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }
}
