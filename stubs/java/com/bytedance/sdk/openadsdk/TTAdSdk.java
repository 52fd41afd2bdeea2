/**
 * Stand-in for the bytedance (Pangle) ad SDK's entry (not on Maven Central). init keeps the
 * configuration and reports success; no ad is ever served: each splash load reports onError on
 * the main thread (code 20001, no ad to show, or 40000 when the SDK was never initialised).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    public static final int ERROR_NO_AD = 20001;
    public static final int ERROR_NOT_INITIALISED = 40000;

    private static TTAdConfig config;

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, TTAdConfig adConfig, InitCallback callback) {
        config = adConfig;
        // Always reports success, at once and on the caller's thread; the real SDK can report
        // fail.
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager() {
            @Override
            public TTAdNative createAdNative(Context context) {
                return new TTAdNative() {
                    @Override
                    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
                        final int code = config == null ? ERROR_NOT_INITIALISED : ERROR_NO_AD;
                        final String message = config == null ? "ad SDK not initialised"
                                : "no ad for " + adSlot.getCodeId();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(code, message);
                            }
                        });
                    }
                };
            }
        };
    }
}
