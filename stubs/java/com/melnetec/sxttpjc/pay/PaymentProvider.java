/*
 * Stand-in for the payment provider (WeChat Pay / Alipay SDKs): billing is not rebuilt here. It takes
 * an order's pay parameters and always answers unpaid; only a test's own call to setPaidForTest makes
 * it answer paid.
 */
package com.melnetec.sxttpjc.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;

public class PaymentProvider {

    public interface Callback {
        void onResult(boolean paid);
    }

    private static boolean paidForTest = false;

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** payType 0 微信，1 支付宝；结果在主线程回调 */
    public static void pay(Activity activity, int payType, JsonElement payParams, Callback callback) {
        boolean paid = paidForTest && payParams != null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(paid));
    }
}
