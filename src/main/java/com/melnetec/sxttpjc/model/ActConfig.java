/*
 * Popup settings from the server; isValid is true only when open equals 1.
 */
package com.melnetec.sxttpjc.model;

/** 首页活动弹窗配置 */
public class ActConfig {
    public int open;
    public String bgPic;
    public String link;
    public String btnText;

    public boolean isValid() {
        return 1 == open;
    }
}
