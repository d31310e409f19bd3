/*
 * Reports whether the Wi-Fi radio is on, and finds a non-loopback address on the device.
 */
package com.melnetec.sxttpjc.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.melnetec.sxttpjc.App;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class WifiUtils {

    public static boolean isWifiEnabled() {
        WifiManager manager =
                (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Tells only that the radio is switched on, not that a network is connected.
        return manager.isWifiEnabled();
    }

    /** 移动网络的地址，useIPv4 为 true 时只取IPv4，没有时为空串 */
    public static String getMobileIp(boolean useIPv4) {
        try {
            // Every interface is searched, not only mobile ones, and the first non-loopback match
            // in enumeration order wins; with useIPv4 false, that match may be an IPv6 address.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (!useIPv4 || address instanceof Inet4Address)) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError("getMobileIp " + e);
        }
        return "";
    }
}
