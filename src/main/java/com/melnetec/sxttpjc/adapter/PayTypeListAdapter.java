/*
 * Binds payment-method rows in a single-choice list whose selection starts at the first entry and
 * is matched by object reference. Unselected rows show the normal icon and radio with the name at
 * 40% opacity, and the selected row switches to the checked icons at full opacity. Outside
 * BuyVipActivity, rows also get a white background and the main text colour. Tapping a row selects
 * it, redraws the list and records a tracking event for the chosen payment type.
 */
package com.melnetec.sxttpjc.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.melnetec.sxttpjc.base.BaseActivity;
import com.melnetec.sxttpjc.base.BaseTAdapter;
import com.melnetec.sxttpjc.model.PayTypeItem;
import com.melnetec.sxttpjc.ui.BuyVipActivity;
import com.melnetec.sxttpjc.util.EventTracker;
import com.yimo.zksxttptc.R;

import java.util.List;

public class PayTypeListAdapter extends BaseTAdapter<PayTypeItem> {
    private PayTypeItem selectedItem;
    /**
     * Set to true by the two-argument constructor, so the radio is shown unless a caller passes
     * false.
     */
    private boolean showCheck;
    public PayTypeListAdapter(BaseActivity activity, List<PayTypeItem> data) {
       this(activity,data,true);
    }

    public PayTypeListAdapter(BaseActivity activity, List<PayTypeItem> data,boolean showCheck) {
        super(activity, data);
        this.showCheck = showCheck;
        if (data != null && !data.isEmpty()) {
            selectedItem = data.get(0);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, PayTypeItem item) {
        TextView tvName = helper.getView(R.id.tv_name);
        tvName.setText(item.name);
        tvName.setAlpha(0.4f);
        ImageView imageView = helper.getView(R.id.iv_image);
        imageView.setImageResource(item.iconNormal);
        ImageView ivSelect = helper.getView(R.id.iv_select);
        ivSelect.setImageResource(R.drawable.ic_pay_type_radio_normal);
        //noinspection ReferenceEquality
        boolean checked = selectedItem == item;
        // Inside BuyVipActivity the row keeps the background and text colour from the layout.
        if (!(mActivity instanceof BuyVipActivity)) {
            helper.itemView.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.color_white));
            tvName.setTextColor(ContextCompat.getColor(mActivity,R.color.color_main_color));
        }
        // Rows are reset to the unselected look above, so a recycled row never keeps an earlier
        // checked state.
        if (checked) {
            imageView.setImageResource(item.iconChecked);
            ivSelect.setImageResource(R.drawable.ic_pay_type_radio_checked);
            tvName.setAlpha(1);
        }
        if (showCheck) {
            ivSelect.setVisibility(View.VISIBLE);
        } else {
            ivSelect.setVisibility(View.GONE);
        }
        helper.itemView.setOnClickListener(v -> {
            selectedItem = item;
            notifyDataSetChanged();
            // Logged after the redraw is requested, with the newly selected item.
            EventTracker.ClickEvents.onPayTypeSelected(mActivity,item);
        });
    }

    public PayTypeItem getSelectedItem() {
        return selectedItem;
    }
    @Override
    public int getListResId() {
        return R.layout.layout_pay_type_list_item;
    }
}
