/*
 * Plain field holder with no defaults, so every value stays 0 until it is filled.
 */
package com.melnetec.sxttpjc.model;

/** 会员页活动配置，开关为 1 时开启 */
public class BuyVipActConfig {
    // 新人倒计时（分钟）
    public int openNewUserTabCountDown;
    public int backPopup;
    public int openExperienceTab;
    public int openExperienceTabSeconds;
    public int openNewUserTab;
    public int openNewUserTabSeconds;
}
