/*
 * Membership purchase screen with three product tabs and a pay-type list. Each tab switch shows
 * the cached items from AppState at once, then requests fresh products and redraws only if that
 * tab is still current. The experience and new-user tabs appear after delays taken from
 * VipTabConfig, and showing the new-user tab can start the countdown. Paying stores the choice in
 * AppState, creates an order, and passes the returned data to PaymentProvider. On success it posts
 * BuyVipSuccessEvent, reloads member info and closes.
 */
package com.melnetec.sxttpjc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.melnetec.sxttpjc.adapter.BuyVipListAdapter;
import com.melnetec.sxttpjc.adapter.PayTypeListAdapter;
import com.melnetec.sxttpjc.api.ApiError;
import com.melnetec.sxttpjc.base.BaseActivity;
import com.melnetec.sxttpjc.event.BuyVipSuccessEvent;
import com.melnetec.sxttpjc.event.NewUserFlagEvent;
import com.melnetec.sxttpjc.http.ApiCallback;
import com.melnetec.sxttpjc.http.ApiManager;
import com.melnetec.sxttpjc.http.ApiResponse;
import com.melnetec.sxttpjc.http.request.CreateOrderBody;
import com.melnetec.sxttpjc.model.BuyItem;
import com.melnetec.sxttpjc.model.PayTypeItem;
import com.melnetec.sxttpjc.pay.PaymentProvider;
import com.melnetec.sxttpjc.util.AppState;
import com.melnetec.sxttpjc.util.EventTracker;
import com.melnetec.sxttpjc.util.PrefUtils;
import com.melnetec.sxttpjc.util.ToastUtils;
import com.melnetec.sxttpjc.util.UserSession;
import com.melnetec.sxttpjc.util.VipTabConfig;
import com.yimo.zksxttptc.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** 开通会员页面 */
public class BuyVipActivity extends BaseActivity {

    /**
     * Runs the delayed tab reveals on the main thread, so showTab updates views from the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerView mRvBuyItems;
    private BuyVipListAdapter buyVipListAdapter;
    private PayTypeListAdapter payTypeListAdapter;
    /**
     * Key of the tab shown most recently; network callbacks compare against it to drop results for
     * tabs no longer shown.
     */
    private String position = "normal";

    public static void start(Context context) {
        context.startActivity(new Intent(context, BuyVipActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip);
        // The page view that is logged depends on whether the user is already a member.
        if (UserSession.isVip()) {
            EventTracker.PageViewEvents.viewVip(this);
        } else {
            EventTracker.PageViewEvents.viewOrderVip(this);
        }
        mRvBuyItems = findViewById(R.id.rv_buy_items);
        mRvBuyItems.setLayoutManager(new LinearLayoutManager(this));
        List<PayTypeItem> payTypes = new ArrayList<>();
        // The type values 0 and 1 here become CreateOrderBody.payType and are passed to
        // PaymentProvider.pay.
        payTypes.add(new PayTypeItem("微信支付", 0, R.drawable.ic_pay_wechat_normal, R.drawable.ic_pay_wechat_checked));
        payTypes.add(new PayTypeItem("支付宝支付", 1, R.drawable.ic_pay_alipay_normal, R.drawable.ic_pay_alipay_checked));
        payTypeListAdapter = new PayTypeListAdapter(this, payTypes);
        RecyclerView rvPayTypes = findViewById(R.id.rv_pay_types);
        rvPayTypes.setLayoutManager(new LinearLayoutManager(this));
        rvPayTypes.setAdapter(payTypeListAdapter);
        findViewById(R.id.tv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_pay).setOnClickListener(v -> pay());
        TextView tabNormal = findViewById(R.id.tv_tab_normal);
        TextView tabExperience = findViewById(R.id.tv_tab_experience);
        TextView tabNewUser = findViewById(R.id.tv_tab_new_user);
        tabNormal.setOnClickListener(v -> showTab(tabNormal, "normal"));
        tabExperience.setOnClickListener(v -> showTab(tabExperience, "experience"));
        tabNewUser.setOnClickListener(v -> showTab(tabNewUser, "newUser"));
        // Shown first so that buyVipListAdapter exists before the pay button can be tapped.
        showTab(tabNormal, "normal");
        if (VipTabConfig.isExperienceTabEnabled()) {
            // If both delays are enabled, the later one wins and its tab ends up selected; for
            // example, experience at 3000 ms and new-user at 5000 ms leaves new-user selected.
            handler.postDelayed(() -> {
                EventTracker.PageViewEvents.viewExperiencePopup(this);
                showTab(tabExperience, "experience");
            }, VipTabConfig.getExperienceTabMillis());
        }
        if (VipTabConfig.isNewUserTabEnabled()) {
            handler.postDelayed(() -> {
                // 第一次打开新人页签时开始新人倒计时
                if (!UserSession.isVip() && TextUtils.isEmpty(PrefUtils.getString("pref_new_user_limited_time_begin", ""))) {
                    // Stored as a decimal string of epoch milliseconds.
                    PrefUtils.putString("pref_new_user_limited_time_begin", "" + System.currentTimeMillis());
                    EventBus.getDefault().post(new NewUserFlagEvent(true));
                }
                showTab(tabNewUser, "newUser");
            }, VipTabConfig.getNewUserTabMillis());
        }
    }

    private void showTab(TextView tab, String position) {
        this.position = position;
        // A hidden tab becomes visible the first time it is shown and stays visible.
        tab.setVisibility(View.VISIBLE);
        for (int id : new int[]{R.id.tv_tab_normal, R.id.tv_tab_experience, R.id.tv_tab_new_user}) {
            // After each call exactly one of the three tabs is selected.
            findViewById(id).setSelected(id == tab.getId());
        }
        // The cached list for this key is drawn right away, before the request below returns.
        showBuyItems(AppState.getInstance().getBuyItems(position));
        ApiManager.getInstance().getApiService().listProducts(position)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindRxLifecycle())
                .subscribe(new ApiCallback<ApiResponse<List<BuyItem>>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<BuyItem>> response) {
                        // Cached even if the user has moved to another tab, so coming back to this
                        // tab shows the fresh data.
                        AppState.getInstance().saveBuyItems(position, response.data);
                        // position here is the parameter captured for this request; comparing it
                        // with the field skips drawing results for a tab that is no longer shown.
                        if (position.equals(BuyVipActivity.this.position)) {
                            showBuyItems(response.data);
                        }
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        ToastUtils.showToast(error.getMessage());
                    }
                });
    }

    private void showBuyItems(List<BuyItem> items) {
        // A new adapter replaces the old one on each call, so any selection held by the previous
        // adapter is dropped.
        buyVipListAdapter = new BuyVipListAdapter(this, items, UserSession.isVip());
        buyVipListAdapter.setListener(index ->
                EventTracker.ClickEvents.onBuyItemSelected(this, buyVipListAdapter.getSelectedItem()));
        mRvBuyItems.setAdapter(buyVipListAdapter);
    }

    private void pay() {
        EventTracker.ClickEvents.clickImmediatePayment(this);
        BuyItem buyItem = buyVipListAdapter.getSelectedItem();
        PayTypeItem payType = payTypeListAdapter.getSelectedItem();
        // The click is logged even when no product is selected; nothing else happens in that case.
        if (buyItem == null) {
            return;
        }
        // Saved so that onPayResult can log the purchased item and pay type after the payment flow
        // returns.
        AppState.getInstance().setBuyItem(buyItem);
        AppState.getInstance().setPayType(payType);
        ApiManager.getInstance().getApiService().createOrder(new CreateOrderBody(buyItem.id, payType.type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindRxLifecycle())
                .subscribe(new ApiCallback<ApiResponse<JsonElement>>() {
                    @Override
                    public void onSuccess(ApiResponse<JsonElement> response) {
                        // The order payload stays a raw JsonElement and is handed to
                        // PaymentProvider together with the pay type.
                        PaymentProvider.pay(BuyVipActivity.this, payType.type, response.data, paid -> onPayResult(paid));
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        ToastUtils.showToast(error.getMessage());
                    }
                });
    }

    private void onPayResult(boolean paid) {
        // Any false result leaves the screen open so the user can try again.
        if (!paid) {
            EventTracker.PageViewEvents.viewPaymentFailure(this);
            ToastUtils.showToast("支付失败");
            return;
        }
        AppState appState = AppState.getInstance();
        EventTracker.PageViewEvents.viewPaySuccess(this, appState.getBuyItem(), appState.getPayType());
        ToastUtils.showToast("支付成功");
        EventBus.getDefault().post(new BuyVipSuccessEvent(1));
        MainActivity.loadMemberInfo();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The first back press with the popup enabled is consumed. The flag is set before the
        // popup shows, so the next press, including the one from the think button, leaves the
        // screen.
        if (VipTabConfig.isBackPopupEnabled() && !AppState.getInstance().isBackPopupShown()) {
            AppState.getInstance().setBackPopupShown(true);
            showBackPopup();
            return;
        }
        EventTracker.ClickEvents.onActivityBack(this);
        // Falls through to normal back handling, which finishes this screen.
        super.onBackPressed();
    }

    /** 挽留弹窗，每个进程只弹一次 */
    private void showBackPopup() {
        EventTracker.ClickEvents.clickVipWindowBack(this);
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_vip_back, null);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setView(view).create();
        view.findViewById(R.id.tv_open).setOnClickListener(v -> {
            EventTracker.ClickEvents.clickVipPopupOpening(this);
            dialog.dismiss();
            // Goes through the same order flow as the pay button.
            pay();
        });
        view.findViewById(R.id.tv_think).setOnClickListener(v -> {
            EventTracker.ClickEvents.clickVipPopupThink(this);
            dialog.dismiss();
            // Re-enters onBackPressed; the shown flag is already true, so this time the screen
            // closes.
            onBackPressed();
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Removes pending delayed tab reveals so they cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
