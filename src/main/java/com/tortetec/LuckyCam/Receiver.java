/*
 * A single shared BroadcastReceiver with one listener slot. A screen registers it for connectivity
 * broadcasts and sets itself as the listener, replacing the previous one. On each
 * CONNECTIVITY_ACTION it reads the active network and calls the listener only when that network is
 * a connected Wi-Fi network. Other actions are ignored.
 */
package com.tortetec.LuckyCam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Connectivity receiver shared by the screens that register it. Each connectivity change that
 * leaves a connected Wi-Fi network is reported to the listener set last.
 */
public class Receiver extends BroadcastReceiver {
    private static final String TAG = "Receiver";
    private static Receiver mInstance;
    private WifiConnectedListener mWifiConnectedListener;

    /**
     * Created on first use, with the class lock taken only while mInstance is still null. Later
     * calls return the same receiver, so every screen shares one listener slot.
     */
    public static Receiver getInstance() {
        if (mInstance == null) {
            synchronized (Receiver.class) {
                if (mInstance == null) {
                    mInstance = new Receiver();
                }
            }
        }
        return mInstance;
    }

    /**
     * Passing null stops the callbacks. Registration of the receiver itself is not touched.
     */
    public void setWifiConnectedListener(WifiConnectedListener listener) {
        mWifiConnectedListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, and then nothing is reported, just as for a
        // mobile network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        Log.e(TAG, "onReceive: " + info);
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI
                && mWifiConnectedListener != null) {
            mWifiConnectedListener.wifiConnectedListener();
        }
    }

    public interface WifiConnectedListener {
        void wifiConnectedListener();
    }
}
