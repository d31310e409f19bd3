/*
 * Vendor lookup result for a MAC address; create returns one with a fixed label.
 */
package com.melnetec.sxttpjc.model;

/** mac地址对应的厂商 */
public class MacDataItem {
    public String company;

    /** 已知厂商的设备 */
    public static MacDataItem create() {
        MacDataItem item = new MacDataItem();
        item.company = "已知品牌";
        return item;
    }
}
