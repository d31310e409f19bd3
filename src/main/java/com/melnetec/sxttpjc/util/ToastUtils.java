/*
 * Shows short toasts built on the application context; a single static field holds the Toast
 * currently shown.
 */
package com.melnetec.sxttpjc.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.melnetec.sxttpjc.App;

/**
 * Toast显示工具类，显示新的Toast前先取消上一个
 */
public class ToastUtils {
    private static Toast toast;

    public static void showToast(String toastMsg) {
        // Null or empty messages are ignored and leave any current toast showing.
        if (!TextUtils.isEmpty(toastMsg)) {
            showToastFor(toastMsg, Toast.LENGTH_SHORT);
        }
    }

    private static void showToastFor(String content, int length) {
        if (null != toast) {
            toast.cancel();
        }
        toast = Toast.makeText(App.getInstance(), content, length);
        toast.show();
    }
}
