/*
 * Covers first start in three independent tests. The first agrees to the policy dialog, then
 * follows the update dialog through the download to the install intent. The second checks that a
 * forced update whose download fails closes its progress dialog. The third sends a cancelled
 * authorisation to the WeChat callback activity. Each builds and destroys its own activity, with
 * no shared fields or setUp.
 */
package com.melnetec.sxttpjc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetec.sxttpjc.App;
import com.melnetec.sxttpjc.TestNetwork;
import com.melnetec.sxttpjc.debug.wxapi.WXEntryActivity;
import com.melnetec.sxttpjc.fragment.HomeFragment;
import com.melnetec.sxttpjc.fragment.dialog.PolicyDialogFragment;
import com.melnetec.sxttpjc.model.VersionItem;
import com.melnetec.sxttpjc.util.PrefUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yimo.zksxttptc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

/** First start: the policy dialog, the update check and download, and the WeChat entry. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void agreeingStoresFlagAndUpdateDownloadsThenStartsInstall() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        TestNetwork.start(app);
        // Storage permission is granted before launch so the download is not left waiting on a
        // permission result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The policy fragment is added after launch, so the test polls the fragment manager by its
        // tag before clicking agree.
        assertTrue(TestNetwork.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("PolicyDialogFragment") != null, 2000));
        PolicyDialogFragment policy = (PolicyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PolicyDialogFragment");
        policy.getView().findViewById(R.id.tv_agree).performClick();
        assertTrue(PrefUtils.getBoolean(app, "pref_policy_flag"));

        // the version check finds the stand-in's newer version
        assertTrue(TestNetwork.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null, 5000));
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("1.1.0", ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.tv_later).getVisibility());
        update.findViewById(R.id.btn_ok).performClick();

        // peekNextStartedActivity polls without consuming the intent, so getNextStartedActivity on
        // the next line still returns it.
        assertTrue(TestNetwork.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is handed over as a content URI from the app's file provider, not as a file
        // path.
        assertEquals("content://com.melnetec.sxttpjc.debug.fileprovider/download/app-update.apk", install.getData().toString());
        ProgressBar progress = ShadowDialog.getLatestDialog().findViewById(R.id.pb_progress);
        // The progress dialog is still the latest dialog; its bar is expected to reach 100 once
        // the install intent has been started.
        assertTrue(TestNetwork.idleUntil(() -> progress.getProgress() == 100, 2000));
        controller.destroy();
    }

    @Test
    public void failedForcedUpdateDownloadClosesProgressDialog() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Found by tag so the test can call showVersionDialog directly with its own VersionItem,
        // skipping the version check.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        VersionItem item = new VersionItem();
        item.isForcedUpgrade = true;
        // Binding to port 0 takes a free loopback port. The socket closes when the try block ends,
        // so the URL points at a port where nothing listens and the download cannot connect.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            item.androidPackageUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/app-update.apk";
        }
        home.showVersionDialog(activity, item);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // After ok on a forced update, the latest dialog must be the showing progress dialog,
        // which the failed download is then expected to dismiss.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing() && progress.findViewById(R.id.pb_progress) != null);
        assertTrue(TestNetwork.idleUntil(() -> !progress.isShowing(), 5000));
        controller.destroy();
    }

    @Test
    public void weChatCancelShowsToastAndCloses() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        // toBundle writes the response fields into the bundle, which the intent carries to
        // WXEntryActivity as extras, so no WeChat app is involved.
        resp.toBundle(bundle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // The cancel code is expected to give this toast and finish the activity during setup.
        assertEquals("取消授权登录", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
