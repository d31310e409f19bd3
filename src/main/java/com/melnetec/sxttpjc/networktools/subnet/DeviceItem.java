/*
 * Plain holder for a found host; DeviceScanner leaves mac null when the ARP table has no entry for
 * the ip.
 */
package com.melnetec.sxttpjc.networktools.subnet;

import com.melnetec.sxttpjc.model.MacDataItem;

/** 局域网内扫描到的设备 */
public class DeviceItem {
    public String ip;
    public String mac;
    public String hostname;
    public MacDataItem mMacDataItem;
}
