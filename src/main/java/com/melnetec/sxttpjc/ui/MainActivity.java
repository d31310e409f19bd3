/*
 * Hosts the home fragment and the side menu, and on creation runs a start-up chain. loadAppConfig
 * fills AppState and the stored policy, then branches either to pseudoLogin, which stores a token,
 * uid and name, or straight to loadMemberInfo. loadMemberInfo stores the member data in
 * UserSession and posts GetVipDataSuccessEvent. Each step starts the next only from its callbacks,
 * so the order config, login, member info always holds. A failed config load still tries member
 * info, while a failed pseudo login ends the chain. The first two requests are bound to this
 * activity's lifecycle; loadMemberInfo is static and unbound.
 */
package com.melnetec.sxttpjc.ui;

import android.os.Bundle;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.melnetec.sxttpjc.api.ApiError;
import com.melnetec.sxttpjc.base.BaseActivity;
import com.melnetec.sxttpjc.event.GetVipDataSuccessEvent;
import com.melnetec.sxttpjc.fragment.HomeFragment;
import com.melnetec.sxttpjc.http.ApiCallback;
import com.melnetec.sxttpjc.http.ApiManager;
import com.melnetec.sxttpjc.http.ApiResponse;
import com.melnetec.sxttpjc.model.ActConfig;
import com.melnetec.sxttpjc.model.BuyVipActConfig;
import com.melnetec.sxttpjc.model.FakeScanConfig;
import com.melnetec.sxttpjc.model.UserData;
import com.melnetec.sxttpjc.model.VipTextConfig;
import com.melnetec.sxttpjc.util.AppState;
import com.melnetec.sxttpjc.util.EventTracker;
import com.melnetec.sxttpjc.util.IntentUtils;
import com.melnetec.sxttpjc.util.JsonUtils;
import com.melnetec.sxttpjc.util.PrefUtils;
import com.melnetec.sxttpjc.util.PrivacyPolicy;
import com.melnetec.sxttpjc.util.UserSession;
import com.yimo.zksxttptc.R;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** 主页面：首页和侧边菜单，启动时加载配置、伪登录和会员信息 */
public class MainActivity extends BaseActivity {

    /**
     * Assigned in onCreate before any listener can fire; openMenu and goToHome depend on it.
     */
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // On recreation the fragment manager restores HomeFragment itself, so adding it again
        // would stack a second copy; the tag lets other code look it up by name.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, HomeFragment.newInstance(), "HomeFragment")
                    .commit();
        }
        findViewById(R.id.tv_menu_vip).setOnClickListener(v -> {
            EventTracker.ClickEvents.clickMenuVip(this);
            // Closed before leaving, so the drawer is not still open when the user comes back.
            mDrawerLayout.closeDrawers();
            BuyVipActivity.start(this);
        });
        findViewById(R.id.tv_menu_user).setOnClickListener(v -> {
            EventTracker.ClickEvents.clickMyUser(this);
            IntentUtils.openUrl(this, PrivacyPolicy.getUserProtocolUrl());
        });
        findViewById(R.id.tv_menu_privacy).setOnClickListener(v -> {
            EventTracker.ClickEvents.clickMyPrivacy(this);
            IntentUtils.openUrl(this, PrivacyPolicy.getPrivacyProtocolUrl());
        });
        EventTracker.PageViewEvents.viewHome(this);
        // Starts the asynchronous start-up chain; every result arrives on the main thread through
        // the callbacks below.
        loadAppConfig();
    }

    public void openMenu() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    /** 回到首页 */
    public void goToHome() {
        mDrawerLayout.closeDrawers();
    }

    /**
     * Requests the remote config as a map of strings: JSON under actConfig, buyVipActConfig,
     * vipTextConfig and fakeScanConfig, plus a pseudoLogin flag and a policy string.
     */
    private void loadAppConfig() {
        ApiManager.getInstance().getApiService().getAppConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindRxLifecycle())
                .subscribe(new ApiCallback<ApiResponse<Map<String, String>>>() {
                    @Override
                    public void onSuccess(ApiResponse<Map<String, String>> response) {
                        Map<String, String> config = response.data;
                        AppState appState = AppState.getInstance();
                        // A key missing from the map gives null, which Gson parses to a null
                        // config, so AppState may hold null for any of the four. Each launch also
                        // replaces any fake scan config set earlier.
                        appState.setActConfig(JsonUtils.fromJson(config.get("actConfig"), ActConfig.class));
                        appState.setBuyVipActConfig(JsonUtils.fromJson(config.get("buyVipActConfig"), BuyVipActConfig.class));
                        appState.setVipTextConfig(JsonUtils.fromJson(config.get("vipTextConfig"), VipTextConfig.class));
                        appState.setFakeScanConfig(JsonUtils.fromJson(config.get("fakeScanConfig"), FakeScanConfig.class));
                        // Only the exact string "1" enables pseudo login; a missing key or any
                        // other value gives false.
                        appState.setPseudoLogin("1".equals(config.get("pseudoLogin")));
                        PrefUtils.putString("pref_user_policy_json", config.get("policy"));
                        // Reads back the flag stored just above, so the setter must run first.
                        if (appState.isPseudoLogin()) {
                            pseudoLogin();
                        } else {
                            loadMemberInfo();
                        }
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // A failed config load skips pseudo login but still refreshes member info,
                        // which returns early when no session is stored.
                        loadMemberInfo();
                    }
                });
    }

    /**
     * Sends a fresh random UUID as deviceId on every call, so each launch presents a new id rather
     * than a stable one.
     */
    private void pseudoLogin() {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", UUID.randomUUID().toString());
        ApiManager.getInstance().getApiService().pseudoLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindRxLifecycle())
                .subscribe(new ApiCallback<ApiResponse<Map<String, String>>>() {
                    @Override
                    public void onSuccess(ApiResponse<Map<String, String>> response) {
                        // Stored first, so loadMemberInfo, called next, runs only after the new
                        // token, uid and name are in preferences.
                        PrefUtils.putString("pref_token", response.data.get("token"));
                        PrefUtils.putString("pref_uid", response.data.get("uid"));
                        PrefUtils.putString("pref_pseudo_login_name", response.data.get("name"));
                        loadMemberInfo();
                    }

                    @Override
                    public void onFailure(ApiError error) {
                    }
                });
    }

    /** 会员信息存入 UserSession 并发出 GetVipDataSuccessEvent；不随页面结束，支付页关闭后仍会刷新 */
    public static void loadMemberInfo() {
        // Without a stored session, no request is made and no event is posted.
        if (!UserSession.isLoggedIn()) {
            return;
        }
        ApiManager.getInstance().getApiService().getMemberInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<ApiResponse<Map<String, String>>>() {
                    @Override
                    public void onSuccess(ApiResponse<Map<String, String>> response) {
                        // The map is turned back into JSON and parsed as UserData, so UserData's
                        // fields must match, or be mapped to, the response keys.
                        UserSession.saveUserData(JsonUtils.fromJson(JsonUtils.toJson(response.data), UserData.class));
                        // Posted only after the data is saved, so subscribers that read
                        // UserSession see the new values.
                        EventBus.getDefault().post(new GetVipDataSuccessEvent());
                    }

                    @Override
                    public void onFailure(ApiError error) {
                    }
                });
    }
}
