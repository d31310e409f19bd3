/*
 * EventBus message that BuyVipActivity posts with true when the new-user countdown starts.
 */
package com.melnetec.sxttpjc.event;

/** 首页新人倒计时是否显示 */
public class NewUserFlagEvent {
    public boolean visible;

    public NewUserFlagEvent(boolean visible) {
        this.visible = visible;
    }
}
