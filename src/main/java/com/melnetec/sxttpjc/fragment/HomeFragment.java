/*
 * Drives the home screen of a device check. The check button starts one of two passes. With Wi-Fi,
 * a network scan runs and each discovered device is looked up through a MAC-data API. Without a
 * Wi-Fi connection, non-VIP users get a locally generated device list that is walked on a timer.
 * Both passes share the main-thread handler, the scanner's devices list, currentIndex,
 * suspiciousCount and progress: message 273 starts a pass, message 1 ticks the bar until message
 * 819 stops it, and the pass ends in onScanFinished. The check button's alpha doubles as the busy
 * flag: the scan fades it out and 819 fades it back. The fragment also runs the new-user
 * countdown, the policy-then-version startup flow, the promo and update dialogs and the APK
 * download.
 */
package com.melnetec.sxttpjc.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.melnetec.sxttpjc.App;
import com.melnetec.sxttpjc.api.ApiError;
import com.melnetec.sxttpjc.base.BaseActivity;
import com.melnetec.sxttpjc.base.BaseFragment;
import com.melnetec.sxttpjc.event.AgreePolicyEvent;
import com.melnetec.sxttpjc.event.BuyVipSuccessEvent;
import com.melnetec.sxttpjc.event.CheckAgainEvent;
import com.melnetec.sxttpjc.event.GetVipDataSuccessEvent;
import com.melnetec.sxttpjc.event.NewUserFlagEvent;
import com.melnetec.sxttpjc.event.ScanFinishedEvent;
import com.melnetec.sxttpjc.scanner.DeviceCache;
import com.melnetec.sxttpjc.scanner.DeviceScanner;
import com.melnetec.sxttpjc.scanner.MacUtils;
import com.melnetec.sxttpjc.fragment.dialog.NewUserDialogFragment;
import com.melnetec.sxttpjc.fragment.dialog.NoWifiHintDialogFragment;
import com.melnetec.sxttpjc.fragment.dialog.PolicyDialogFragment;
import com.melnetec.sxttpjc.http.ApiCallback;
import com.melnetec.sxttpjc.http.ApiManager;
import com.melnetec.sxttpjc.http.ApiResponse;
import com.melnetec.sxttpjc.http.request.CreateCheckLogBody;
import com.melnetec.sxttpjc.util.Logger;
import com.melnetec.sxttpjc.util.FileUtils;
import com.melnetec.sxttpjc.util.ToastUtils;
import com.melnetec.sxttpjc.util.UserSession;
import com.melnetec.sxttpjc.util.NetworkUtils;
import com.melnetec.sxttpjc.util.StatisticsUtils;
import com.melnetec.sxttpjc.util.AppState;
import com.melnetec.sxttpjc.util.ScreenUtils;
import com.melnetec.sxttpjc.util.EventTracker;
import com.melnetec.sxttpjc.util.ApkDownloader;
import com.melnetec.sxttpjc.util.JsonUtils;
import com.melnetec.sxttpjc.util.IntentUtils;
import com.melnetec.sxttpjc.util.WifiUtils;
import com.melnetec.sxttpjc.util.PermissionUtils;
import com.melnetec.sxttpjc.util.PrefUtils;
import com.melnetec.sxttpjc.util.ImageLoader;
import com.melnetec.sxttpjc.model.ActConfig;
import com.melnetec.sxttpjc.model.FakeScanConfig;
import com.melnetec.sxttpjc.model.MacDataItem;
import com.melnetec.sxttpjc.model.VersionItem;
import com.melnetec.sxttpjc.networktools.subnet.DeviceItem;
import com.melnetec.sxttpjc.ui.BuyVipActivity;
import com.melnetec.sxttpjc.ui.CheckResultActivity;
import com.melnetec.sxttpjc.ui.MainActivity;
import com.melnetec.sxttpjc.ui.widget.SmoothScrollLayout;
import com.yimo.zksxttptc.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 首页fragment */
public class HomeFragment extends BaseFragment {

  /**
   * View references filled by initView from fragment_home; later methods read them without null
   * checks.
   */
  TextView mTvTitle;
  ImageView mIvScanCamera;
  TextView mTvCheckProgress;
  ProgressBar mProgressBar;
  ImageView mIvScanBackground;
  TextView mTvCheckResult;
  TextView mTvCheckResult2;
  TextView mTvLookResult;
  TextView mTvRemainingTime;
  ViewGroup mFrameNewUser;
  TextView mTvCheck;
  ImageView mIvScanCheck;
  LottieAnimationView mLottieAnimationView;
  SmoothScrollLayout mSmoothScrollLayout;
  /**
   * Held so startAlphaAnimation and onDestroy can cancel the running fade.
   */
  private ObjectAnimator alphaAnimator;
  /**
   * Started per scan, cancelled by message 819 and by onDestroy.
   */
  private ObjectAnimator rotateAnimator;
  /**
   * Replaced by initDeviceScanner on creation and on each Wi-Fi check; its devices list is the
   * shared work list for both passes, and mockScanDevices clears and refills it.
   */
  private DeviceScanner deviceScanner;
  /**
   * -1 means no pass is running: message 273 starts a pass only at -1, and both runnables stop on
   * a negative index. During a pass it is the index of the next device, and updateScanUi treats it
   * as the count of devices handled.
   */
  private int currentIndex = -1;//扫描mac地址的下标
    /**
     * 可疑设备的个数
     */
    private int suspiciousCount = 0;
    /**
     * Percentage shown while scanning; message 1 keeps it at or below 98, and only onScanFinished
     * sets the bar to 100.
     */
    private int progress = 0;
  /**
   * This device's address, read from Wi-Fi in httpScanRunnable or from the mobile interface in
   * onCheckClick; the entry whose ip equals it gets a fresh MacDataItem instead of counting as
   * suspicious.
   */
  private String selfIp = "";
  /**
   * True while the generated pass runs; it selects delayedScanRunnable in message 273, the
   * device-scaled steps in message 1, and makes message 819 call onScanFinished.
   */
  private boolean manualCheck = false;
  private Random random = new Random();
  /**
   * Reset by resetScanState and read only for the elapsed-time log in onScanFinished.
   */
  private long startTime = System.currentTimeMillis();
  //本地模拟扫描的耗时
  private long scanDuration = 4000;
  /*** 倒计时****/
  private CountDownTimer countDownTimer = null;

  /**
   * Creates the fragment with an empty arguments bundle.
   */
  public static HomeFragment newInstance() {
    Bundle args = new Bundle();
    HomeFragment fragment = new HomeFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Main-looper handler carrying the scan protocol: 1 is a progress tick that reschedules itself,
   * 273 starts a pass, and 819 marks the scan finished. The runnables and the API callbacks below
   * all run on this looper, so their updates to currentIndex and suspiciousCount never interleave.
   */
  Handler handler =
      new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                  // Default tick: every 200 ms the bar gains 0 to 7 percent.
                  long delay = 200l;
                    int addProgress = random.nextInt(8);
                  // In the generated pass the step and delay scale with the device count. With 10
                  // devices the bound is 75 / 0.5 / 10 = 15, giving 0 to 14 percent per tick, and
                  // with scanDuration 4000 each delay is up to 400 ms.
                  if (manualCheck) {
                    //本次扫描设备的个数进度占比 75%
                      addProgress = random.nextInt((int) (75 / 0.5f / deviceScanner.devices.size()));
                    delay = (long) (random.nextFloat() * scanDuration / deviceScanner.devices.size());
                  }
                  progress = progress + addProgress;
                    // Near the end small random nudges are added (0–1 from 93, 0–3 from 75), and
                    // the value is capped at 98. For example 96 plus 5 gives 101, which becomes
                    // 98, so the bar stops short of 100 until the scan finishes.
                    if (progress >= 93) {
                        progress = progress + new Random().nextInt(2);
                    } else if (progress >= 75) {
                        progress = progress + new Random().nextInt(4);
                    }
                    if (progress > 98) {
                        progress = 98;
                    }
                  updateScanUi();
                  // Reschedules itself without end; only message 819 or onDestroy removes the
                  // pending ticks.
                  sendEmptyMessageDelayed(1, delay);
                  break;
                }
              case 273:
                  // A second 273 during an active pass is ignored; resetScanState sets -1 again
                  // before the next scan.
                  if (currentIndex == -1) {
                      currentIndex = 0;
                      if (manualCheck) {
                          post(delayedScanRunnable);
                      } else {
                          post(httpScanRunnable);
                      }
                      // Starts the progress ticks alongside the pass.
                      handler.sendEmptyMessage(1);
                  }
                  break;
              case 819:
                // This label text is also the signal httpScanRunnable polls for before it ends the
                // Wi-Fi pass.
                mTvCheckProgress.setText("上次检测结果");
                // Restoring alpha 1 re-enables onCheckClick and startMockScan.
                mTvCheck.animate().alpha(1).start();
                startAlphaAnimation();
                cancelRotateAnimation();
                if (handler.hasMessages(1)) {
                  handler.removeMessages(1);
                }
                // Only the generated pass finishes here; the Wi-Fi pass finishes from
                // httpScanRunnable once it sees the label set above.
                if (manualCheck) {
                  onScanFinished();
                }

                break;
              default:
                break;
            }
        }
      };

  @Override
  public int getContentViewResId() {
    return R.layout.fragment_home;
  }

  @Override
  protected void initView(View view) {
    mTvTitle = view.findViewById(R.id.tv_title);
    mIvScanCamera = view.findViewById(R.id.iv_scan_camera);
    mTvCheckProgress = view.findViewById(R.id.tv_check_progress);
    mProgressBar = view.findViewById(R.id.progress_bar);
    mIvScanBackground = view.findViewById(R.id.iv_scan_background);
    mTvCheckResult = view.findViewById(R.id.tv_check_result);
    mTvCheckResult2 = view.findViewById(R.id.tv_check_result2);
    mTvLookResult = view.findViewById(R.id.tv_look_result);
    mTvRemainingTime = view.findViewById(R.id.tv_remaining_time);
    mFrameNewUser = view.findViewById(R.id.frame_new_user);
    mTvCheck = view.findViewById(R.id.tv_check);
    mIvScanCheck = view.findViewById(R.id.iv_scan_check);
    mLottieAnimationView = view.findViewById(R.id.lottie_view);
    mSmoothScrollLayout = view.findViewById(R.id.smooth_scroll_layout);
    mTvCheck.setOnClickListener(v -> onCheckClick());
    mFrameNewUser.setOnClickListener(v -> onNewUserFlagClick());
    mTvLookResult.setOnClickListener(v -> onLookResultClick());
    view.findViewById(R.id.tv_menu).setOnClickListener(v -> onHomeMenuClick());
    view.findViewById(R.id.tv_vip).setOnClickListener(v -> onVipClick());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initNewUserState();
    initDeviceScanner();
      // The policy flag decides startup: without it, the policy dialog appears after 100 ms; with
      // it, the version check runs at once. A later agreement reaches checkVersion through
      // onAgreePolicyEvent.
      Logger.logInfo("" + (!PrefUtils.getBoolean(mActivity, "pref_policy_flag")));
      if (!PrefUtils.getBoolean(mActivity, "pref_policy_flag")) {
          new Handler().postDelayed(() -> showPolicyDialog(), 100);
      } else {
          checkVersion();
      }
    // Seeds the scroll layout with an eight-entry list, then hides it.
    List<String> list = new ArrayList<>();
    list.add("");
    list.add("");
    list.add("");
    list.add("");
    list.add("");
    list.add("");
    list.add("");
    list.add("");
      mSmoothScrollLayout.setData(list);
      mSmoothScrollLayout.setVisibility(View.INVISIBLE);
      mIvScanCamera.setVisibility(View.GONE);
      mIvScanCheck.setVisibility(View.VISIBLE);
      // Plays the wifi.json Lottie asset in an endless loop, with its images taken from the images
      // assets folder.
      mLottieAnimationView.setAnimation("wifi.json");
      mLottieAnimationView.setImageAssetsFolder("images");
      mLottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
      mLottieAnimationView.playAnimation();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
      //处理圆环大小屏幕适配问题
      ViewGroup.LayoutParams layoutParams = mLottieAnimationView.getLayoutParams();
      int screenHeight = ScreenUtils.getScreenHeight(mActivity);
      // The ring is square: the full screen width, or 90% of it when the screen is taller than
      // 1920 px. For example 1080 x 2340 gives 972 x 972.
      layoutParams.height =
              layoutParams.width = ScreenUtils.getScreenWidth(mActivity) * (screenHeight > 1920 ? 90 : 100) / 100;
      mLottieAnimationView.setLayoutParams(layoutParams);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAgreePolicyEvent(AgreePolicyEvent event) {
    // Delivered on the main thread; it continues the startup flow that showPolicyDialog paused.
    checkVersion();
  }

  @Subscribe
  public void onBuyVipSuccessEvent(BuyVipSuccessEvent event) {
      // A plain @Subscribe delivers on the posting thread; the 400 ms postDelayed moves the UI
      // work onto the main looper. Code 1 restores the hint texts and starts a check as if the
      // button were tapped.
      if (event != null && 1 == event.code) {
      // 主动触发检测
          handler.postDelayed(() -> {
              mTvCheckResult.setText(getString(R.string.home_scan_hint_text));
              mTvCheckResult2.setText(getString(R.string.home_scan_hint_text2));
              mTvCheckResult2.setVisibility(View.VISIBLE);
              mTvLookResult.setVisibility(View.GONE);
              onCheckClick();
          }, 400);
    }
  }

  @Subscribe
  public void onCheckAgainEvent(CheckAgainEvent event) {
      // Asks MainActivity to go home, then clicks the check button after 1 s, which goes through
      // the same alpha busy check as a user tap.
      if (mActivity instanceof MainActivity) {
          ((MainActivity) mActivity).goToHome();
      }
      handler.postDelayed(() -> mTvCheck.performClick(), 1000);
  }


  /**
   * Entry point for a user check. With Wi-Fi disabled, only a toast is shown. With a Wi-Fi
   * connection, it rebuilds the scanner and runs the scan on a background thread. Without one, it
   * reads the mobile IP and shows the no-Wi-Fi dialog to VIP users or starts the generated pass
   * for others. manualCheck is cleared first, so only startMockScan sets it.
   */
  public void onCheckClick() {
      if (WifiUtils.isWifiEnabled()) {
          StatisticsUtils.logClick("home_check_click", mActivity);
          manualCheck = false;
          if (NetworkUtils.isWifiConnected()) {
              Logger.logInfo("mTvCheck.getAlpha() = " + mTvCheck.getAlpha());
              // Alpha 1 means no scan is running: startScanAnimation fades the button out and
              // message 819 fades it back, so taps made mid-scan or mid-fade do nothing.
              if (mTvCheck.getAlpha() == 1) {
                  initDeviceScanner();
                  resetScanState();
                  startScanThread();
                  EventTracker.ClickEvents.clickCheckStart(mActivity);
              }
      } else {
              selfIp = WifiUtils.getMobileIp(true);
              Logger.logInfo("mobileIp.mSelfIp = " + selfIp);
              if (UserSession.isVip()) {
              showNoWifiDialog();
          } else {
              startMockScan();
          }
      }
      } else {
          ToastUtils.showToast("");
      }
  }

  private void initNewUserState() {
    // Shows the new-user banner and starts its countdown only when AppState reports the
    // limited-time offer.
    boolean newUserLimitedTime = AppState.getInstance().isNewUserLimitedTime();
    if (newUserLimitedTime) {
      mFrameNewUser.setVisibility(View.VISIBLE);
      startNewUserCountDown();
    }
  }

  @Subscribe
  public void onNewUserFlagEvent(NewUserFlagEvent event) {
    if (event != null) {
      // Visibility follows the event, but the countdown restarts in both cases.
      mFrameNewUser.setVisibility(event.visible ? View.VISIBLE : View.GONE);
      startNewUserCountDown();
    }
  }

  @Subscribe
  public void onGetVipDataSuccessEvent(GetVipDataSuccessEvent event) {
    // Hides the new-user banner once VIP data arrives for a VIP user.
    if (UserSession.isVip()) {
      mFrameNewUser.setVisibility(View.GONE);
    }
  }

  public void onNewUserFlagClick() {
    EventTracker.ClickEvents.clickCountdown(mActivity);
    NewUserDialogFragment.show(mActivity);
  }

  public void onHomeMenuClick() {
    // Acts only when hosted by MainActivity, which opens the menu.
    if (mActivity instanceof MainActivity) {
      StatisticsUtils.logClick("home_menu_click", mActivity);
      EventTracker.ClickEvents.clickHomeMenu(mActivity);
      ((MainActivity) mActivity).openMenu();
    }
  }

  public void onVipClick() {
    EventTracker.ClickEvents.clickHomeVip(mActivity);
    StatisticsUtils.logClick("home_vip_click", mActivity);
    BuyVipActivity.start(mActivity);
  }

  public void onLookResultClick() {
    CheckResultActivity.start(mActivity);
  }

    /**
     * invoke by network request
     */
    private Runnable httpScanRunnable = new Runnable() {

        // Walks the scanned devices one per run. A valid MAC is looked up through getMacData, and
        // the next run is posted from the callback; an invalid MAC is cleared and skipped at once.
        // Each step posts the next, so at most one lookup is in flight. After the last device it
        // reposts itself until message 819 has set the result label, then stores the list as JSON
        // under pref_mac_info and finishes.
        @Override
        public void run() {
            // Read on every run, so the self-entry comparison uses the current Wi-Fi address.
            selfIp = NetworkUtils.getWifiIp(mActivity);
            // Stops once resetScanState has marked no pass as active.
            if (currentIndex < 0) {
                return;
            }
            if (currentIndex < deviceScanner.devices.size()) {
                String mac = deviceScanner.devices.get(currentIndex).mac;
                if (MacUtils.isValidMac(mac)) {
                    ApiManager.getInstance().getMacData(mac)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ApiCallback<ApiResponse<MacDataItem>>() {

                                @Override
                                public void onFailure(ApiError error) {
                                    // The walk continues only on errors that carry a message. The
                                    // post only queues on the main looper, so the increment below
                                    // lands before the next run reads currentIndex.
                                    if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                                        handler.post(httpScanRunnable);
                                        currentIndex = currentIndex + 1;
                                    }
                                }

                                @Override
                                public void onSuccess(ApiResponse<MacDataItem> response) {
                                    // Guards the index in case the list has shrunk since the
                                    // request was made.
                                    if (deviceScanner.devices.size() > currentIndex) {
                                        MacDataItem dataItem = response.data;
                                        //给自身ip配置mac地址
                                        if (selfIp.equals(deviceScanner.devices.get(currentIndex).ip)) {
                                            dataItem = new MacDataItem();
                                            dataItem.company = "";
                                        } else {
                                            if (dataItem == null) {
                                                suspiciousCount = suspiciousCount + 1;
                                            }
                                        }
                                        deviceScanner.devices.get(currentIndex).mMacDataItem = dataItem;
                                        currentIndex = currentIndex + 1;
                                        handler.post(httpScanRunnable);
                                    }
                                }
                            });
                } else {
                    // A device without a valid MAC keeps its entry with mac cleared and is not
                    // counted as suspicious. It still advances currentIndex, so updateScanUi
                    // reports it among the excluded.
                    deviceScanner.devices.get(currentIndex).mac = null;
                    Logger.logInfo("没有mac地址的设备ip = " + deviceScanner.devices.get(currentIndex).ip);
                    currentIndex = currentIndex + 1;
                    handler.post(httpScanRunnable);
                }
            } else {
                // Polls on the main looper; each repost lets queued work, including message 819,
                // run first.
                if (mTvCheckProgress.getText().equals("上次检测结果")) {
                    // Before saving, every entry with this device's IP gets a fresh MacDataItem,
                    // matching what onSuccess does during the walk.
                    for (DeviceItem item : deviceScanner.devices) {
                        if (selfIp.equals(item.ip)) {
                            MacDataItem dataItem = new MacDataItem();
                            dataItem.company = "";
                            item.mMacDataItem = dataItem;
                        }
                    }
                    String json = JsonUtils.toJson(deviceScanner.devices);
                    PrefUtils.putString("pref_mac_info", json);
                    onScanFinished();
                } else {
                    handler.post(httpScanRunnable);
                }

            }
        }
    };
  /** 延时扫描 */
    private Runnable delayedScanRunnable =
            new Runnable() {

                // Generated-pass walk, one device per run, with a random delay of up to twice
                // scanDuration divided by the device count; 4000 ms and 10 devices give 0–800 ms
                // per step. Devices with a valid MAC and no MacDataItem count as suspicious; the
                // others only advance the index. At the end it stores the list under pref_mac_info
                // and sends 819.
                @Override
                public void run() {
                    if (currentIndex < 0) {
                        return;
                    }
                    long delayMillis =
                            (long) (random.nextFloat() * scanDuration * 2 / deviceScanner.devices.size());
                    if (currentIndex < deviceScanner.devices.size()) {
                        String mac = deviceScanner.devices.get(currentIndex).mac;
                        if (MacUtils.isValidMac(mac)) {
                            if (deviceScanner.devices.size() > currentIndex) {
                                if (deviceScanner.devices.get(currentIndex).mMacDataItem == null) {
                                    suspiciousCount = suspiciousCount + 1;
                                }
                                currentIndex = currentIndex + 1;
                                handler.postDelayed(this::run, delayMillis);
                            }
                        } else {
                            currentIndex = currentIndex + 1;
                            handler.postDelayed(this::run, delayMillis);
                        }
                    } else {
                        String macInfo = JsonUtils.toJson(deviceScanner.devices);
                        PrefUtils.putString("pref_mac_info", macInfo);
                        // The hasMessages check keeps a second 819 from being queued while one is
                        // pending.
                        if (!handler.hasMessages(819)) {
                            handler.sendEmptyMessage(819);
                        }
                    }
                }
            };

  private void startScanThread() {
      // Runs DeviceScanner.scan on a new thread, leaving the main looper free for the handler
      // traffic. Results come back through DeviceScanCallback, and an IllegalAccessError from the
      // scan is ignored.
      new Thread(
              () -> {
                  try {
                      deviceScanner.scan(new DeviceScanCallback(this));
                  } catch (IllegalAccessError e) {
                  }
              })
              .start();
  }

  private void startNewUserCountDown() {
    // The remaining time is measured from the begin timestamp stored in preferences. A 600000 ms
    // countdown begun 120000 ms ago runs for 480000 ms, while a begin time older than the whole
    // countdown starts a full countdown again.
    final long countdownMillis = AppState.getInstance().getNewUserCountdownMillis();
    long countDownBeginTime =
        Long.parseLong(PrefUtils.getString("pref_new_user_limited_time_begin", "0"));
    long duration = System.currentTimeMillis() - countDownBeginTime;
    long time = countdownMillis;
    if (duration < countdownMillis) {
      time = countdownMillis - duration;
    }
    countDownTimer =
        new CountDownTimer(time, 1000 / 60) {
          @Override
          public void onTick(long millisUntilFinished) {
            // Splits the remaining time into minutes, seconds and hundredths: 83456 ms gives
            // minute 1, second 23 and hundredths 45, shown as 01:23:45, with a fixed 0 before the
            // minute.
            int minute = (int) (millisUntilFinished / 60000);
            int second = (int) ((millisUntilFinished - (minute * 60000L)) / 1000);
            String secondText = second < 10 ? "0" + second : second + "";

            int millis = (int) ((millisUntilFinished - (minute * 60000L) - (second * 1000)) / 10);
            String millisText = millis < 10 ? "0" + millis : millis + "";
            mTvRemainingTime.setText("0" + minute + ":" + secondText + ":" + millisText);
          }

          @Override
          public void onFinish() {
            // The banner hides when the countdown runs out.
            mFrameNewUser.setVisibility(View.GONE);
          }
        };
    countDownTimer.start();
  }

  private void onScanFinished() {
      // runOnUiThread runs at once when already on the main thread. The App flags tell other
      // screens that a scan finished and its result is not yet uploaded. If MainActivity is the
      // top activity, the result screen opens; otherwise the look-result link stays visible and
      // the result is uploaded.
      Logger.logInfo("扫描耗时时间 = " + (System.currentTimeMillis() - startTime));
      mActivity.runOnUiThread(() -> {
          updateScanUi();
          App.getInstance().resultUploaded = false;
          App.getInstance().scanFinished = true;
          mTvLookResult.setVisibility(View.VISIBLE);
          mTvCheckProgress.setVisibility(View.GONE);
          mProgressBar.setVisibility(View.INVISIBLE);
          mSmoothScrollLayout.setVisibility(View.INVISIBLE);
          mProgressBar.setProgress(100);
          EventBus.getDefault().post(new ScanFinishedEvent());
          if (mActivity instanceof MainActivity) {
              BaseActivity topActivity = App.getInstance().getTopActivity();
              if (topActivity != null && topActivity instanceof MainActivity) {
                  CheckResultActivity.start(mActivity);
      } else {
                  mTvLookResult.setVisibility(View.VISIBLE);
                  uploadScanResult();
      }
    }
  });
  }

  /** 上传扫描结果 */
  private void uploadScanResult() {
    // resultUploaded allows one successful upload per finished scan: onScanFinished clears it and
    // onSuccess sets it, while a failure only logs and leaves it false. The call is composed with
    // the activity's bindRxLifecycle.
    if (!App.getInstance().resultUploaded) {
      CreateCheckLogBody request = CreateCheckLogBody.create();
      ApiManager.getInstance()
              .uploadScanResult(request)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .compose(mActivity.bindRxLifecycle())
              .subscribe(
                      new ApiCallback<ApiResponse<Boolean>>() {

                        @Override
                        public void onFailure(ApiError error) {
                          if (error != null) {
                            Logger.logInfo("" + error.getMessage());
                          }
                        }

                        @Override
                        public void onSuccess(ApiResponse<Boolean> response) {
                          Logger.logInfo("" + JsonUtils.toJson(response));
                          App.getInstance().resultUploaded = true;
                        }
                      });
    }
  }

    private void initDeviceScanner() {
        // Builds a new scanner for the current Wi-Fi IP with a 3500 timeout and 64 threads, so
        // each Wi-Fi check uses a new scanner object; the DeviceCache size is only logged.
        deviceScanner = DeviceScanner.create(NetworkUtils.getWifiIp(mActivity));
        deviceScanner.setTimeout(3500);
        deviceScanner.setThreadCount(64);
        int size = DeviceCache.getAll().size();
        Logger.logInfo("之前缓存的个数 = " + size);
    }

  private void resetScanState() {
    // Prepares a pass: the counters drop to zero and currentIndex to -1, so message 273 accepts
    // the next start; then it draws the 0% state and starts the busy animations.
    startTime = System.currentTimeMillis();
    mSmoothScrollLayout.setVisibility(View.INVISIBLE);
    progress = 0;
    suspiciousCount = 0;
    currentIndex = -1;
    updateScanUi();
    startScanAnimation();
  }

  private void startScanAnimation() {
      // Fading the check button to alpha 0 blocks further check taps until message 819. The scroll
      // layout receives the IPs currently in the device list but stays invisible.
      mTvCheck.animate().alpha(0).start();
      startRotateAnimation();
      List<String> list = new ArrayList<>();
      for (int i = 0; i < deviceScanner.devices.size(); i++) {
          list.add(deviceScanner.devices.get(i).ip);
      }
      mTvLookResult.setVisibility(View.GONE);
      mTvCheckProgress.setVisibility(View.VISIBLE);
      mProgressBar.setVisibility(View.VISIBLE);
      mProgressBar.setProgress(0);
      mSmoothScrollLayout.setData(list);
      mSmoothScrollLayout.setVisibility(View.INVISIBLE);
  }
    private void updateScanUi() {
        // Draws the progress and the line "N 台可疑设备，排除 M". The suspicious count uses color_redA and
        // the excluded count color_06c9ff, both at 1.3x size.
        mTvCheckProgress.setText(progress + "%");
        mProgressBar.setProgress(progress);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("");
        spannableStringBuilder.append("" + suspiciousCount);
        spannableStringBuilder.append(" 台可疑设备，排除 ");
        // Excluded is the number of devices handled minus the suspicious ones, floored at 0 so the
        // -1 index before a pass shows 0. For example currentIndex 12 with 3 suspicious gives 9.
        int excludedCount = currentIndex - suspiciousCount;
        if (excludedCount < 0) {
            excludedCount = 0;
        }
        // Single-digit counts get a leading space, so 9 becomes " 9" and the width stays steady.
        String excludedText = excludedCount < 10 ? " " + excludedCount : "" + excludedCount;
        spannableStringBuilder.append(excludedText);
        spannableStringBuilder.append("");
        int countEnd = ("" + suspiciousCount).length();
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.color_redA)),
                0,
                countEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(
                new RelativeSizeSpan(1.3f), 0, countEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Span offsets come from the count plus the fixed label: for count 3 the label ends at 11,
        // so the excluded span covers 11 to 13.
        String textNumber = ("" + suspiciousCount) + " 台可疑设备，排除 ";
        int excludedStart = textNumber.length();
        int excludedEnd = excludedStart + excludedText.length();
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.color_06c9ff)),
                excludedStart,
                excludedEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.3f), excludedStart, excludedEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mTvCheckResult.setText(spannableStringBuilder);
          mTvCheckResult2.setVisibility(View.GONE);
    }
  private void mockScanDevices() {
    // Builds the generated device list from FakeScanConfig: a scan duration and three group sizes,
    // each drawn between its configured min and max, then starts the pass.
    FakeScanConfig fakeScanConfig = AppState.getInstance().getFakeScanConfig();
    if (TextUtils.isEmpty(selfIp)) {
      selfIp = "";
    }
    deviceScanner.devices.clear();
    // scanProgress 5 gives 4000 ms; any value of 2 or less gives 1000 ms.
    scanDuration = Math.max(fakeScanConfig.scanProgress - 1, 1) * 1000;
    // With min 2 and max 5, a draw of 0 or 1 is raised to 2, so the size lies in 2..5.
    int normal = Math.max(fakeScanConfig.securityMinNum, random.nextInt(fakeScanConfig.securityMaxNum + 1));
    int unknown = Math.max(fakeScanConfig.unknownMinNum, random.nextInt(fakeScanConfig.unknownMaxNum + 1));
    int suspicious = Math.max(fakeScanConfig.suspiciousMinNum, random.nextInt(fakeScanConfig.suspiciousMaxNum + 1));
      Logger.logInfo("normal.count = " + normal + " unknown.count = " + unknown + " suspicious.count = " + suspicious + " mFakeScanTime = " + scanDuration);
        // Starting at -1 makes this group hold normal + 1 entries; the extra first one takes this
        // device's IP.
        for (int i = -1; i < normal; i++) {
            DeviceItem deviceItem = new DeviceItem();
            deviceItem.mac = "";
            deviceItem.mMacDataItem = MacDataItem.create();
            deviceItem.hostname = selfIp + i;
            deviceItem.ip = generateIp(0);
            if (i < 0) {
                deviceItem.ip = selfIp;
                deviceItem.mMacDataItem.company = "";
            }
            deviceScanner.devices.add(deviceItem);
        }
        // Unknown entries have neither a MAC nor a MacDataItem.
        for (int i = 0; i < unknown; i++) {
            DeviceItem deviceItem = new DeviceItem();
            deviceItem.mac = null;
            deviceItem.mMacDataItem = null;
            deviceItem.hostname = selfIp + i;
            deviceItem.ip = generateIp(1);
            deviceScanner.devices.add(deviceItem);
        }
        // Suspicious entries have no MacDataItem.
        for (int i = 0; i < suspicious; i++) {
            DeviceItem deviceItem = new DeviceItem();
            deviceItem.mac = "";
            deviceItem.mMacDataItem = null;
            deviceItem.hostname = selfIp + i;
            deviceItem.ip = generateIp(2);
            deviceScanner.devices.add(deviceItem);
        }
        Logger.logInfo("mock.data.size = " + deviceScanner.devices.size());
        // Starts the pass after 150 ms through message 273, which runs delayedScanRunnable because
        // manualCheck is set.
        if (!handler.hasMessages(273)) {
            handler.sendEmptyMessageDelayed(273, 150);
        }
    }

    private String generateIp(int type) {
        String res = selfIp;
        if (!TextUtils.isEmpty(res) && selfIp.contains(".")) {
            String[] array = selfIp.split("\\.");
            if (array.length == 4) {
                res = array[0] + "." + array[1] + "." + array[2] + ".";
                if (type == 0) {
                    res += random.nextInt(100);
                } else if (1 == type) {
                    res += random.nextInt(100) + 100;
                } else if (2 == type) {
                    res += random.nextInt(55) + 200;
                }
            }
        }
        return res;
    }

  private void showNoWifiDialog() {
    // The tag lookup keeps a second no-Wi-Fi dialog from stacking.
    if (mActivity.getSupportFragmentManager().findFragmentByTag("NoWifiHintDialogFragment") == null) {
      NoWifiHintDialogFragment.newInstance().show(mActivity.getSupportFragmentManager(),
              "NoWifiHintDialogFragment");
    }
  }

  private void startMockScan() {
    // Sets manualCheck before the alpha busy check; when idle it resets the state, and then
    // mockScanDevices sends 273.
    manualCheck = true;
    if (mTvCheck.getAlpha() == 1) {
      resetScanState();
      EventTracker.ClickEvents.clickCheckStart(mActivity);
      mockScanDevices();
    }
  }

  private void showPolicyDialog() {
    // The policy dialog shows only when isDebugEnabled; otherwise the version check runs directly.
    if (AppState.getInstance().isDebugEnabled()) {
      if (mActivity.getSupportFragmentManager().findFragmentByTag("PolicyDialogFragment") == null) {
        PolicyDialogFragment.newInstance().show(mActivity.getSupportFragmentManager(), "PolicyDialogFragment");
      }
    } else {
        checkVersion();
    }
  }

  private void startRotateAnimation() {
    // One linear turn every 3 s, repeating until cancelRotateAnimation.
    rotateAnimator = ObjectAnimator.ofFloat(mIvScanCheck, "rotation", 0, 360);
    rotateAnimator.setDuration(3000);
    rotateAnimator.setInterpolator(new LinearInterpolator());
    rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
    rotateAnimator.start();
  }

  private void cancelRotateAnimation() {
    if (rotateAnimator != null) {
      rotateAnimator.cancel();
    }
  }

  private void cancelAlphaAnimation() {
    if (alphaAnimator != null) {
      alphaAnimator.cancel();
    }
  }

  private void startAlphaAnimation() {
    // Cancels the previous fade first, so one animator drives mIvScanCamera, fading 1 to 0 to 1
    // every 3 s.
    cancelAlphaAnimation();
    alphaAnimator = ObjectAnimator.ofFloat(mIvScanCamera, "alpha", 1, 0, 1);
    alphaAnimator.setDuration(3000);
    alphaAnimator.setInterpolator(new LinearInterpolator());
    alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
    alphaAnimator.start();
  }

  @Override
  public void onEventMainThread(int eventType) {
      super.onEventMainThread(eventType);
  }

  private void checkVersion() {
    // Fetches version info on the io scheduler and handles it on the main thread, bound to the
    // activity lifecycle. An enabled version with a package URL opens the update dialog; otherwise
    // the promo dialog is tried. Failures are ignored, so neither dialog shows.
    ApiManager.getInstance()
            .getVersion("ANDROID", "1.0.0")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(mActivity.bindRxLifecycle())
            .subscribe(
                    new ApiCallback<ApiResponse<VersionItem>>() {

            @Override
            public void onFailure(ApiError error) {}

            @Override
            public void onSuccess(ApiResponse<VersionItem> response) {
              VersionItem versionItem = response.data;
                    if (versionItem == null || !versionItem.isEnabled || TextUtils.isEmpty(versionItem.androidPackageUrl)) {
                        showActConfigDialog(mActivity);
              } else {
                showVersionDialog(mActivity, versionItem);
              }
            }
          });
  }

  @Override
  public void onDestroy() {
    // Stops the timer and animators and drops every pending handler message and runnable, ending
    // any scan pass, progress ticks and delayed clicks after destruction.
    super.onDestroy();
      if (countDownTimer != null) {
        countDownTimer.cancel();
        countDownTimer = null;
    }
    cancelRotateAnimation();
    cancelAlphaAnimation();

    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
  }

  @Override
  protected void reloadData() {
    super.reloadData();
  }

  public static String getMacAddress(String interfaceName) {
    // Finds the named interface case-insensitively, formats and appends each address byte, and
    // drops the final character. Returns null when no interface matches, the interface has no
    // hardware address, or enumeration throws.
    try {
      List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (NetworkInterface intf : interfaces) {
        if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
        byte[] mac = intf.getHardwareAddress();
          if (mac == null) return null;
        StringBuilder buf = new StringBuilder();
        for (byte aMac : mac) buf.append(String.format("", aMac));
          if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
          return buf.toString();
      }
    } catch (Exception ex) {
    }
    return null;
  }

  private void showActConfigDialog(Activity activity) {
    // Shows the promo only when ActConfig exists, is valid and has a background picture. The
    // dialog is non-cancelable with a transparent window; both the button and the close icon
    // dismiss it, and the button opens BuyVipActivity only when link is "1".
    ActConfig actConfig = AppState.getInstance().getActConfig();
      if (actConfig == null || !actConfig.isValid() || TextUtils.isEmpty(actConfig.bgPic)) {
      return;
    }
    
    View view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_act_config, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setCancelable(false);
    builder.setView(view);
    AlertDialog dialog = builder.create();
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    ImageView ivBackground = view.findViewById(R.id.iv_background);
    String imageUrl = actConfig.bgPic;
    ImageLoader.getInstance().load(mActivity, imageUrl, ivBackground);
      View.OnClickListener onClickListener = v -> {
          dialog.dismiss();
          switch (v.getId()) {
              case R.id.tv_text:
                  if ("1".equals(actConfig.link)) {
                      BuyVipActivity.start(mActivity);
                  }
                  break;
          }
      };
    ImageView ivClose = view.findViewById(R.id.iv_dialog_close);
    TextView tvText = view.findViewById(R.id.tv_text);
    tvText.setText(actConfig.btnText);
    tvText.setVisibility(View.VISIBLE);
      // The button is hidden when btnText is empty, leaving only the close icon.
      if (TextUtils.isEmpty(actConfig.btnText)) {
        tvText.setVisibility(View.GONE);
    }
    tvText.setOnClickListener(onClickListener);
    ivClose.setOnClickListener(onClickListener);
    dialog.show();
  }
  public void showVersionDialog(final Activity activity, VersionItem versionItem) {
    // Non-cancelable update dialog: both buttons dismiss it, and the later button is hidden for
    // forced upgrades. Ok requests storage permission, and its callback downloads the package,
    // passing the computed title as the version name.
    if (versionItem != null) {
      final boolean isForcedUpgrade = versionItem.isForcedUpgrade;
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_new_version, null);
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setCancelable(false);
      builder.setView(view);
      AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = view.findViewById(R.id.tv_title);
      String version = versionItem.version;
        String content = !TextUtils.isEmpty(version) && !version.trim().startsWith("") && !version.trim().startsWith("") ? "" + version : version;
        tvTitle.setText(content);
        TextView textMessage = view.findViewById(R.id.tv_msg);
      String updateContent = versionItem.description;
        textMessage.setText(updateContent);
        Button btnOk = view.findViewById(R.id.btn_ok);
        final TextView tvLater = view.findViewById(R.id.tv_later);
      tvLater.setVisibility(View.VISIBLE);
      if (isForcedUpgrade) {
        tvLater.setVisibility(View.GONE);
      }
        View.OnClickListener onClickListener = v -> {
            alertDialog.dismiss();
            switch (v.getId()) {
                case R.id.btn_ok:
                    PermissionUtils.requestPermission(activity, PermissionUtils.STORAGE,
                            permission -> {
                                String downLoadUrl = versionItem.androidPackageUrl;
                                downloadApk(activity, downLoadUrl, content, isForcedUpgrade);
                            });
                    break;
            }
        };
      btnOk.setOnClickListener(onClickListener);
      tvLater.setOnClickListener(onClickListener);
      alertDialog.show();
    }
  }

  /** 下载apk */
  private void downloadApk(
      final Activity activity,
      final String downLoadUrl,
      String versionName,
      boolean isForcedUpgrade) {
    // Shows a progress dialog that is cancelable unless the upgrade is forced. ProgressManager
    // reports bytes for the URL to the bar, and the OkHttp callback saves the file and launches
    // the installer.
    Logger.logInfo("是否是强制升级 = " + isForcedUpgrade);
      View view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_update_apk_progress, null);
    final ProgressBar progressBar = view.findViewById(R.id.pb_progress);
    final TextView tvSize = view.findViewById(R.id.tv_size);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setCancelable(!isForcedUpgrade);
    builder.setView(view);
    final AlertDialog alertDialog = builder.create();
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    alertDialog.show();
      TextView tvTitle = view.findViewById(R.id.tv_title);
      String content = getString(R.string.app_name) + " " + versionName;
      tvTitle.setText(content);
    ProgressManager.getInstance()
        .addResponseListener(
            downLoadUrl,
            new ProgressListener() {
              @Override
              public void onProgress(ProgressInfo progressInfo) {
                if (!progressInfo.isFinish()) {
                    long currentBytes = progressInfo.getCurrentbytes();
                    long allBytes = progressInfo.getContentLength();
                    // For example 5242880 of 20971520 bytes gives 25.
                    int percent = (int) (100 * currentBytes / allBytes);
                    progressBar.setProgress(percent);
                    tvSize.setText(" " + FileUtils.formatSize(progressInfo.getCurrentbytes())
                                    + "/" + FileUtils.formatSize(allBytes) + " ");
                    Logger.logInfo("fileSize = " + allBytes + " currentBytes = " + currentBytes
                            + " allBytes = " + allBytes + " percent = " + percent);
                }
              }

              @Override
              public void onError(long id, Exception e) {
                  ToastUtils.showToast(e.getMessage());
              }
            });
    ApkDownloader.download(
        downLoadUrl,
        new okhttp3.Callback() {
          @Override
          public void onFailure(okhttp3.Call call, IOException e) {
              // OkHttp calls back off the main thread, so the dismiss and the toast hop to the UI
              // thread.
              activity.runOnUiThread(() -> {
                  alertDialog.dismiss();
                  ToastUtils.showToast(e.getMessage());
              });
          }

          @Override
          public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
              // A non-2xx response is closed and routed to onFailure with its status code.
              if (!response.isSuccessful()) {
                  response.close();
                  onFailure(call, new IOException("HTTP " + response.code()));
                  return;
              }
              File file;
              try {
                  // FileUtils saves the body under the download URL; an IOException takes the
                  // failure path.
                  file = FileUtils.saveFile(activity, response.body().byteStream(), downLoadUrl);
              } catch (IOException e) {
                  onFailure(call, e);
                  return;
              }
              if (file != null && file.exists()) {
                  alertDialog.dismiss();
                  // The install intent uses a FileProvider authority made of the package name plus
                  // ".fileprovider".
                  Intent intent = IntentUtils.getInstallIntent(
                          file, activity.getPackageName() + ".fileprovider");
                  if (intent != null) {
                      activity.startActivity(intent);
          }
        }
            }
        }
    );
  }
}
