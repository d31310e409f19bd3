/*
 * Runs MainActivity's start-up against the network helper and checks what it leaves in AppState,
 * UserSession, PrefUtils and PrivacyPolicy. A further test calls ApiCallback's failure path
 * directly through ApiManager. setUp clears the fake-scan and buy-VIP configs held in the AppState
 * singleton, so the values asserted come from this run's loading rather than an earlier test.
 */
package com.melnetec.sxttpjc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melnetec.sxttpjc.App;
import com.melnetec.sxttpjc.TestNetwork;
import com.melnetec.sxttpjc.api.ApiError;
import com.melnetec.sxttpjc.http.ApiCallback;
import com.melnetec.sxttpjc.http.ApiManager;
import com.melnetec.sxttpjc.http.ApiResponse;
import com.melnetec.sxttpjc.model.MacDataItem;
import com.melnetec.sxttpjc.util.AppState;
import com.melnetec.sxttpjc.util.PrefUtils;
import com.melnetec.sxttpjc.util.PrivacyPolicy;
import com.melnetec.sxttpjc.util.UserSession;
import com.yimo.zksxttptc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

/** The start-up chain against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        TestNetwork.start((App) RuntimeEnvironment.getApplication());
        AppState.getInstance().setFakeScanConfig(null);
        AppState.getInstance().setBuyVipActConfig(null);
    }

    @Test
    public void firstStartLoadsConfigAndPseudoLogsIn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The stored user data JSON is the one signal awaited; once it is present, the config
        // values and session fields below are expected to be set already.
        assertTrue(TestNetwork.idleUntil(() -> !PrefUtils.getString("pref_user_data_json", "").isEmpty(), 5000));
        assertEquals(5, AppState.getInstance().getFakeScanConfig().scanProgress);
        assertEquals(1, AppState.getInstance().getBuyVipActConfig().backPopup);
        assertTrue(AppState.getInstance().getActConfig().isValid());
        assertFalse(UserSession.getToken().isEmpty());
        assertFalse(UserSession.getUid().isEmpty());
        assertFalse(AppState.getInstance().isPseudoLogin());
        assertFalse(UserSession.isVip());
        assertEquals("http://127.0.0.1:18321/files/privacy_policy.html", PrivacyPolicy.getPrivacyProtocolUrl());
        controller.destroy();
    }

    @Test
    public void vipMemberInfoHidesNewUserBanner() throws Exception {
        // A preset token makes start-up fetch member info for this user, and that answer marks
        // them VIP.
        PrefUtils.putString("pref_token", "vip-token-1");
        PrefUtils.putString("pref_pseudo_login_name", "会员用户");
        // Using the current time as begin time puts the user inside the new-user window, so
        // without the VIP answer the home banner would show.
        PrefUtils.putString("pref_new_user_limited_time_begin", "" + System.currentTimeMillis());
        assertTrue(AppState.getInstance().isNewUserLimitedTime()); // Home would show the banner
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View banner = controller.get().findViewById(R.id.frame_new_user);
        assertTrue(TestNetwork.idleUntil(() -> banner.getVisibility() == View.GONE, 5000));
        assertTrue(UserSession.isVip());
        assertEquals("2027-12-31", UserSession.getVipEndDate());
        controller.destroy();
    }

    @Test
    public void failedAnswerAndErrorReachOnFailureWithMessage() throws Exception {
        String[] message = new String[2];
        ApiCallback<ApiResponse<MacDataItem>> callback = new ApiCallback<ApiResponse<MacDataItem>>() {
            @Override
            public void onSuccess(ApiResponse<MacDataItem> response) {
                message[0] = "success";
            }

            @Override
            public void onFailure(ApiError error) {
                message[0] = error.getMessage();
            }
        };
        // blockingSubscribe runs the request on this thread until it ends, so message[0] is set
        // before the assert. An invalid MAC is expected to come back as a failed answer whose
        // message reaches onFailure.
        ApiManager.getInstance().getMacData("not-a-mac").blockingSubscribe(callback);
        assertEquals("mac地址无效", message[0]);
        // Called directly, onError is expected to turn an IOException into an ApiError with the
        // generic network message and pass it to onFailure.
        callback.onError(new IOException());
        assertEquals("网络错误", message[0]);
    }
}
