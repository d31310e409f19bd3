/*
 * Turns scanner callbacks into empty messages on the HomeFragment handler. Because onFinished runs
 * on the scanning thread, posting to the handler moves the follow-up work onto the handler's
 * looper thread.
 */
package com.melnetec.sxttpjc.fragment;

import com.melnetec.sxttpjc.networktools.subnet.DeviceItem;
import com.melnetec.sxttpjc.scanner.DeviceScanner;

import java.util.List;

/** 扫描开始时通知首页开始查询mac（273），结束时通知 819 */
public class DeviceScanCallback implements DeviceScanner.Listener {

    private final HomeFragment fragment;

    public DeviceScanCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        fragment.handler.sendEmptyMessage(273);
    }

    @Override
    public void onDeviceFound(DeviceItem item) {
    }

    @Override
    public void onFinished(List<DeviceItem> devices) {
        fragment.handler.sendEmptyMessage(819);
    }
}
