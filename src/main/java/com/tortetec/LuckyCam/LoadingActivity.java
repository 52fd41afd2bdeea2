/*
 * Splash screen that forwards to ConnectionActivity after a delay, on one of two paths chosen by
 * MyApp.isInitPrivacySDK. With stored consent, onCreate schedules a 2500 ms timer. Without it,
 * each onResume schedules a 1000 ms timer, and onStop finishes the screen. The ad listener sets
 * isAdClicked and isAdSkipped, which onResume and onStop read to leave after the user comes back
 * from an ad click or after an ad skip. When the stored privacy flag is true, onCreate also starts
 * network monitoring and the update service.
 */
package com.tortetec.LuckyCam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tortetec.update.UpdateService;
import com.tortetec.update.net.NetMonitor;
import com.tortetec.util.SPUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity {
    private static final String TAG = LoadingActivity.class.getSimpleName();
    private LinearLayout flContainer;
    private Timer timer;
    /**
     * Set when the splash ad is tapped. onResume reads it so that returning from wherever the ad
     * led opens ConnectionActivity instead of showing the splash again.
     */
    private boolean isAdClicked = false;
    /**
     * Set on ad skip, ad time-over, load error and load timeout. onStop then clears the ad
     * container and finishes once ConnectionActivity has covered this screen.
     */
    private boolean isAdSkipped = false;
    /**
     * Attached to the ad in onSplashAdLoad. Skip and time-over only start ConnectionActivity and
     * leave finishing to onStop through isAdSkipped.
     */
    private TTSplashAd.AdInteractionListener adInteractionListener = new TTSplashAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, int type) {
            isAdClicked = true;
        }

        @Override
        public void onAdShow(View view, int type) {
        }

        @Override
        public void onAdSkip() {
            isAdSkipped = true;
            startActivity(new Intent(LoadingActivity.this, ConnectionActivity.class));
        }

        @Override
        public void onAdTimeOver() {
            isAdSkipped = true;
            startActivity(new Intent(LoadingActivity.this, ConnectionActivity.class));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is present when an existing task is brought to the front. This instance then
        // finishes before inflating a layout or scheduling any timer, so it forwards nothing
        // itself.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_loading);
        flContainer = findViewById(R.id.ll_container);
        // With consent, the 2500 ms timer is scheduled once here. Without it, onResume schedules a
        // 1000 ms one instead, cancelling the one of an earlier resume. The TimerTask runs on the
        // Timer's own thread, not the main thread. onDestroy cancels the timer.
        if (MyApp.isInitPrivacySDK) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startActivity(new Intent(LoadingActivity.this, ConnectionActivity.class));
                    finish();
                }
            }, 2500);
        }

        // Same preference key MyApp reads into isInitPrivacySDK at process start, but read again
        // on each creation. NetMonitor is initialised before the service that may use it is
        // started.
        if (SPUtil.getInstance().getBoolean("user_privacy_grante", false)) {
            Log.e(TAG, "onCreate UpdateService！");
            NetMonitor.getInstance().init(getApplicationContext());
            startService(new Intent(this, UpdateService.class));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (!MyApp.isInitPrivacySDK) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startActivity(new Intent(LoadingActivity.this, ConnectionActivity.class));
                    finish();
                }
            }, 1000);
        } else if (isAdClicked) {
            flContainer.removeAllViews();
            startActivity(new Intent(LoadingActivity.this, ConnectionActivity.class));
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without consent the splash closes whenever it stops being visible, for example once the
        // 1000 ms timer's ConnectionActivity covers it. With consent it closes here only after a
        // skip, timeout or load failure.
        if (!MyApp.isInitPrivacySDK) {
            finish();
        } else if (isAdSkipped) {
            flContainer.removeAllViews();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending task from opening ConnectionActivity after the activity is gone. timer
        // is still null if onCreate returned early.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Requests a splash ad sized to the full screen in pixels, with a 2500 ms load timeout. On
     * success the ad view goes into flContainer with adInteractionListener. On error or timeout
     * the flow continues to ConnectionActivity exactly as for a skip.
     */
    private void loadOpenAd() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(new AdSlot.Builder()
                        .setCodeId("YOUR_SPLASH_CODE_ID")
                        .setImageAcceptedSize(displayMetrics.widthPixels, displayMetrics.heightPixels).build(),
                new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "OpenAd load Error: " + message);
                        isAdSkipped = true;
                        startActivity(new Intent(LoadingActivity.this, ConnectionActivity.class));
                    }

                    @Override
                    public void onTimeout() {
                        Log.e(TAG, "OpenAd load timeout");
                        isAdSkipped = true;
                        startActivity(new Intent(LoadingActivity.this, ConnectionActivity.class));
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                        flContainer.addView(ttSplashAd.getSplashView());
                        ttSplashAd.setSplashInteractionListener(adInteractionListener);
                    }
                }, 2500);
    }
}
