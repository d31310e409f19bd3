/*
 * Drives BuyVipActivity under Robolectric and checks its product list, the pay result both ways,
 * how the new-user tab affects a running MainActivity's banner, and the back popup. Each test
 * waits on TestNetwork.idleUntil for asynchronous work. Its assertTrue fails if the condition is
 * not met within the timeout in milliseconds. The AppState singleton carries over between tests,
 * so setUp clears its buy-VIP config and back-popup flag. tearDown clears the paid flag, drops any
 * EventBus registration and destroys the activity the controller field holds last.
 */
package com.melnetec.sxttpjc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetec.sxttpjc.App;
import com.melnetec.sxttpjc.TestNetwork;
import com.melnetec.sxttpjc.adapter.BuyVipListAdapter;
import com.melnetec.sxttpjc.event.BuyVipSuccessEvent;
import com.melnetec.sxttpjc.model.BuyVipActConfig;
import com.melnetec.sxttpjc.pay.PaymentProvider;
import com.melnetec.sxttpjc.util.AppState;
import com.melnetec.sxttpjc.util.PrefUtils;
import com.melnetec.sxttpjc.util.UserSession;
import com.yimo.zksxttptc.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The VIP purchase screen: products, paying, the new-user tab and the back popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp") // a phone-sized screen shows the three products
public class BuyVipActivityTest {

    /**
     * Every test must assign this, because tearDown destroys it without a null check; a test that
     * builds a second activity reassigns it and destroys the first one itself.
     */
    private ActivityController<BuyVipActivity> controller;
    private BuyVipSuccessEvent successEvent;

    @Before
    public void setUp() throws Exception {
        TestNetwork.start((App) RuntimeEnvironment.getApplication());
        AppState.getInstance().setBuyVipActConfig(null);
        // Without this reset, a popup shown in backPopupShowsOncePerProcess would still count as
        // shown in any later test of the same process.
        AppState.getInstance().setBackPopupShown(false);
    }

    @After
    public void tearDown() {
        // The payment provider's paid flag is static, so leaving it true would let the
        // unpaid-order test be paid.
        PaymentProvider.setPaidForTest(false);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        controller.destroy();
    }

    @Subscribe
    public void onBuyVipSuccessEvent(BuyVipSuccessEvent event) {
        successEvent = event;
    }

    private BuyVipActivity launchWithProducts() throws Exception {
        controller = Robolectric.buildActivity(BuyVipActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_buy_items);
        // Waits for all three products in the adapter and for at least two rows attached as child
        // views, since getChildAt only returns attached views and the selection test clicks child
        // 1.
        assertTrue(TestNetwork.idleUntil(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() >= 2, 5000));
        return controller.get();
    }

    @Test
    public void listsProductsAndSelectsARow() throws Exception {
        BuyVipActivity activity = launchWithProducts();
        RecyclerView list = activity.findViewById(R.id.rv_buy_items);
        BuyVipListAdapter adapter = (BuyVipListAdapter) list.getAdapter();
        assertEquals("101", adapter.getSelectedItem().id); // the default-selected product
        list.getChildAt(1).performClick();
        assertEquals("102", adapter.getSelectedItem().id);
        // The loaded products are also kept in AppState under the "normal" key, the same three the
        // adapter shows.
        assertEquals(3, AppState.getInstance().getBuyItems("normal").size());
    }

    @Test
    public void unpaidOrderEndsInPaymentFailure() throws Exception {
        BuyVipActivity activity = launchWithProducts();
        // No paid flag is set, so the payment provider answers unpaid and the activity is expected
        // to toast the failure and stay open.
        activity.findViewById(R.id.tv_pay).performClick();
        assertTrue(TestNetwork.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(activity.isFinishing());
        assertEquals("101", AppState.getInstance().getBuyItem().id);
    }

    @Test
    public void paidOrderPostsBuyVipSuccess() throws Exception {
        EventBus.getDefault().register(this);
        // The payment provider answers paid only when this flag is set and the order carries
        // non-null pay parameters; registering first lets the posted success event reach the
        // subscriber.
        PaymentProvider.setPaidForTest(true);
        BuyVipActivity activity = launchWithProducts();
        activity.findViewById(R.id.tv_pay).performClick();
        assertTrue(TestNetwork.idleUntil(() -> successEvent != null, 5000));
        assertEquals(1, successEvent.code);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newUserTabStartsHomeCountdownBanner() throws Exception {
        // MainActivity is built first so its home banner view already exists; the new-user tab
        // must make this live view visible.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View banner = main.get().findViewById(R.id.frame_new_user);
        assertEquals(View.GONE, banner.getVisibility());
        BuyVipActConfig config = new BuyVipActConfig();
        config.openNewUserTab = 1;
        config.openNewUserTabCountDown = 10;
        AppState.getInstance().setBuyVipActConfig(config);
        controller = Robolectric.buildActivity(BuyVipActivity.class).setup();
        assertTrue(TestNetwork.idleUntil(() -> banner.getVisibility() == View.VISIBLE, 5000));
        assertFalse(PrefUtils.getString("pref_new_user_limited_time_begin", "").isEmpty());
        assertTrue(controller.get().findViewById(R.id.tv_tab_new_user).isSelected());
        main.destroy();
    }

    @Test
    public void newUserTabGivesVipMemberNoCountdown() throws Exception {
        // Preset before MainActivity starts so start-up asks for member info with this token; the
        // wait below holds until that answer marks the user VIP.
        PrefUtils.putString("pref_token", "vip-token-1");
        PrefUtils.putString("pref_pseudo_login_name", "会员用户");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestNetwork.idleUntil(UserSession::isVip, 5000));
        BuyVipActConfig config = new BuyVipActConfig();
        config.openNewUserTab = 1;
        // No countdown is set here; for a VIP the tab is still selected, but no begin time is
        // stored and the banner stays hidden.
        AppState.getInstance().setBuyVipActConfig(config);
        controller = Robolectric.buildActivity(BuyVipActivity.class).setup();
        assertTrue(TestNetwork.idleUntil(() -> controller.get().findViewById(R.id.tv_tab_new_user).isSelected(), 5000));
        assertEquals(View.GONE, main.get().findViewById(R.id.frame_new_user).getVisibility());
        assertTrue(PrefUtils.getString("pref_new_user_limited_time_begin", "").isEmpty());
        main.destroy();
    }

    @Test
    public void backPopupShowsOncePerProcess() throws Exception {
        BuyVipActConfig config = new BuyVipActConfig();
        config.backPopup = 1;
        AppState.getInstance().setBuyVipActConfig(config);
        BuyVipActivity activity = launchWithProducts();
        activity.onBackPressed();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertFalse(activity.isFinishing());
        popup.findViewById(R.id.tv_think).performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
        controller = Robolectric.buildActivity(BuyVipActivity.class).setup();
        // The config still has backPopup 1, yet this back press finishes at once, because
        // AppState's shown flag is still set from the first activity and only setUp here resets
        // it.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }
}
