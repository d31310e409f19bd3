/*
 * Resolves the privacy and user agreement URLs. Each method parses the stored policy JSON from
 * preferences and takes its own field. The install channel reported by AnalyticsConfig can then
 * override that value with a fixed URL for two specific channels. With no stored JSON and no
 * matching channel, the result is an empty string.
 */
package com.melnetec.sxttpjc.util;

import android.text.TextUtils;

import com.melnetec.sxttpjc.App;
import com.melnetec.sxttpjc.model.PrivacyProtocolEntity;
import com.umeng.analytics.AnalyticsConfig;

public class PrivacyPolicy {

    public static final String getPrivacyProtocolUrl() {
        String value = "";

        String jsonData = PrefUtils.getString("pref_user_policy_json", "");
        if (!TextUtils.isEmpty(jsonData)) {
            PrivacyProtocolEntity entity = JsonUtils.fromJson(jsonData, PrivacyProtocolEntity.class);
            // JSON that parses to null leaves the empty default in place.
            if (entity != null) {
                value = entity.privacyProtocalValue;
            }
        }


        // The channel check runs after the stored value is read, so for the two listed channels
        // the fixed URL wins even when the preference holds one.
        String channel = AnalyticsConfig.getChannel(App.getInstance());
        if (!TextUtils.isEmpty(channel)) {
            if (channel.equals("vivo")) {
                value = "https://h5.example/h5/protocol/privacy_vivo";
            } else if (channel.equals("oppo")) {
                value = "https://h5.example/h5/protocol/privacy_oppo";
            }
        }
        return value;
    }


    public static String getUserProtocolUrl() {
        String value = "";

        String jsonData = PrefUtils.getString("pref_user_policy_json", "");
        if (!TextUtils.isEmpty(jsonData)) {
            PrivacyProtocolEntity entity = JsonUtils.fromJson(jsonData, PrivacyProtocolEntity.class);
            if (entity != null) {
                value = entity.userProtocalValue;
            }
        }


        String channel = AnalyticsConfig.getChannel(App.getInstance());
        if (!TextUtils.isEmpty(channel)) {
            if (channel.equals("vivo")) {
                value = "https://h5.example/h5/protocol/user_vivo";
            } else if (channel.equals("oppo")) {
                value = "https://h5.example/h5/protocol/user_oppo";
            }
        }
        return value;
    }
}
