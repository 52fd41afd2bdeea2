/**
 * Stand-in for the bytedance ad SDK's splash ad (not on Maven Central). The stand-in SDK never
 * loads one, so no object of this type is ever handed out.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {
    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
