/*
 * Splash screen that may show a sequence of ads before moving on to login selection. onCreate
 * requests the ad list only for a logged-in user for whom isDailyShown is false, and it arms a
 * one-second timer. adTimeoutTask, the shared Handler and the adsLoaded, adIndex and adCount
 * fields drive a loop: each timer tick shows the next ad and reschedules itself for that ad's
 * time, until none remain and goToLogin runs. A maintenance notice cancels the timer and blocks on
 * a dialog whose cancel finishes this activity.
 */
package com.talsaro.sporti.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tencent.bugly.crashreport.CrashReport;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.CancelableRequest;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.permission.PermissionRequestCode;
import com.talsaro.sport.health.base.permission.PermissionUtils;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.view.dialog.ConfirmDialog;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.AppHelper;
import com.talsaro.sporti.bean.AdList;
import com.talsaro.sporti.bundle.a.Notice;
import com.talsaro.sporti.bundle.a.NoticeFetcher;
import com.talsaro.sporti.widget.FullScreemVideoView;

import java.io.File;
import java.util.HashMap;

public class WelcomeActivity extends ActivitySportBase implements View.OnClickListener, NetCallbacks.NetCallback, RequestCallback {

    private static final String GET_ADS_URL = AppConfig.apiHost + "/ads/get_ads";
    private static final String REPORT_ADS_URL = AppConfig.apiHost + "/ads/report_ads";
    private ImageView welcomeBg;
    private ImageView closeButton;
    private TextView adsText;
    private FullScreemVideoView adVideo;
    private SimpleDraweeView adImage;

    /**
     * True only while ads remain to show; a non-empty response sets it, and it is cleared once
     * adIndex passes the last ad, so the next tick goes to login.
     */
    private boolean adsLoaded = false;

    private AdList adResponse;
    private AdList.AdEntry currentAd;
    private int adIndex = 0;
    private int adCount = 0;
    private HashMap<String, String> eventParams = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Shows the next ad while ads are pending, otherwise moves on to login
    private final Runnable adTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!adsLoaded) {
                goToLogin();
            } else {
                showAd();
            }

        }
    };

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, true, true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        welcomeBg = (ImageView) findViewById(R.id.welcome_bg);
        adImage = (SimpleDraweeView) findViewById(R.id.ads_image);
        adVideo = (FullScreemVideoView) findViewById(R.id.ads_video);
        closeButton = (ImageView) findViewById(R.id.imageView_close);
        adsText = (TextView) findViewById(R.id.textView_ads);
        closeButton.setOnClickListener(this);

        AppConfig.setBaseUrl(AppConfig.apiHost);

        // Picks one of two welcome images by distribution channel and uses it both as the
        // background and as the ad image's initial content.
        if (ApiClient.channel.equals("channel_xiaomi_abroad")) {
            welcomeBg.setImageResource(R.mipmap.ic_welcome_xiaomi);
            adImage.setImageResource(R.mipmap.ic_welcome_xiaomi);
        } else {
            welcomeBg.setImageResource(R.mipmap.ic_welcome_international);
            adImage.setImageResource(R.mipmap.ic_welcome_international);
        }
        // The ad request races the one-second timer below: a response that arrives after the first
        // tick finds the screen already gone to login.
        if (AccountHelper.getAccount().hasLogin() && !AppHelper.isDailyShown(this)) {
            requestAds(this);
        }
        scheduleSkip();
        adVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                welcomeBg.setVisibility(View.GONE);
            }
        });
        adVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
        SharedPreferences preferences = AppContext.getDefaultPreferences();
        long lastTime = preferences.getLong("app_launch_status", 0);
        long newTime = System.currentTimeMillis();
        // Runs only when isSameDay says the stored stamp and now differ, then stores a new stamp.
        // The cast binds before the division, so a delta of 90,500 ms reports 90; with no stored
        // launch time the default is now, giving about 0.
        if (!DateUtil.isSameDay(lastTime, newTime)) {
            long appLaunchTime = preferences.getLong("app_launch", System.currentTimeMillis());
            long delta = newTime - appLaunchTime;
            EventReporter.reportEvent(144, 1, (int) delta / 1000, null);
            preferences.edit().putLong("app_launch_status", System.currentTimeMillis()).apply();
        }


        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        CrashReport.setUserId(this, AccountHelper.getUidString());

        showNoticeDialog();
    }

    private void scheduleSkip() {
        // Removing first keeps a single pending tick, so calling this again restarts the
        // one-second wait instead of adding a second timer.
        handler.removeCallbacks(adTimeoutTask);
        handler.postDelayed(adTimeoutTask, 1000);
    }

    private void goToLogin() {
        // Cancels any pending tick so the timer cannot open the login screen a second time.
        handler.removeCallbacks(adTimeoutTask);
        ActivityBase.open(WelcomeActivity.this, LoginSelectActivity.class);
        finish();
    }


    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending tick from opening the login screen after the activity is gone.
        handler.removeCallbacks(adTimeoutTask);
    }

    private void requestAds(RequestCallback callback) {
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        CancelableRequest request = new CancelableRequest();
        request.request(GET_ADS_URL, paramMap, callback, new AdList());
    }

    @Override
    public <T extends JsonEntity> void onRequest(int code, String msg, T data, CancelAble request) {
        // A code of 0 with an empty list leaves adsLoaded false, so the pending tick goes to
        // login; any other code restarts the one-second wait, and that tick also finds no ads.
        if (code == 0) {
            adResponse = (AdList) data;
            if (adResponse.ads.size() > 0) {
                adsLoaded = true;
                adCount = adResponse.ads.size();
            }
        } else {
            adsLoaded = false;
            scheduleSkip();
        }
    }

    private void showAd() {
        // Called only from the timer while adsLoaded is true, so adIndex is still below adCount
        // here.
        currentAd = adResponse.ads.get(adIndex);

        // Only type 0 is displayed. For any other type the time is forced to 0 and the tick is
        // reposted with no delay, so it runs again at once and moves on to the next ad or to
        // login.
        if (currentAd.adsType == 0) {
            closeButton.setVisibility(View.VISIBLE);
            if (currentAd.flagShow == 1) {
                adsText.setVisibility(View.VISIBLE);
            } else {
                adsText.setVisibility(View.GONE);
            }
            playOrShowAd();
        } else {
            currentAd.time = 0;
            handler.removeCallbacks(adTimeoutTask);
            handler.postDelayed(adTimeoutTask, currentAd.time * 1000);
        }
        // Example: with two ads of time 5, the first shows at 1 s and the second at 6 s; adIndex
        // then reaches 2, adsLoaded turns false, and at 11 s the tick goes to login.
        adIndex++;
        if (adIndex >= adCount) {
            adsLoaded = false;
        }
    }

    @Override
    public void onNetFinished(ApiResult result) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView_close:
                goToLogin();
                // Disabling the button stops a second tap from running goToLogin again before the
                // screen closes.
                closeButton.setEnabled(false);
                break;
            case R.id.ads_image:
            case R.id.ads_video:
                eventParams.clear();
                eventParams.put("event_value2", String.valueOf(1));
                EventReporter.reportEvent(123, 3, 1, eventParams);
                // currentAd is set here because the click listeners are attached only once an ad
                // is displayed.
                AppHelper.openInBrowser(this, currentAd.url);
                // Both ad views are disabled so that one ad opens the browser at most once.
                adVideo.setEnabled(false);
                adImage.setEnabled(false);
                break;
        }
    }

    private void playOrShowAd() {
        // Material 0 is played as a local video; any other value is shown as an image from the pic
        // URI.
        if (currentAd.material == 0) {
            playAdVideo();
        } else {
            showAdImage();
        }
    }

    private void playAdVideo() {
        if (currentAd != null) {
            String videoPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // When the permission is not yet granted, no tick is scheduled and the flow waits in
            // onRequestPermissionsResult, which retries this method or goes to login.
            boolean granted = PermissionUtils.checkAndRequestPermission(this, videoPermission, PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeStorage));
            if (granted) {

                // The video must already be stored locally; if it is not, it is only queued for
                // download and this launch goes straight to login.
                if (new File(AppHelper.getAdVideoPath(currentAd.pic)).exists()) {
                    adVideo.setOnClickListener(this);
                    adVideo.setVideoPath(AppHelper.getAdVideoPath(currentAd.pic));
                    adVideo.requestFocus();
                    adVideo.start();
                    // Marking the ad shown feeds the isDailyShown check in onCreate, which decides
                    // whether ads are requested at all.
                    AppHelper.markDailyShown(this);
                    eventParams.clear();
                    eventParams.put("event_value2", String.valueOf(0));
                    EventReporter.reportEvent(123, 3, 0, eventParams);
                    handler.removeCallbacks(adTimeoutTask);
                    // The next tick fires after this ad's time in seconds and shows the following
                    // ad or leaves for login.
                    handler.postDelayed(adTimeoutTask, currentAd.time * 1000);
                } else {
                    AppHelper.downloadAdVideo(currentAd.pic);
                    goToLogin();
                }
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        // A single denial counts as a refusal; an empty result array leaves granted true, and
        // playback is retried.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            playAdVideo();
        } else {
            goToLogin();
        }
    }

    private void showAdImage() {
        adImage.setOnClickListener(this);
        adImage.setImageURI(currentAd.pic);
        adVideo.setVisibility(View.GONE);
        welcomeBg.setVisibility(View.GONE);
        AppHelper.markDailyShown(this);
        eventParams.clear();
        eventParams.put("event_value2", String.valueOf(0));
        EventReporter.reportEvent(123, 3, 0, eventParams);
        handler.removeCallbacks(adTimeoutTask);
        handler.postDelayed(adTimeoutTask, currentAd.time * 1000);
    }

    private void showNoticeDialog() {
        NoticeFetcher fetcher = new NoticeFetcher();
        fetcher.fetchMaintainNotice(new NoticeFetcher.NoticeCallback() {
            @Override
            public void onNoticeLoaded(Notice notice) {
                if (notice != null && notice.maintenance == 1) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(WelcomeActivity.this);

                    if (!isFinishing()) {
                        // Cancelling the tick keeps the splash from moving on while the
                        // maintenance dialog is up.
                        cancelAdTimeout();
                        confirmDialog.show();
                        // With both buttons hidden and outside taps ignored, only a cancel such as
                        // the back key dismisses the dialog, and that finishes this activity.
                        confirmDialog.hideLeftButton();
                        confirmDialog.hideRightButton();
                        confirmDialog.showTitle(notice.title);
                        confirmDialog.setMessage(notice.body);
                        confirmDialog.setCanceledOnTouchOutside(false);
                        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                exitOnCancel();
                            }
                        });
                    }
                }
            }
        });
    }

    private void exitOnCancel() {
        finish();
    }

    private void cancelAdTimeout() {
        handler.removeCallbacks(adTimeoutTask);
    }
}
