/*
 * Payment option in a list: a label, its type code, and drawable ids for the unselected and
 * selected states.
 */
package com.melnetec.sxttpjc.model;

/** 支付方式，type 0 微信，1 支付宝 */
public class PayTypeItem {
    public String name;
    public int type;
    public int iconNormal;
    public int iconChecked;

    public PayTypeItem(String name, int type, int iconNormal, int iconChecked) {
        this.name = name;
        this.type = type;
        this.iconNormal = iconNormal;
        this.iconChecked = iconChecked;
    }
}
