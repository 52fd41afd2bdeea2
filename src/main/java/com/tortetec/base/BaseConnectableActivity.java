/*
 * Reports Wi-Fi gain and loss to subclasses for as long as the screen exists. onCreate requests a
 * Wi-Fi transport network with one NetworkCallback, whose onAvailable and onLost pass true or
 * false to onWifiStateChanged, and onDestroy unregisters that callback.
 */
package com.tortetec.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseConnectableActivity extends FragmentActivity {
    private static final String TAG = "BaseConnectableActivity";

    /**
     * Kept so the same callback can be unregistered later; null means nothing is registered.
     */
    private ConnectivityManager.NetworkCallback mWifiNetworkCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWifiStateListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterWifiStateListener();
    }

    /**
     * Empty hook for subclasses. It is called from the ConnectivityManager callback rather than on
     * the main thread, so UI work must be posted.
     */
    protected void onWifiStateChanged(boolean state){

    }

    private void registerWifiStateListener() {
        // 初始化ConnectivityManager用于实现网络监听功能
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // 构建NetworkRequest对象，必要
        NetworkRequest.Builder builder = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        final NetworkRequest request = builder.build();

        // NetworkCallback对象
        if (mWifiNetworkCallback == null) {
            mWifiNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(final Network network) {
                    super.onAvailable(network);
                    Log.e(TAG, "ConnectivityManager NetworkCallback onAvailable");

                    // 获取到指定网络，不代表网络一定可用时的可用回调
                    onWifiStateChanged(true);
                }

                @Override
                public void onLost(final Network network) {
                    super.onLost(network);
                    Log.e(TAG, "ConnectivityManager NetworkCallback onLost");

                    // 网络请求列表的网络不可用时的回调
                    onWifiStateChanged(false);
                }

                @Override
                public void onUnavailable() {
                    // No Wi-Fi was found for the request; this is only logged and does not reach
                    // onWifiStateChanged.
                    super.onUnavailable();
                    Log.e(TAG, "ConnectivityManager NetworkCallback onUnavailable");
                }
            };
        } else {
            // A callback that is already registered is unregistered first, since the same callback
            // cannot be requested twice.
            if (connectivityManager != null)
                connectivityManager.unregisterNetworkCallback(mWifiNetworkCallback);
        }

        if (connectivityManager != null) {
            // 主动进行网络监听
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Without a timeout the request stays until onDestroy, so a Wi-Fi network joined
                // later is still reported, as on older versions.
                connectivityManager.requestNetwork(request, mWifiNetworkCallback);
            } else {
                connectivityManager.requestNetwork(request, mWifiNetworkCallback);
            }
        }
    }

    private void unregisterWifiStateListener() {
        // Does nothing when no callback is held; the field is cleared only after
        // unregisterNetworkCallback returns, so a missing ConnectivityManager leaves it set.
        if (mWifiNetworkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(mWifiNetworkCallback);
                mWifiNetworkCallback = null;
            }
        }
    }
}
