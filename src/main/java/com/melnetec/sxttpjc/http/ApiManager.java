/*
 * Builds one Retrofit ApiService on the first getInstance call and returns the same instance after
 * that. OkHttp adds a token header to each request, Gson converts bodies, and RxJava2 turns calls
 * into Observables. The three wrapper methods only forward to the matching service methods. The
 * base URL is read from App resources, so the first getInstance call must come after App.onCreate.
 */
package com.melnetec.sxttpjc.http;

import com.melnetec.sxttpjc.App;
import com.melnetec.sxttpjc.api.ApiService;
import com.melnetec.sxttpjc.http.request.CreateCheckLogBody;
import com.melnetec.sxttpjc.model.MacDataItem;
import com.melnetec.sxttpjc.model.VersionItem;
import com.melnetec.sxttpjc.util.UserSession;
import com.yimo.zksxttptc.R;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** 接口请求入口，地址来自配置 api_base_url，每个请求带上保存的token */
public class ApiManager {

    /**
     * Guarded by the synchronized getInstance.
     */
    private static ApiManager instance;
    private final ApiService apiService;

    private ApiManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("token", UserSession.getToken())
                        .build()))
                .build();
        apiService = new Retrofit.Builder()
                .baseUrl(App.getInstance().getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized so two threads calling it first at the same moment cannot build two clients.
     */
    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }

    public Observable<ApiResponse<MacDataItem>> getMacData(String mac) {
        return apiService.findMacAddress(mac);
    }

    public Observable<ApiResponse<VersionItem>> getVersion(String type, String version) {
        return apiService.getAppUpgradeInfo(type, version);
    }

    public Observable<ApiResponse<Boolean>> uploadScanResult(CreateCheckLogBody body) {
        return apiService.createCheckLog(body);
    }
}
