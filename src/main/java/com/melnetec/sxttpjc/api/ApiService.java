/*
 * Declares the HTTP endpoints as a Retrofit interface. Each method maps to a path relative to the
 * Retrofit base URL and returns an RxJava Observable that emits the server's ApiResponse wrapper
 * around a typed payload. @Body arguments are serialized by the configured converter, and @Query
 * arguments are appended to the URL.
 */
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

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ApiService {
    /**
     * Takes a plain string map as the JSON body and returns string key-value pairs, as login does.
     */
    @POST("api/login/pseudoLogin")
    Observable<ApiResponse<Map<String,String>>> pseudoLogin(@Body HashMap<String,String> params);

    @GET("api/camera/listCameraRedDots")
    Observable<ApiResponse<List<CameraItem>>> getCameraRedDots();

    @POST("api/checkLog/createCheckLog")
    Observable<ApiResponse<Boolean>> createCheckLog(@Body CreateCheckLogBody body);

    /**
     * The payload is returned as a raw JsonElement, so callers must read its shape themselves.
     */
    @POST("api/order/order")
    Observable<ApiResponse<JsonElement>> createOrder(@Body CreateOrderBody body);


    /**
     * The position value is sent as a query parameter; BuyVipListAdapter compares each returned
     * item's position with "normal".
     */
    @GET("api/product/listProduct")
    Observable<ApiResponse<List<BuyItem>>> listProducts(@Query("position") String position);

    /**
     * Sends the app type and current version so the server can reply with upgrade details.
     */
    @GET("api/config/appUpgradeInfo")
    Observable<ApiResponse<VersionItem>> getAppUpgradeInfo(@Query("appType") String appType,@Query("appVersion") String version);

    @POST("api/login/login")
    Observable<ApiResponse<Map<String, String>>> login(@Body HashMap<String, String> params);

    /**
     * Unlike the login calls, this takes any Map, not only a HashMap.
     */
    @POST("api/report/report")
    Observable<ApiResponse<Object>> report(@Body Map<String, String> params);

    @GET("api/user/getMemberInfo")
    Observable<ApiResponse<Map<String,String>>> getMemberInfo();

    @GET("api/macAddress/find")
    Observable<ApiResponse<MacDataItem>> findMacAddress(@Query("macCode") String mac);

    /**
     * Page and size are passed as strings and sent unchanged as query parameters; getVideos pages
     * the same way.
     */
    @GET("api/checkLog/pageCheckLogs")
    Observable<ApiResponse<CheckHistoryData>> getCheckLogs(@Query("page") String page,@Query("size") String size);

    /**
     * Uses the raw ApiResponse type, so the payload is untyped.
     */
    @POST("api/common/suggestion")
    Observable<ApiResponse> submitSuggestion(@Body HashMap<String,String> params);

    @GET("api/order/listOrderLogV2")
    Observable<ApiResponse<List<OrderLogItem>>> getOrderLogs();

    @GET("api/video/videos")
    Observable<ApiResponse<ArticleData>> getVideos(@Query("page") String page,@Query("size") String size);

    @GET("api/config/loadAppConfig")
    Observable<ApiResponse<Map<String,String>>> getAppConfig();


}
