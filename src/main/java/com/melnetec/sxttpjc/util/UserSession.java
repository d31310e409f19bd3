/*
 * Reads the signed-in user's data from preferences. The profile is stored as JSON and re-parsed on
 * every call, while uid and token are plain strings. VIP status combines the stored profile flag
 * with AppState's in-memory unlock flag.
 */
package com.melnetec.sxttpjc.util;

import android.text.TextUtils;

import com.melnetec.sxttpjc.model.UserData;

public class UserSession {

    public static UserData getUserData() {
        UserData userData = new UserData();

        String jsonData = PrefUtils.getString("pref_user_data_json", null);
        if (!TextUtils.isEmpty(jsonData)) {
            userData = JsonUtils.fromJson(jsonData, UserData.class);
        }

        // Never returns null: missing data, or a parse that yields null, both give a fresh
        // UserData.
        return userData == null ? new UserData() : userData;
    }

    public static String getUid() {
        return PrefUtils.getString("pref_uid", "");
    }

    public static String getToken() {
        return PrefUtils.getString("pref_token", "");
    }

    public static final String getVipEndDate() {
        return UserSession.getUserData().vipEndDate;
    }

    /**
     * True exactly when a non-empty token is stored; hasLoginToken performs the same check.
     */
    public static boolean isLoggedIn() {
        String token = getToken();

        if (!TextUtils.isEmpty(token)) {
            return true;
        }

        return false;
    }

    /**
     * 检测是否有token
     */
    public static boolean hasLoginToken() {
        String token = getToken();

        if (!TextUtils.isEmpty(token)) {
            return true;
        }

        return false;
    }

    public static boolean isVip() {
        return getUserData().isVip || AppState.getInstance().isVipUnlocked();
    }

    public static void saveUserData(UserData data) {
        PrefUtils.putString("pref_user_data_json", JsonUtils.toJson(data));
    }
}
