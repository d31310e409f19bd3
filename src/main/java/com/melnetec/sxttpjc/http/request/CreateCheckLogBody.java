/*
 * Upload body for a check log; create copies the reference to AppState's saved device list at the
 * moment it is called.
 */
package com.melnetec.sxttpjc.http.request;

import com.melnetec.sxttpjc.networktools.subnet.DeviceItem;
import com.melnetec.sxttpjc.util.AppState;

import java.util.List;

/** 上传检测记录，内容为保存的扫描结果 */
public class CreateCheckLogBody {
    public List<DeviceItem> devices;

    public static CreateCheckLogBody create() {
        CreateCheckLogBody body = new CreateCheckLogBody();
        body.devices = AppState.getSavedDevices();
        return body;
    }
}
