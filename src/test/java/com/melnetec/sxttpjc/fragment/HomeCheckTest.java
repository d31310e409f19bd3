package com.melnetec.sxttpjc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melnetec.sxttpjc.App;
import com.melnetec.sxttpjc.TestNetwork;
import com.melnetec.sxttpjc.fragment.dialog.NoWifiHintDialogFragment;
import com.melnetec.sxttpjc.model.FakeScanConfig;
import com.melnetec.sxttpjc.networktools.subnet.DeviceItem;
import com.melnetec.sxttpjc.scanner.DeviceScanner;
import com.melnetec.sxttpjc.ui.CheckResultActivity;
import com.melnetec.sxttpjc.ui.MainActivity;
import com.melnetec.sxttpjc.util.AppState;
import com.melnetec.sxttpjc.util.JsonUtils;
import com.melnetec.sxttpjc.util.PrefUtils;
import com.melnetec.sxttpjc.util.UserSession;
import com.yimo.zksxttptc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** Home's check button: the Wi-Fi scan over loopback, the MAC look-up, the mock scan, the no-Wi-Fi dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeCheckTest {

    private App app;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        TestNetwork.start(app);
        // Set before any activity starts, so every launch sees pref_policy_flag already true.
        PrefUtils.putBoolean(app, "pref_policy_flag", true);
    }

    @After
    public void tearDown() {
        // AppState is shared through getInstance, so a fake scan config set by one test must not
        // reach the next; every test calls launch first, so controller is set by the time this
        // runs.
        AppState.getInstance().setFakeScanConfig(null);
        controller.destroy();
    }

    private MainActivity launch(boolean wifi) throws Exception {
        // Set before the activity is built, so Home sees the chosen network from its first check.
        TestNetwork.setWifi(app, wifi);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the start-up chain has loaded the config and the member info
        assertTrue(TestNetwork.idleUntil(() -> !PrefUtils.getString("pref_user_data_json", "").isEmpty(), 5000));
        return controller.get();
    }

    private Intent waitForResultScreen(MainActivity activity) throws Exception {
        // Peeking leaves the intent queued until the result screen shows up, and the call below
        // then takes it; twenty seconds allows for a full subnet scan.
        assertTrue(TestNetwork.idleUntil(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(CheckResultActivity.class.getName());
        }, 20000));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<DeviceItem> savedDevices() {
        // The saved list is parsed straight from the pref_mac_info JSON.
        return JsonUtils.fromJsonType(PrefUtils.getString("pref_mac_info", ""), new TypeToken<List<DeviceItem>>() {}.getType());
    }

    private static String summary(Intent intent) {
        // A fresh result screen built from the captured intent; it reads its devices from saved
        // state, not from the intent.
        CheckResultActivity result = Robolectric.buildActivity(CheckResultActivity.class, intent).setup().get();
        return ((TextView) result.findViewById(R.id.tv_summary)).getText().toString();
    }

    @Test
    public void wifiCheckScansLoopbackNetworkAndOpensResults() throws Exception {
        MainActivity activity = launch(true);
        View check = activity.findViewById(R.id.tv_check);
        check.performClick();
        // The button's alpha dropping below 1 is the sign that a scan is running.
        assertTrue(TestNetwork.idleUntil(() -> check.getAlpha() < 1, 5000));
        check.performClick(); // a second tap mid-scan keeps the running check
        Intent results = waitForResultScreen(activity);
        List<DeviceItem> devices = savedDevices();
        // 254 is the 256 addresses of 127.0.0.x minus the network and broadcast addresses.
        assertEquals(254, devices.size());
        for (DeviceItem item : devices) {
            assertTrue(item.ip.startsWith("127.0.0."));
        }
        assertEquals("共 254 台设备：已知 1 台，可疑 0 台，未知 253 台", summary(results));
    }

    @Test
    public void macLookUpMarksKnownDangerousAndUnknownMakers() throws Exception {
        MainActivity activity = launch(true);
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // deviceScanner is private, so reflection is used to add devices to it directly.
        Field field = HomeFragment.class.getDeclaredField("deviceScanner");
        field.setAccessible(true);
        DeviceScanner scanner = (DeviceScanner) field.get(home);
        String[][] devices = {{"127.0.0.5", "28:6C:07:11:22:33"}, {"127.0.0.6", "44:19:B6:11:22:33"}, {"127.0.0.7", "12:34:56:11:22:33"}};
        for (String[] device : devices) {
            DeviceItem item = new DeviceItem();
            item.ip = device[0];
            item.mac = device[1];
            scanner.devices.add(item);
        }
        // The test sends these two codes in this order and then expects the result screen for the
        // three injected devices.
        home.handler.sendEmptyMessage(273);
        home.handler.sendEmptyMessage(819);
        Intent results = waitForResultScreen(activity);
        List<DeviceItem> saved = savedDevices();
        // Only the first device matches a maker record; the second and third have none, and the
        // summary tells them apart as one suspicious and one unknown.
        assertEquals("小米", saved.get(0).mMacDataItem.company);
        assertNull(saved.get(1).mMacDataItem);
        assertNull(saved.get(2).mMacDataItem);
        assertTrue(((TextView) activity.findViewById(R.id.tv_check_result)).getText().toString().startsWith("2 台可疑设备"));
        assertEquals("共 3 台设备：已知 1 台，可疑 1 台，未知 1 台", summary(results));
    }

    @Test
    public void mockCheckWithoutWifiCountsConfiguredSuspiciousDevices() throws Exception {
        FakeScanConfig config = new FakeScanConfig();
        config.scanProgress = 1;
        // Equal minimum and maximum values pin each count, so the outcome does not vary between
        // runs.
        config.securityMinNum = config.securityMaxNum = 1;
        config.unknownMinNum = config.unknownMaxNum = 1;
        config.suspiciousMinNum = config.suspiciousMaxNum = 2;
        MainActivity activity = launch(false);
        // Set after launch, because the start-up config load in MainActivity replaces the fake
        // scan config.
        AppState.getInstance().setFakeScanConfig(config);
        activity.findViewById(R.id.tv_check).performClick();
        waitForResultScreen(activity);
        assertEquals(5, savedDevices().size());
        assertTrue(((TextView) activity.findViewById(R.id.tv_check_result)).getText().toString().startsWith("2 台可疑设备"));
    }

    @Test
    public void vipWithoutWifiIsAskedToConnect() throws Exception {
        // Stored before launch, so the start-up chain loads member info for this session; the
        // assertion below confirms that the session ends up VIP.
        PrefUtils.putString("pref_token", "vip-token-1");
        PrefUtils.putString("pref_pseudo_login_name", "会员用户");
        MainActivity activity = launch(false);
        assertTrue(UserSession.isVip());
        activity.findViewById(R.id.tv_check).performClick();
        TestNetwork.idleFor(100);
        NoWifiHintDialogFragment dialog = (NoWifiHintDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NoWifiHintDialogFragment");
        assertNotNull(dialog);
        // No scan ran, so nothing was saved under pref_mac_info.
        assertNull(PrefUtils.getString("pref_mac_info", null));
        dialog.getView().findViewById(R.id.tv_connect).performClick();
        // The dialog's connect button opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void checkAgainFromResultsStartsAnotherCheck() throws Exception {
        MainActivity activity = launch(false);
        // An empty saved list, so the result screen has data to read.
        PrefUtils.putString("pref_mac_info", "[]");
        CheckResultActivity result = Robolectric.buildActivity(CheckResultActivity.class).setup().get();
        result.findViewById(R.id.tv_again).performClick();
        // The again button closes the result screen at once.
        assertTrue(result.isFinishing());
        View progress = activity.findViewById(R.id.tv_check_progress);
        // Home showing its progress view proves the posted event started a new check.
        assertTrue(TestNetwork.idleUntil(() -> progress.getVisibility() == View.VISIBLE, 5000));
    }
}
