/*
 * Base fragment that inflates the layout given by getContentViewResId and hands the view to
 * initView. It keeps the hosting BaseActivity in mActivity, and it registers with the default
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.melnetec.sxttpjc.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public abstract class BaseFragment extends Fragment {

    protected BaseActivity mActivity;

    public abstract int getContentViewResId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a BaseActivity.
        mActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register throws EventBusException for a class with no subscriber methods, so catching it
        // lets such fragments run without registration.
        try {
            // 其他页面打开时也能收到事件
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // 没有 @Subscribe 方法的页面不注册
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getContentViewResId(), container, false);
        initView(view);
        return view;
    }

    /** 绑定控件 */
    protected void initView(View view) {
    }

    public void onEventMainThread(int eventType) {
    }

    protected void reloadData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check avoids calling unregister on a fragment whose registration was skipped in
        // onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
