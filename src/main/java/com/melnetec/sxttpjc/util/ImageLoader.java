/*
 * Fetches an image URL with one shared OkHttp client, decodes it on the network thread and hands
 * the bitmap to the view's thread; failures are only logged.
 */
package com.melnetec.sxttpjc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** 网络图片加载 */
public class ImageLoader {

    /**
     * Eagerly created single instance, so all loads share one client and its connection pool.
     */
    private static final ImageLoader INSTANCE = new ImageLoader();
    private final OkHttpClient client = new OkHttpClient();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(Context context, String url, ImageView imageView) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.logError("load image " + url + " " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Decoding runs on OkHttp's callback thread, and the view is touched only through
                // post, because views belong to the main thread.
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                // A body that cannot be decoded as an image gives null and leaves the view
                // unchanged.
                if (bitmap != null) {
                    imageView.post(() -> imageView.setImageBitmap(bitmap));
                }
            }
        });
    }
}
