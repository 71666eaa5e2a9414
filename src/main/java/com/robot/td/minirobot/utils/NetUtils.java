/*
 * Reports whether the device has a connected active network, and if so whether it is Wi-Fi.
 */
package com.robot.td.minirobot.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on.
 */
public class NetUtils {

    public enum NetState {
        NET_NO, NET_WIFI, NET_MOBILE
    }

    private NetUtils() {
    }

    public static NetState getNetState() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        // Any connected type other than Wi-Fi, Ethernet or Bluetooth included, reports NET_MOBILE.
        // A missing service or no active network already returned NET_NO above.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetState.NET_WIFI : NetState.NET_MOBILE;
    }
}
