/*
 * Reports a named click event with the user's uid to the app's server; the outcome is only logged.
 */
package com.melnetec.sxttpjc.util;

import android.content.Context;

import com.melnetec.sxttpjc.api.ApiError;
import com.melnetec.sxttpjc.http.ApiCallback;
import com.melnetec.sxttpjc.http.ApiManager;
import com.melnetec.sxttpjc.http.ApiResponse;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** 点击统计，上报到应用自己的服务器 */
public class StatisticsUtils {

    public static void logClick(String name, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("event", name);
        params.put("uid", UserSession.getUid());
        // Not bound to any lifecycle, so the report can finish after the calling screen closes,
        // and a failure is not retried.
        ApiManager.getInstance().getApiService().report(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<ApiResponse<Object>>() {
                    @Override
                    public void onSuccess(ApiResponse<Object> response) {
                        Logger.logInfo("上报成功 " + name);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        Logger.logInfo("上报失败 " + name + " " + error.getMessage());
                    }
                });
    }
}
