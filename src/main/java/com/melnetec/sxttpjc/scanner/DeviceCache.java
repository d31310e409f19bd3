/*
 * Process-wide store of found devices keyed by ip, in order of first insertion. A later put for
 * the same ip replaces the item but keeps its original position.
 */
package com.melnetec.sxttpjc.scanner;

import com.melnetec.sxttpjc.networktools.subnet.DeviceItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 本次进程内扫描到的设备，按ip去重 */
public class DeviceCache {

    private static final Map<String, DeviceItem> DEVICES = new LinkedHashMap<>();

    public static synchronized void put(DeviceItem item) {
        DEVICES.put(item.ip, item);
    }

    public static synchronized List<DeviceItem> getAll() {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(DEVICES.values());
    }
}
