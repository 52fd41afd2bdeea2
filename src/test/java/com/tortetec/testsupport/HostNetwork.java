/*
 * Marks every Wi-Fi network the shadow ConnectivityManager knows as having internet, unrestricted,
 * trusted, not a VPN and not VCN-managed, for app code that checks network capabilities. StartRun
 * calls it on every polling pass.
 */
package com.tortetec.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import org.robolectric.shadows.ShadowNetworkCapabilities;

/** What the host's connectivity service does when Wi-Fi with internet comes up: requests that match it get onAvailable. */
public final class HostNetwork {
    public static void reportWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        for (int c : new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED}) {
            shadowOf(caps).addCapability(c);
        }
        // Only networks whose NetworkInfo type is TYPE_WIFI are changed. Each call replaces their
        // capabilities with a fresh object holding exactly these five plus the Wi-Fi transport.
        for (Network n : cm.getAllNetworks()) {
            if (cm.getNetworkInfo(n).getType() == ConnectivityManager.TYPE_WIFI) shadowOf(cm).setNetworkCapabilities(n, caps);
        }
    }
}
