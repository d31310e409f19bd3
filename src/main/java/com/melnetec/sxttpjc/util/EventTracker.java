/*
 * Reports named analytics events to the Umeng MobclickAgent. Page-view and click events are
 * grouped in two nested classes, whose static methods each map a UI action to a fixed event id.
 * Every report goes through trackEvent or trackEventWithDesc, which first log the id through
 * Logger, so the id is printed only when the app reports debug mode. Several methods pick the id
 * at call time from UserSession.isVip(), from AppState's saved scan results, or from keywords in
 * an item's title or name, so the same action can report different ids depending on state.
 */
package com.melnetec.sxttpjc.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melnetec.sxttpjc.model.BuyItem;
import com.melnetec.sxttpjc.model.CameraItem;
import com.melnetec.sxttpjc.model.PayTypeItem;
import com.melnetec.sxttpjc.ui.BuyVipActivity;
import com.melnetec.sxttpjc.ui.CameraStepActivity;
import com.melnetec.sxttpjc.ui.CheckCameraActivity;
import com.melnetec.sxttpjc.ui.CheckResultActivity;
import com.umeng.analytics.MobclickAgent;

public class EventTracker {

    private static void trackEvent(Context context, String eventId) {
        Logger.logInfo("事件Id = " + eventId);
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * Sends one free-text description string along with the event id as the third argument of
     * onEvent.
     */
    private static void trackEventWithDesc(Context context, String eventId, String desc) {
        Logger.logInfo("事件Id = " + eventId + " desc = " + desc);
        MobclickAgent.onEvent(context, eventId, desc);
    }

    /**
     * 页面展示事件上报
     */
    public static final class PageViewEvents {

        // 首页 在首页展示
        public static void viewHome(Context context) {
            trackEvent(context, "home_view");
        }

        // 订购页面 在订购页面展示
        public static void viewOrderVip(Context context) {
            trackEvent(context, "order_a_vip_view");
        }

        // 会员界面 在会员界面展示
        public static void viewVip(Context context) {
            trackEvent(context, "vip_view");
        }

        // 结果页面 在检测结果页面展示
        public static void viewTestResults(Context context) {
            trackEvent(context, "test_results_view");
        }

        // 启动页面 在启动页展示时触发
        public static void viewStart(Context context) {
            trackEvent(context, "start_view");
        }

        public static void viewExperiencePopup(Context context) {
            trackEvent(context, "experience_popup_page");
        }

        public static void viewNewUserPopup(Context context) {
            trackEvent(context, "newuser_popup_page");
        }

        public static void viewPaymentFailure(Context context) {
            trackEvent(context, "payment_failure");
        }

        /**
         * The description is built as "title - name". With only the buy item it ends in " - ",
         * with only the pay type it is just the name, and with neither it is an empty string.
         */
        public static void viewPaySuccess(Context context, BuyItem buyItem, PayTypeItem payTypeItem) {
            String desc = "";
            if (buyItem != null) {
                desc = buyItem.title + " - ";
            }
            if (payTypeItem != null) {
                desc += payTypeItem.name;
            }

            trackEventWithDesc(context, "pay_success", desc);
        }
    }

    /**
     * Methods that take an item or an activity return without reporting anything when it is null.
     */
    public static final class ClickEvents {
        // 立即支付
        public static void clickImmediatePayment(Context context) {
            trackEvent(context, "immediate_payment");
        }

        // 立即支付 - 我的页面触发
        public static void clickImmediatePaymentMyView(Context context) {
            trackEvent(context, "immediate_payment_my_view");
        }

        public static void onPayTypeSelected(Context context, PayTypeItem payTypeItem) {
            if (payTypeItem == null) {
                return;
            }

            // Type 1 and type 0 are the only values tested; any other type reaches the default
            // branch.
            boolean alipay = 1 == payTypeItem.type;
            boolean wechat = 0 == payTypeItem.type;

            String eventId;

            // For VIP users, every type other than 1, including 0 and unknown types, reports
            // my_wechat_selection. For other users, type 0 reports wechat_selection, type 1
            // reports alipay_selection, and anything else reports wechat_selection.
            if (UserSession.isVip()) {
                if (alipay) {
                    eventId = "my_alipay_selection";
                } else {
                    eventId = "my_wechat_selection";
                }
            } else {
                if (wechat) {
                    eventId = "wechat_selection";
                } else if (alipay) {
                    eventId = "alipay_selection";
                } else {
                    eventId = "wechat_selection";
                }
            }

            trackEvent(context, eventId);
        }

        public static void onBuyItemSelected(Context context, BuyItem buyItem) {
            if (buyItem == null) {
                return;
            }

            // Title keywords are matched by substring. A title holding several keywords takes the
            // first match in the order experience, month, season, year, and a title with none
            // falls back to the day-experience id.
            boolean experience = buyItem.title.contains("体验卡") || buyItem.title.contains("日卡");
            boolean month = buyItem.title.contains("月卡");
            boolean season = buyItem.title.contains("季卡");
            boolean year = buyItem.title.contains("年卡");

            String eventId;

            // The VIP branch chooses ids the same way as the other branch, only with a my_ prefix.
            if (UserSession.isVip()) {
                if (experience) {
                    eventId = "my_vipofdayexperience_selection";
                } else {
                    if (month) {
                        eventId = "my_vipofmonthcard_selection";
                    } else if (season) {
                        eventId = "my_vipofquartercard_selection";
                    } else if (year) {
                        eventId = "my_vipofyearcard_selection";
                    } else {
                        eventId = "my_vipofdayexperience_selection";
                    }
                }
            } else {
                if (experience) {
                    eventId = "vipofdayexperience_selection";
                } else {
                    if (month) {
                        eventId = "vipofmonthcard_selection";
                    } else if (season) {
                        eventId = "vipofquartercard_selection";
                    } else if (year) {
                        eventId = "vipofyearcard_selection";
                    } else {
                        eventId = "vipofdayexperience_selection";
                    }
                }
            }

            trackEvent(context, eventId);
        }

        // 检测结果按钮，按是否存在不安全设备区分
        public static void clickResultsButton(Context context) {
            // Re-reads and parses the saved scan list from preferences on every click, so the id
            // reflects the latest stored scan.
            if (AppState.hasUnsafeDevices()) {
                trackEvent(context, "resultsindanger_button");
            } else {
                trackEvent(context, "resultsinsafe_button");
            }
        }

        // 点击返回按钮
        public static void onActivityBack(Activity activity) {
            if (activity == null) {
                return;
            }

            String eventId;

            // The instanceof checks run in this order, so an activity that is an instance of more
            // than one listed type reports the first match. Activities matching none report
            // my_vipview_back_button.
            if (activity instanceof BuyVipActivity) {
                if (UserSession.isVip()) {
                    eventId = "my_vipview_back_button";// 我的VIP开通页面 - 返回按钮
                } else {
                    eventId = "vipview_back_button";// VIP开通页面 - 返回按钮
                }
            } else if (activity instanceof CheckResultActivity) {// 结果页面 - 返回按钮
                eventId = "resultdetail_back_button";
            } else if (activity instanceof CameraStepActivity) {// 检测详情 - 返回按钮
                eventId = "InvestigationDetail_back";
            } else if (activity instanceof CheckCameraActivity) {// 检测 - 返回按钮
                eventId = "scan_back_button";
            } else {
                eventId = "my_vipview_back_button";
            }

            // The activity itself serves as the Context for the report.
            trackEvent(activity, eventId);
        }

        public static void onCameraItemSelected(Context context, CameraItem cameraItem) {
            if (cameraItem == null) {
                return;
            }

            // Keywords are tested in the order of the if chain below, so a name containing two
            // keywords reports the earlier one. For example, a name with both the TV and socket
            // keywords reports InvestigationList_TV, and names with no keyword also report
            // InvestigationList_TV.
            boolean tv = cameraItem.name.contains("电视机");
            boolean socket = cameraItem.name.contains("插座");
            boolean airCond = cameraItem.name.contains("空调");
            boolean light = cameraItem.name.contains("照明") || cameraItem.name.contains("灯照");
            boolean smokeDetector = cameraItem.name.contains("烟感器");
            boolean showerHead = cameraItem.name.contains("淋浴头");
            boolean exhaustFan = cameraItem.name.contains("排气扇");
            boolean vase = cameraItem.name.contains("花瓶");

            String tag;
            if (tv) {// 电视机检测
                tag = "InvestigationList_TV";
            } else if (socket) {// 插座检测
                tag = "InvestigationList_socket";
            } else if (airCond) {// 空调检测
                tag = "InvestigationList_air_conditioning";
            } else if (light) {// 灯照检测
                tag = "InvestigationList_light";
            } else if (smokeDetector) {// 烟感器检测
                tag = "InvestigationList_Smoke_Detector";
            } else if (showerHead) {// 淋浴头检测
                tag = "InvestigationList_shower_caddy";
            } else if (exhaustFan) {// 排气扇检测
                tag = "InvestigationList_exhaust_fan";
            } else if (vase) {// 花瓶检测
                tag = "InvestigationList_vase";
            } else {
                tag = "InvestigationList_TV";
            }

            trackEvent(context, tag);
        }

        // 视频查看，描述只取url的前5个字符
        public static void onVideoViewed(Context context, String url) {
            // Only urls longer than 5 characters are cut, e.g. "abcdefgh" becomes "abcde".
            // Shorter, empty or null urls pass through unchanged.
            String desc = url;
            if (!TextUtils.isEmpty(url) && url.length() > 5) {
                desc = url.substring(0, 5);
            }
            trackEventWithDesc(context, "view_vedio", desc);
        }

        // 视频播放时间，描述为url的前5个字符加播放时间
        public static void onVideoPlayTimed(Context context, String url, String seconds) {
            // Same 5-character cut as onVideoViewed. A null url becomes the text "null" once the
            // play-time suffix is appended by string concatenation.
            String desc = url;
            if (!TextUtils.isEmpty(url) && url.length() > 5) {
                desc = url.substring(0, 5);
            }
            desc += " 播放时间 = " + seconds;
            trackEventWithDesc(context, "view_vedio_time", desc);
        }

        public static void onResultDetailSelected(Context context, boolean unsafe) {
            String eventId;
            if (unsafe) {
                eventId = "resultdetail_indanger_selection";
            } else {
                eventId = "resultdetail_indanger_Investigation";
            }

            trackEvent(context, eventId);
        }

        public static void clickStartAgree(Context context) {
            trackEvent(context, "startpage_button_agree");
        }

        public static void clickStartDisagree(Context context) {
            trackEvent(context, "startpage_button_disagree");
        }

        public static void clickCheckStart(Context context) {
            trackEvent(context, "checkstart_button");
        }

        public static void clickCheckHistory(Context context) {
            trackEvent(context, "checkhistory_button");
        }

        public static void clickExperiencePopup(Context context) {
            trackEvent(context, "experience_popup_click");
        }

        public static void clickHomeVip(Context context) {
            trackEvent(context, "home_vip_click");
        }

        public static void clickHomeMenu(Context context) {
            trackEvent(context, "home_menu_click");
        }

        public static void clickMenuVip(Context context) {
            trackEvent(context, "menu_vip_click");
        }

        public static void clickNewUserPopup(Context context) {
            trackEvent(context, "newuser_popup_click");
        }

        public static void clickCountdown(Context context) {
            trackEvent(context, "countdown_click");
        }

        public static void clickMyUser(Context context) {
            trackEvent(context, "my_button_user");
        }

        public static void clickMyPrivacy(Context context) {
            trackEvent(context, "my_button_privacy");
        }

        public static void clickMyUpdate(Context context) {
            trackEvent(context, "my_button_update");
        }

        public static void clickMyOpenVip(Context context) {
            trackEvent(context, "my_openingVIP_button");
        }

        public static void clickMyRenew(Context context) {
            trackEvent(context, "my_renew_button");
        }

        public static void clickVipPopupOpening(Context context) {
            trackEvent(context, "vip_activities_popup_opening_click");
        }

        public static void clickVipPopupThink(Context context) {
            trackEvent(context, "vip_activities_popup_think_click");
        }

        public static void clickVipWindowBack(Context context) {
            trackEvent(context, "vipwindow_back_button");
        }

        public static void clickConnectWifiAllow(Context context) {
            trackEvent(context, "connectwifi_button_allow");
        }

        public static void clickConnectWifiProhibit(Context context) {
            trackEvent(context, "connectwifi_button_prohibit");
        }

        public static void clickCameraPermissionAllow(Context context) {
            trackEvent(context, "camerapermissions_button_allow");
        }

        public static void clickCameraPermissionProhibit(Context context) {
            trackEvent(context, "camerapermissions_button_prohibit");
        }

        public static void clickInvestigationDetailCheck(Context context) {
            trackEvent(context, "InvestigationDetail_gocheck");
        }

        public static void clickScanCheckStart(Context context) {
            trackEvent(context, "scan_checkstart_button");
        }

        public static void clickScanCheckNext(Context context) {
            trackEvent(context, "scan_checknext_button");
        }

        public static void clickResultDetailAgain(Context context) {
            trackEvent(context, "resultdetail_again");
        }

        public static void clickFeedbackSubmit(Context context) {
            trackEvent(context, "my_feedback_button_submit");
        }
    }

}
