/*
 * Finds the device's current IPv4 address as text, using the Wi-Fi address only when the active
 * network is Wi-Fi.
 */
package com.melnetec.sxttpjc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.melnetec.sxttpjc.App;

public class NetworkUtils {

    /** 当前ip：连着Wi-Fi时为Wi-Fi地址，否则为移动网络地址，没有时为空串 */
    public static String getCurrentIp(Context context) {
        String ip = isWifiConnected() ? getWifiIp(context) : WifiUtils.getMobileIp(true);
        return ip == null ? "" : ip;
    }

    public static boolean isWifiConnected() {
        // True only when the active network is a connected Wi-Fi network; a Wi-Fi radio that is
        // switched on but not in use gives false.
        ConnectivityManager manager =
                (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Wi-Fi地址，点分格式 */
    public static String getWifiIp(Context context) {
        WifiManager manager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = manager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
