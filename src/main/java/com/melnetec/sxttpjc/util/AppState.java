/*
 * Holds process-wide app state in one lazily created instance. In memory it keeps the chosen
 * purchase item and payment type, the remote configuration objects, and the debug, pseudo-login
 * and back-popup flags. Purchase item lists, the pseudo-login name, the new-user start time and
 * the last scan's device list live in preferences instead, read and written as strings or JSON
 * through PrefUtils and JsonUtils. VipTabConfig and UserSession read this instance, so configs
 * should be set before those helpers are used. Until a config is set, getBuyVipActConfig returns
 * null, while the fake-scan and VIP-text getters build defaults.
 */
package com.melnetec.sxttpjc.util;

import android.text.TextUtils;

import com.melnetec.sxttpjc.App;
import com.melnetec.sxttpjc.model.ActConfig;
import com.melnetec.sxttpjc.model.BuyItem;
import com.melnetec.sxttpjc.model.BuyVipActConfig;
import com.melnetec.sxttpjc.model.FakeScanConfig;
import com.melnetec.sxttpjc.model.PayTypeItem;
import com.melnetec.sxttpjc.model.VipTextConfig;
import com.melnetec.sxttpjc.networktools.subnet.DeviceItem;
import com.melnetec.sxttpjc.scanner.MacUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppState {

    private boolean vipUnlocked = false;
    private BuyItem buyItem;
    private PayTypeItem payType;

    private ActConfig actConfig;
    private BuyVipActConfig buyVipActConfig;
    private VipTextConfig vipTextConfig;
    private FakeScanConfig fakeScanConfig;

    private boolean debugEnabled = false;
    private boolean pseudoLoginEnabled = false;
    private boolean backPopupShown = false;

    /**
     * The holder class is initialized by the JVM only on the first getInstance call, so the single
     * instance is created lazily and exactly once without explicit locking.
     */
    private static class InstanceHolder {
        private static final AppState INSTANCE = new AppState();
    }

    public static AppState getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Each act value has its own preference key, e.g. act "a" reads pref_buy_item_json_a. With
     * nothing stored, the new empty list is returned; otherwise the method returns whatever
     * JsonUtils parses.
     */
    public List<BuyItem> getBuyItems(String act) {
        List<BuyItem> buyItems = new ArrayList<>();

        String jsonData = PrefUtils.getString("pref_buy_item_json_" + act, null);

        if (!TextUtils.isEmpty(jsonData)) {
            buyItems = JsonUtils.fromJsonType(jsonData, new TypeToken<List<BuyItem>>() {}.getType());
        }
        return buyItems;
    }

    /**
     * 伪登录已开启且尚未保存伪登录名
     */
    public boolean isPseudoLogin() {
        return pseudoLoginEnabled &&
            TextUtils.isEmpty(PrefUtils.getString("pref_pseudo_login_name", ""));
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setBackPopupShown(boolean shown) {
        backPopupShown = shown;
    }

    public boolean isBackPopupShown() {
        return backPopupShown;
    }

    public boolean isVipUnlocked() {
        return vipUnlocked;
    }

    public boolean isNewUserLimitedTime() {
        // The start time is stored as a decimal string of epoch milliseconds. With none stored it
        // parses "0", so the elapsed time is huge and the window reads as closed. Long.parseLong
        // throws NumberFormatException on any non-numeric stored value.
        long time = Long.parseLong(PrefUtils.getString("pref_new_user_limited_time_begin", "0"));

        // Example: with the default 10-minute window of 600000 ms, a start 5 minutes ago gives
        // 300000 < 600000, so this is true unless the user is already VIP.
        return System.currentTimeMillis() - time < getNewUserCountdownMillis() && !UserSession.isVip();
    }

    public BuyItem getBuyItem() {
        return buyItem;
    }

    public BuyVipActConfig getBuyVipActConfig() {
        return buyVipActConfig;
    }

    public PayTypeItem getPayType() {
        return payType;
    }

    public ActConfig getActConfig() {
        return actConfig;
    }

    public void setActConfig(ActConfig actConfig) {
        this.actConfig = actConfig;
    }


    public void setBuyVipActConfig(BuyVipActConfig buyVipActConfig) {
        this.buyVipActConfig = buyVipActConfig;
    }

    public void setVipTextConfig(VipTextConfig vipTextConfig) {
        this.vipTextConfig = vipTextConfig;
    }

    public void setFakeScanConfig(FakeScanConfig fakeScanConfig) {
        this.fakeScanConfig = fakeScanConfig;
    }

    public long getNewUserCountdownMillis() {
        // The config value is in minutes; without a BuyVipActConfig it is 10, giving 10 * 60000 =
        // 600000 ms. Multiplying by a long literal keeps the product in long arithmetic.
        return (buyVipActConfig != null ? buyVipActConfig.openNewUserTabCountDown : 10) * 60000L;
    }

    public FakeScanConfig getFakeScanConfig() {
        // Built on first read when nothing was set. Setting null later makes the next read build a
        // fresh default.
        if (fakeScanConfig == null) {
            fakeScanConfig = FakeScanConfig.createDefault();
        }
        return fakeScanConfig;
    }

    public VipTextConfig getVipTextConfig() {
        // Same lazy default as getFakeScanConfig.
        if (vipTextConfig == null) {
            vipTextConfig = VipTextConfig.createDefault();
        }
        return vipTextConfig;
    }

    public final void saveBuyItems(String act, List<BuyItem> list) {
        // Overwrites the whole list stored for this act; getBuyItems with the same act reads it
        // back.
        PrefUtils.putString("pref_buy_item_json_" + act, JsonUtils.toJson(list));
    }

    public void setPseudoLogin(boolean pseudoLoginEnabled) {
        this.pseudoLoginEnabled = pseudoLoginEnabled;
    }

    public void setBuyItem(BuyItem item) {
        buyItem = item;
    }

    public void setPayType(PayTypeItem payType) {
        this.payType = payType;
    }

    /** 保存的上次扫描结果，没有时为空列表 */
    public static List<DeviceItem> getSavedDevices() {
        String macString = PrefUtils.getString("pref_mac_info", "");
        // An empty or missing preference yields a new empty list rather than null.
        return TextUtils.isEmpty(macString) ? new ArrayList<>()
                : JsonUtils.fromJsonType(macString, new TypeToken<List<DeviceItem>>() {}.getType());
    }

    /**
     * The result reduces to whether any saved device lacks mMacDataItem. Such a device lands in
     * either unknownList or dangerList whatever its mac, while devices with mMacDataItem go only
     * into allList and do not affect the result. An empty saved list returns false early.
     */
    public static final boolean hasUnsafeDevices() {
        List<DeviceItem> items = getSavedDevices();

        if (items.isEmpty()) {
            return false;
        }

        List<DeviceItem> unknownList = new ArrayList<>();// 未知安全状态
        List<DeviceItem> dangerList = new ArrayList<>();// 不安全

        // 与当前ip相同的设备排在最前面
        LinkedList<DeviceItem> allList = new LinkedList<>();

        String curIp = NetworkUtils.getCurrentIp(App.getInstance());
        for (DeviceItem item : items) {
            if (item.mMacDataItem != null) {
                if (curIp.equals(item.ip)) {
                    allList.addFirst(item);
                } else {
                    allList.add(item);
                }

            } else {
                // A device with no mac counts as unknown. A mac that MacUtils flags goes to
                // dangerList, and any other mac goes to unknownList.
                if (TextUtils.isEmpty(item.mac)) {
                    unknownList.add(item);
                } else {
                    if (MacUtils.isDangerousMac(item.mac)) {
                        dangerList.add(item);
                    } else {
                        unknownList.add(item);
                    }
                }
            }
        }

        // Example: three saved devices, two with mMacDataItem and one without, give a total of 1
        // and return true.
        return unknownList.size() + dangerList.size() > 0;
    }

}
