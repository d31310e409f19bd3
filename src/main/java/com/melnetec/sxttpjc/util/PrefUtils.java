/*
 * Stores every value in one private preferences file; the string accessors use the application
 * context, and the boolean ones use the context passed in.
 */
package com.melnetec.sxttpjc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnetec.sxttpjc.App;

/** 应用的 SharedPreferences */
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs(App.getInstance()).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background; a null value removes
        // the key.
        prefs(App.getInstance()).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
