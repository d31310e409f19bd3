/*
 * Downloads a URL asynchronously through one OkHttp client, built on first use and wrapped by
 * ProgressManager; the callback runs on OkHttp's threads and receives the raw response.
 */
package com.melnetec.sxttpjc.util;

import me.jessyan.progressmanager.ProgressManager;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** 下载安装包，进度由 ProgressManager 上报 */
public class ApkDownloader {

    private static OkHttpClient client;

    public static void download(String url, Callback callback) {
        if (client == null) {
            client = ProgressManager.getInstance().with(new OkHttpClient.Builder()).build();
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
