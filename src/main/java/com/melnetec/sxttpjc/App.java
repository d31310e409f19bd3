/*
 * Holds the process-wide application object. onCreate stores it in a static field for getInstance,
 * pushes the debuggable flag into AppState, and registers lifecycle callbacks that track which
 * BaseActivity is currently resumed. getTopActivity returns null before any BaseActivity has
 * resumed, and again after the tracked one pauses until another BaseActivity resumes. The two
 * public flags are plain mutable state shared by every reader of App.getInstance().
 */
package com.melnetec.sxttpjc;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.melnetec.sxttpjc.base.BaseActivity;
import com.melnetec.sxttpjc.util.AppState;

public class App extends Application {

    /**
     * Set only in onCreate, so getInstance returns null before the application has been created.
     */
    private static App instance;
    // 扫描结果是否已上传
    public boolean resultUploaded = false;
    public boolean scanFinished = false;
    private BaseActivity topActivity;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppState.getInstance().setDebugEnabled(isDebug());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                // Only BaseActivity instances are tracked; resuming any other activity leaves the
                // field as it is.
                if (activity instanceof BaseActivity) {
                    topActivity = (BaseActivity) activity;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Compared by identity, so only the tracked activity pausing clears the field, not
                // a pause from some other activity.
                if (activity == topActivity) {
                    topActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    public boolean isDebug() {
        // True when the FLAG_DEBUGGABLE bit is set in the installed package's application flags.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** 当前在前台的页面，没有时为 null */
    public BaseActivity getTopActivity() {
        return topActivity;
    }
}
