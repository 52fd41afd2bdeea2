/**
 * Stand-in for the Umeng analytics SDK's configuration entry (not on Maven Central): it logs the
 * set-up steps when logging is on; nothing is collected or sent anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    private static final String TAG = "UMConfigure";
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;

    /** The app calls this before it has its context, so context may be null. */
    public static void preInit(Context context, String appKey, String channel) {
        log("preInit, channel " + channel);
    }

    /**
     * This stub only logs the device type. Umeng's UMConfigure.init sets its SDK up to collect
     * with this context.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        log("init, device type " + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    private static void log(String text) {
        if (logEnabled) {
            Log.i(TAG, text);
        }
    }
}
