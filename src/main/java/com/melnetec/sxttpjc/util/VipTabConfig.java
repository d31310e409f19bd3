/*
 * Derives the VIP tab and back-popup settings from the BuyVipActConfig held in AppState. Each flag
 * reads as enabled only when a config is present and its field equals 1; otherwise it is off.
 */
package com.melnetec.sxttpjc.util;

import com.melnetec.sxttpjc.model.BuyVipActConfig;

public class VipTabConfig {

    public static boolean isBackPopupEnabled() {
        BuyVipActConfig config = AppState.getInstance().getBuyVipActConfig();
        return null != config && 1 == config.backPopup;
    }

    public static long getExperienceTabMillis() {
        BuyVipActConfig config = AppState.getInstance().getBuyVipActConfig();
        // Config values are in seconds, e.g. 3 becomes 3000 ms. With no config, both delay getters
        // return 200 ms.
        return null != config ? config.openExperienceTabSeconds * 1000l : 200l;
    }

    public static long getNewUserTabMillis() {
        BuyVipActConfig config = AppState.getInstance().getBuyVipActConfig();
        return null != config ? config.openNewUserTabSeconds * 1000l : 200l;
    }

    // 体验标签页签是否开启
    public static boolean isExperienceTabEnabled() {
        BuyVipActConfig config = AppState.getInstance().getBuyVipActConfig();
        return null != config && 1 == config.openExperienceTab;
    }

    // 新人标签页是否开启
    public static boolean isNewUserTabEnabled() {
        BuyVipActConfig config = AppState.getInstance().getBuyVipActConfig();
        return null != config && 1 == config.openNewUserTab;
    }
}
