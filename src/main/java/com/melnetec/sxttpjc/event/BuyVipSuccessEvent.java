/*
 * EventBus message posted after a successful payment; BuyVipActivity sends code 1.
 */
package com.melnetec.sxttpjc.event;

/** 购买会员成功，code 为 1 时首页主动检测 */
public class BuyVipSuccessEvent {
    public int code;

    public BuyVipSuccessEvent(int code) {
        this.code = code;
    }
}
