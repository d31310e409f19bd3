/*
 * Binds each purchasable product row in a single-choice list and tracks one selected item. The
 * selection starts as the first entry flagged as default selected, or the first entry if none is
 * flagged. convert fills the name, prices, tag and radio or card colours from the item and from
 * whether its id matches the selected item's id. vipStyle switches to a gold card palette, hides
 * the radio image and tag, and shrinks the currency sign. Tapping a row replaces the selection,
 * redraws the whole list and reports that row's index to the listener if one is set.
 */
package com.melnetec.sxttpjc.adapter;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.melnetec.sxttpjc.base.BaseActivity;
import com.melnetec.sxttpjc.base.BaseTAdapter;
import com.melnetec.sxttpjc.listener.OnListItemClickListener;
import com.melnetec.sxttpjc.model.BuyItem;
import com.yimo.zksxttptc.R;

import java.util.List;
import java.util.Objects;

public class BuyVipListAdapter extends BaseTAdapter<BuyItem> {

    /**
     * Compared by id in convert, not by reference, so an item with the same id from a reloaded
     * list still shows as checked.
     */
    private BuyItem selectedItem;
    private OnListItemClickListener listener;
    /**
     * When true, rows use gold card colours and a red, span-styled price, and the activated state
     * and radio image are not used.
     */
    private boolean vipStyle = false;

    public BuyVipListAdapter(BaseActivity activity, List<BuyItem> data) {
        this(activity,data,false);
    }


    public void setListener(OnListItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The first item flagged as default wins. With none flagged the first entry is used, and an
     * empty list leaves no selection.
     */
    public BuyVipListAdapter(BaseActivity activity, List<BuyItem> data,boolean vipStyle) {
        super(activity, data);
        this.vipStyle = vipStyle;
        for (BuyItem datum : data) {
            if (datum.isDefaultSelected()){
                selectedItem = datum;
                break;
            }
        }
        if (selectedItem == null && data != null && !data.isEmpty()) {
            selectedItem = data.get(0);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, BuyItem item) {
        ViewGroup container = helper.getView(R.id.ll_item_container);
        TextView tvFlag = helper.getView(R.id.tv_flag);
        // items outside the "normal" position show their right tag instead of the left one
        String tag = item.leftTag;
        if (!"normal".equals(item.position)) {
            tag = item.rightTag;
        }
        tvFlag.setText(tag);
        tvFlag.setVisibility(TextUtils.isEmpty(tag) ? View.GONE : View.VISIBLE);
        TextView tvName = helper.getView(R.id.tv_name);
        tvName.setText(item.title);
        TextView tvPrice = helper.getView(R.id.tv_price);
        tvPrice.setText("¥" + item.price + " ");
        TextView tvOriginPrice = helper.getView(R.id.tv_origin_price);
        // setFlags replaces every paint flag, so anti-aliasing is set again alongside the
        // strike-through.
        tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvOriginPrice.setText("¥" + item.marketPrice);
        TextView tvTag = helper.getView(R.id.tv_tag);
        // The saving is market price minus price, truncated by intValue, so 99.9 minus 59.9 shows
        // "立减 40". It stays hidden unless the item has a non-empty first tag, which then replaces
        // this text.
        tvTag.setText("立减 " + item.marketPrice.subtract(item.price).intValue());
        tvTag.setVisibility(View.GONE);
        CardView cardView = helper.getView(R.id.card_view);
        boolean checked = false;
        if (item != null && selectedItem != null) {
            checked = Objects.equals(item.id, selectedItem.id);
        }
        // The activated state marks the selected row only in the default style; in vip style the
        // card colour does this instead.
        container.setActivated(checked && !vipStyle);
        ImageView imageView = helper.getView(R.id.iv_image);
        // Rows are recycled, so each image, colour and visibility is first reset to its unselected
        // value before the checked case overrides it; without the reset a row could keep a
        // previous item's look.
        imageView.setImageResource(R.drawable.ic_buy_vip_radio_normal);
        if (checked) {
            imageView.setImageResource(R.drawable.ic_buy_vip_radio_checked);

        }
        cardView.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_white));
        tvOriginPrice.setTextColor(ContextCompat.getColor(mActivity, R.color.color_mask));
        if (checked) {
            cardView.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_ffe1e1));

        }
        List<String> tags = item.tags;
        if (tags != null && !tags.isEmpty()) {
            String firstTag = tags.get(0);
            if (!TextUtils.isEmpty(firstTag)) {
                tvTag.setVisibility(View.VISIBLE);
                tvTag.setText(firstTag);
            }
        }
        // Runs after the default styling, so every setting here overrides it for vip rows.
        if (vipStyle) {
            tvTag.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            if (checked) {
                cardView.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_e5be61));

            } else {
                cardView.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_f7ebcf));
            }
            tvPrice.setTextColor(ContextCompat.getColor(mActivity, R.color.color_redA));

            // The span covers only the "¥" at offsets 0 to 1 and draws it at 60% size, so "¥39.9 "
            // shows a smaller sign before the price.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int symbolStart = builder.length();
            builder.append("¥");
            int symbolEnd = builder.length();
            builder.append(item.price+" ");
            RelativeSizeSpan symbolSpan = new RelativeSizeSpan(0.6f);
            builder.setSpan(symbolSpan, symbolStart, symbolEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvPrice.setText(builder);
        }
        // The listener captures this row's item. notifyDataSetChanged rebinds every row so the old
        // selection loses its checked look, and indexOf reports the first equal item's position,
        // or -1 if it is absent.
        helper.itemView.setOnClickListener(v -> {
            selectedItem = item;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick(getData().indexOf(item));
            }
        });
    }

    public BuyItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * Only stores the selection; rows keep their look until the list is redrawn.
     */
    public void setSelectedItem(BuyItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getListResId() {
        return R.layout.layout_buy_vip_list_item;
    }
}
