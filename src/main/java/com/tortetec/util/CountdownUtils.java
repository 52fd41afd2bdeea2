/*
 * Runs a countdown on a main-thread Handler that reposts itself each second. Each run computes the
 * time left from a fixed deadline, so late ticks do not add up to drift.
 */
package com.tortetec.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

/**
 * Counts a number of seconds down in a TextView as HH:MM:SS, once a second, and stops at
 * 00:00:00. show and stopRun may be called from any thread; the text is set on the main thread.
 */
public class CountdownUtils {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Replaces any running countdown. A negative value shows 00:00:00.
     */
    public void show(long seconds, final TextView textView) {
        stopRun();
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so the
        // deadline holds.
        final long end = SystemClock.elapsedRealtime() + seconds * 1000;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Adding 999 rounds up: with 2.3 s left, (2300 + 999) / 1000 gives 3. The text
                // reads 00:00:00 only when the time is up, and then no further tick is posted.
                long left = Math.max(0, (end - SystemClock.elapsedRealtime() + 999) / 1000);
                // For example, 3725 seconds gives 01:02:05.
                textView.setText(String.format("%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
                if (left > 0) {
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    public void stopRun() {
        // The handler belongs to this instance, so this cancels only this countdown.
        handler.removeCallbacksAndMessages(null);
    }
}
