/**
 * Stand-in for the bytedance ad SDK's ad loader (not on Maven Central). No ad is ever served:
 * every load ends in SplashAdListener.onError.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
    void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout);

    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
