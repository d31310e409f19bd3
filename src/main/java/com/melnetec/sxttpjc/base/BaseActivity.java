/*
 * Base screen that ends bound Rx streams when it is destroyed and forwards permission results to
 * PermissionUtils. Streams composed with bindRxLifecycle stop once onDestroy emits into the
 * destroyed subject.
 */
package com.melnetec.sxttpjc.base;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.melnetec.sxttpjc.util.PermissionUtils;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.BehaviorSubject;

public class BaseActivity extends AppCompatActivity {

    /**
     * A BehaviorSubject replays its last value, so a stream bound after onDestroy ends as soon as
     * it subscribes.
     */
    private final BehaviorSubject<Boolean> destroyed = BehaviorSubject.create();

    /** 页面销毁时结束请求 */
    public <T> ObservableTransformer<T, T> bindRxLifecycle() {
        return upstream -> upstream.takeUntil(destroyed);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Emitted before super.onDestroy so pending request callbacks stop before the screen is
        // torn down.
        destroyed.onNext(true);
        super.onDestroy();
    }
}
