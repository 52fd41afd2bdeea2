/*
 * Runs one update check in the background once a cellular or Wi-Fi network becomes available. Each
 * start spawns a thread that registers a shared NetRequestCallback with NetMonitor for cellular,
 * waits one second, then registers it for Wi-Fi. An available network triggers
 * UpdateUtil.checkAppUpdate, and the monitor is then released.
 */
package com.tortetec.update;

import android.app.Service;
import android.content.Intent;
import android.net.Network;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.tortetec.update.net.NetMonitor;
import com.tortetec.update.net.NetMonitor.NetRequestCallback;

public class UpdateService extends Service {
    private static final String TAG = "UpdateService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "onStartCommand type NET_CELLULAR = 1 NET_WIFI = 2");
                NetRequestCallback callback = new NetRequestCallback() {
                    @Override
                    public void onAvailable(int type, Network network) {
                        Log.e(TAG, "onAvailable type: " + type);
                        // Cellular hands its Network on, so UpdateUtil uses the overload that
                        // takes a Network; Wi-Fi passes null, which selects the overload without
                        // one.
                        if (type == NetMonitor.NET_CELLULAR) {
                            UpdateUtil.checkAppUpdate(network);
                        } else if (type == NetMonitor.NET_WIFI) {
                            UpdateUtil.checkAppUpdate(null);
                        }
                        NetMonitor.getInstance().release();
                    }

                    @Override
                    public void onLost(int type, Network network) {
                        Log.e(TAG, "onLost");
                        // Losing the network ends listening without running a check.
                        NetMonitor.getInstance().release();
                    }
                };
                NetMonitor.getInstance().listen(NetMonitor.NET_CELLULAR, callback);
                SystemClock.sleep(1000);
                NetMonitor.getInstance().listen(NetMonitor.NET_WIFI, callback);
            }
        }).start();
        // Returns the base Service result at once while the check goes on in its own thread;
        // nothing here stops the service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
