/*
 * A callback with one method that receives the whole client list once a scan is done.
 */
package com.tortetec.util;

import java.util.ArrayList;

/**
 * Receives the clients found by WifiAPUtil.getClientList or checkDeviceConnect: "ip" entries, or
 * "ip,mac" when all information was asked for. Called on the scanning thread.
 */
public interface FinishScanListener {
    void onFinishScan(ArrayList<String> clients);
}
