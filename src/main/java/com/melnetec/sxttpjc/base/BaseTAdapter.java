/*
 * Base list adapter that takes its item layout from getListResId and keeps the hosting activity
 * for subclasses.
 */
package com.melnetec.sxttpjc.base;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseTAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    protected BaseActivity mActivity;

    public BaseTAdapter(BaseActivity activity, List<T> data) {
        // The layout id passed here is not used for item views, because onCreateDefViewHolder
        // below builds them from getListResId.
        super(0, data);
        mActivity = activity;
    }

    /** 列表项布局 */
    public abstract int getListResId();

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, getListResId());
    }
}
