/*
 * Pins the MAC validity and dangerous-prefix rules, the unsafe-device check over the saved scan
 * JSON, and PermissionUtils' deferred callback.
 */
package com.melnetec.sxttpjc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.melnetec.sxttpjc.scanner.MacUtils;
import com.melnetec.sxttpjc.ui.CameraStepActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules the check and the update rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void macRules() {
        assertFalse(MacUtils.isValidMac(null));
        // The all-zero address is rejected even though it is well-formed.
        assertFalse(MacUtils.isValidMac("00:00:00:00:00:00"));
        assertTrue(MacUtils.isValidMac("")); // the mock scan's suspicious devices
        assertTrue(MacUtils.isValidMac("28:6c:07:01:02:03"));
        // The hyphenated, lowercase form is accepted for the dangerous check, while the colon form
        // with another prefix is not dangerous.
        assertTrue(MacUtils.isDangerousMac("44-19-b6-01-02-03"));
        assertFalse(MacUtils.isDangerousMac("28:6C:07:01:02:03"));
        assertFalse(MacUtils.isDangerousMac(null));
    }

    @Test
    public void savedScanIsUnsafeOnlyWithDevicesLackingMacData() {
        PrefUtils.putString("pref_mac_info", "[{\"ip\":\"10.0.0.2\",\"mMacDataItem\":{\"company\":\"小米\"}}]");
        assertFalse(AppState.hasUnsafeDevices());
        // One device has empty maker data and the other has none, and this list counts as unsafe;
        // a device with a company name does not.
        PrefUtils.putString("pref_mac_info", "[{\"ip\":\"10.0.0.2\",\"mMacDataItem\":{}},{\"ip\":\"10.0.0.3\"}]");
        assertTrue(AppState.hasUnsafeDevices());
    }

    @Test
    public void permissionCallbackWaitsForTheGrant() {
        CameraStepActivity activity = Robolectric.buildActivity(CameraStepActivity.class).setup().get();
        String[] granted = new String[1];
        PermissionUtils.requestPermission(activity, PermissionUtils.STORAGE, permissions -> granted[0] = permissions[0]);
        // The callback must not fire at request time, only after the grant arrives.
        assertNull(granted[0]);
        // The request code Robolectric recorded is passed back so the result matches the pending
        // request.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, PermissionUtils.STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PermissionUtils.STORAGE[0], granted[0]);
    }
}
