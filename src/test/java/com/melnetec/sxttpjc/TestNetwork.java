package com.melnetec.sxttpjc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.melnetec.sxttpjc.stubserver.ApiServer;
import com.yimo.zksxttptc.R;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

/** Test helper: the API stand-in on the configured port, Wi-Fi on the loopback address, looper driving. */
public class TestNetwork {

    public static void start(App app) throws Exception {
        ApiServer.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
    }

    /** Wi-Fi connected with 127.0.0.1 as its address, or no Wi-Fi at all. */
    public static void setWifi(App app, boolean connected) throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = wifiManager.getConnectionInfo();
        shadowOf(info).setInetAddress(InetAddress.getByName(connected ? "127.0.0.1" : "0.0.0.0"));
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    /** Runs the main looper for millis of real time, so background calls can answer. */
    public static void idleFor(long millis) throws InterruptedException {
        idleUntil(() -> false, millis);
    }

    /** Runs the main looper, and its delayed tasks, until done holds or millis of real time pass. */
    public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // one task at a time: Home's scan runnable re-posts itself while it waits
            for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(5);
        }
        return done.getAsBoolean();
    }
}
