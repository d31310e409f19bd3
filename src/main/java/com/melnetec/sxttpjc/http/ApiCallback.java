/*
 * Observer base for API calls that routes each emitted ApiResponse to onSuccess or onFailure based
 * on isSuccess. Rx errors also go to onFailure, so subclasses handle only these two outcomes.
 */
package com.melnetec.sxttpjc.http;

import android.text.TextUtils;

import com.melnetec.sxttpjc.api.ApiError;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** 成功的返回交给 onSuccess，失败的返回或异常交给 onFailure，错误信息不为空 */
public abstract class ApiCallback<T extends ApiResponse> implements Observer<T> {

    public abstract void onSuccess(T response);

    public abstract void onFailure(ApiError error);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T response) {
        if (response.isSuccess()) {
            onSuccess(response);
        } else {
            // For example, code 500 with an empty msg gives ApiError(500, "请求失败"), so the message
            // is never empty.
            onFailure(new ApiError(response.code, TextUtils.isEmpty(response.msg) ? "请求失败" : response.msg));
        }
    }

    @Override
    public void onError(Throwable e) {
        String message = e.getMessage();
        // Transport failures carry no server code, so -1 marks them apart from server replies.
        onFailure(new ApiError(-1, TextUtils.isEmpty(message) ? "网络错误" : message));
    }

    @Override
    public void onComplete() {
    }
}
