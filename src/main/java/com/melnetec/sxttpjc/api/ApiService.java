package com.melnetec.sxttpjc.api;

import com.melnetec.sxttpjc.http.ApiResponse;
import com.melnetec.sxttpjc.http.request.CreateCheckLogBody;
import com.melnetec.sxttpjc.http.request.CreateOrderBody;
import com.melnetec.sxttpjc.model.ArticleData;
import com.melnetec.sxttpjc.model.BuyItem;
import com.melnetec.sxttpjc.model.CameraItem;
import com.melnetec.sxttpjc.model.CheckHistoryData;
import com.melnetec.sxttpjc.model.MacDataItem;
import com.melnetec.sxttpjc.model.OrderLogItem;
import com.melnetec.sxttpjc.model.VersionItem;
import com.google.gson.JsonElement;

import d.a.k;

import i.r.a_2;
import i.r.e_2;
import i.r.l;
import i.r.q;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every call wraps its result in ApiResponse. Paging values go out as strings, so callers convert
 * the numbers.
 */
public interface ApiService {
    @i.r.l("api/login/pseudoLogin")
    k<ApiResponse<Map<String,String>>> pseudoLogin(@i.r.a_2 HashMap<String,String> parmas);

    @e_2("api/camera/listCameraRedDots")
    k<ApiResponse<List<CameraItem>>> getCameraRedDots();

    @l("api/checkLog/createCheckLog")
    k<ApiResponse<Boolean>> createCheckLog(@a_2 CreateCheckLogBody body);

    @l("api/order/order")
    k<ApiResponse<JsonElement>> createOrder(@a_2 CreateOrderBody body);


    /**
     * position picks the product set. Items carry their own position, which BuyVipListAdapter
     * compares with "normal".
     */
    @e_2("api/product/listProduct")
    k<ApiResponse<List<BuyItem>>> listProducts(@q("position") String position);

    /**
     * appType and appVersion are both sent as query parameters.
     */
    @e_2("api/config/appUpgradeInfo")
    k<ApiResponse<VersionItem>> getAppUpgradeInfo(@q("appType") String appType,@q("appVersion") String version);

    @l("api/login/login")
    k<ApiResponse<Map<String, String>>> login(@a_2 HashMap<String, String> params);

    @l("api/report/report")
    k<ApiResponse<Object>> report(@a_2 Map<String, String> params);

    @e_2("api/user/getMemberInfo")
    k<ApiResponse<Map<String,String>>> getMemberInfo();

    @e_2("api/macAddress/find")
    k<ApiResponse<MacDataItem>> findMacAddress(@q("macCode") String mac);

    @e_2("api/checkLog/pageCheckLogs")
    k<ApiResponse<CheckHistoryData>> getCheckLogs(@q("page") String page,@q("size") String size);

    /**
     * Declared with a raw ApiResponse, so no payload type is parsed.
     */
    @l("api/common/suggestion")
    k<ApiResponse> submitSuggestion(@a_2 HashMap<String,String> params);

    @e_2("api/order/listOrderLogV2")
    k<ApiResponse<List<OrderLogItem>>> getOrderLogs();

    @e_2("api/video/videos")
    k<ApiResponse<ArticleData>> getVideos(@q("page") String page,@q("size") String size);

    @e_2("api/config/loadAppConfig")
    k<ApiResponse<Map<String,String>>> getAppConfig();


}
