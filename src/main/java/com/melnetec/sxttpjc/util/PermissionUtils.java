/*
 * Runs a callback once every requested permission is granted, asking the user first when any
 * permission is missing. The pending callback lives in one static field, so only one request can
 * be outstanding, and a newer request replaces an older callback. The activity must forward its
 * permission results to onRequestPermissionsResult.
 */
package com.melnetec.sxttpjc.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_CODE = 1001;
    private static Callback pendingCallback;

    public interface Callback {
        void onGranted(String[] permission);
    }

    /** 已授权时立即回调，否则申请权限，授权后回调 */
    public static void requestPermission(Activity activity, String[] permissions, Callback callback) {
        for (String permission : permissions) {
            // One missing permission is enough to request the whole set again.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                pendingCallback = callback;
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                return;
            }
        }
        callback.onGranted(permissions);
    }

    /** 由 BaseActivity 转交的授权结果 */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or results that arrive with nothing pending, are
        // ignored.
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        for (int result : grantResults) {
            // A single denial drops the callback without calling it.
            if (result != PackageManager.PERMISSION_GRANTED) {
                pendingCallback = null;
                return;
            }
        }
        Callback callback = pendingCallback;
        // Cleared before the call, so a callback that starts another request keeps its own new
        // pending callback.
        pendingCallback = null;
        callback.onGranted(permissions);
    }
}
