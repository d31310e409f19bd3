/*
 * Receives WeChat SDK callbacks in an activity with its own layout. onCreate and onNewIntent both
 * pass the intent to handleIntent, which reads its extras as a SendAuth.Resp. A successful
 * response with a code logs the code, while an empty code closes the screen. A user cancel shows a
 * share or login cancel message, depending on whether an openId is present, and then closes.
 * onResp shows a message for each result code, and every finish, including the back key, plays a
 * slide-down exit animation.
 */
package com.melnetec.sxttpjc.debug.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnetec.sxttpjc.util.Logger;
import com.melnetec.sxttpjc.util.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.yimo.zksxttptc.R;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public void handleIntent(Intent intent) {
        if (null != intent) {

            Bundle bundle = intent.getExtras();

            Logger.logInfo("extras = " + bundle.toString());

            // SendAuth.Resp reads its code, openId and errCode fields from the extras bundle.
            final SendAuth.Resp resp = new SendAuth.Resp(bundle);

            String code = resp.code;
            String openId = resp.openId;

            int errorCode = resp.errCode;
            // Error codes other than OK and user cancel leave the activity open.
            if (BaseResp.ErrCode.ERR_OK == errorCode) {
                // 授权登录
                if (!TextUtils.isEmpty(code)) {
                    Logger.logInfo("wx code:" + code);
                } else {
                    finish();
                }
            } else if (BaseResp.ErrCode.ERR_USER_CANCEL == errorCode) {// 取消
                // A present openId is taken to mean a share was cancelled; without one, a login
                // authorization was cancelled.
                if (!TextUtils.isEmpty(openId)) {
                    ToastUtils.showToast("取消分享");
                } else {
                    ToastUtils.showToast("取消授权登录");
                }
                finish();
            }

        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the exit animation replaces the default transition.
        overridePendingTransition(R.anim.base_stay_orig, R.anim.push_bottom_out);
    }

    @Override
    public void onBackPressed() {
        // Sends the back key through finish so it also plays the custom animation.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weixin_entry);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.logInfo("onReq:" + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.logInfo("onResp:" + resp);
        if (resp != null) {
            int errorCode = resp.errCode;
            // This default text stays for ERR_UNSUPPORT and any code not listed. A non-null
            // response only shows a toast and does not close the activity.
            String errStr = "不支持错误";
            if (errorCode == BaseResp.ErrCode.ERR_OK) {
                errStr = "发送成功";
            } else if (errorCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                errStr = "发送取消";
            } else if (errorCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                errStr = "发送被拒绝";
            } else if (errorCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
            }
            ToastUtils.showToast(errStr);
        } else {
            finish();
        }
    }

}
