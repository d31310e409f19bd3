package com.melnetec.sxttpjc.http.request;

import com.google.gson.reflect.TypeToken;
import com.melnetec.sxttpjc.networktools.subnet.DeviceItem;
import com.melnetec.sxttpjc.util.JsonUtils;
import com.melnetec.sxttpjc.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/** 上传检测记录，内容为保存的扫描结果 */
public class CreateCheckLogBody {
    public List<DeviceItem> devices;

    public static CreateCheckLogBody create() {
        CreateCheckLogBody body = new CreateCheckLogBody();
        String json = PrefUtils.getString("pref_mac_info", "");
        List<DeviceItem> devices = json.isEmpty() ? null
                : JsonUtils.fromJsonType(json, new TypeToken<List<DeviceItem>>() {}.getType());
        body.devices = devices == null ? new ArrayList<>() : devices;
        return body;
    }
}
