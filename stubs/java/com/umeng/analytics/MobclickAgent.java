/**
 * Stand-in for the Umeng analytics agent (not on Maven Central): it keeps the crash-capture
 * setting and logs the end of the session; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static boolean catchUncaughtExceptions;

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    /** Called before the app ends its process: the session is over. */
    public static void onKillProcess(Context context) {
        // This stub only logs. Umeng's onKillProcess saves the pending statistics before the
        // process ends.
        Log.i(TAG, "session ended, crash capture " + catchUncaughtExceptions);
    }
}
