/*
 * Acts as the app's main screen: it hosts five tab views that swap into one container, and it
 * drives startup work, deep links and lifecycle forwarding. onCreate resumes any run in progress,
 * builds the tabs, starts the Talsaro SDK and the notify service, uploads the push token, checks
 * for updates, reports the launch, starts the ad SDKs and routes the launch deep link. selectTab
 * is the only place that changes the visible tab; it tracks currentTab, while pendingTab holds the
 * tab to return to after the mall tab opens its web screen. Login prompts, logout and the static
 * resultPending flag link deep links, the SDK's logout request and the back-button exit.
 */
package com.talsaro.sporti.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.umeng.commonsdk.UMConfigure;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.AndroidUtil;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.utils.FileUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.account.FacebookLogin;
import com.talsaro.sport.health.base.account.GoogleLogin;
import com.talsaro.sport.health.base.geo.RunDbHelper;
import com.talsaro.sport.health.base.entity.run.HomeData;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.ReportRequests;
import com.talsaro.sport.health.base.permission.PermissionUtils;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.out.TalsaroSdk;
import com.talsaro.sport.health.view.dialog.ConfirmDialog;
import com.talsaro.sport.health.view.dialog.LeftRightClickListener;
import com.talsaro.sport.sport.run.inner.InnerRunActivity;
import com.talsaro.sport.sport.run.outer.RunningActivity;
import com.talsaro.sporti.R;
import com.talsaro.sporti.ads.AppLovinAdManager;
import com.talsaro.sporti.ads.IronSourceAdManager;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;
import com.talsaro.sporti.api.RewardNotifier;
import com.talsaro.sporti.bean.StatusLabel;
import com.talsaro.sporti.bundle.ActivitySheldonTest;
import com.talsaro.sporti.bundle.a.Notice;
import com.talsaro.sporti.bundle.a.NoticeFetcher;
import com.talsaro.sporti.bundle.jump.JumpIntentBuilder;
import com.talsaro.sporti.bundle.jump.PageJumper;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.dialog.HintLoginDialog;
import com.talsaro.sporti.dialog.VideoRewardDialog;
import com.talsaro.sporti.fitness.controller.TabScienceView;
import com.talsaro.sporti.health.view.HealthHomeActivity;
import com.talsaro.sporti.manager.AppUpdateHelper;
import com.talsaro.sporti.manager.CashStatusApi;
import com.talsaro.sporti.manager.InviteEntryManager;
import com.talsaro.sporti.manager.RewardDrawManager;
import com.talsaro.sporti.manager.TaskRewardHelper;
import com.talsaro.sporti.service.NotifyGetRewardService;
import com.talsaro.sporti.web.SingleTaskWebActivity;
import com.talsaro.sporti.widget.GuideTips;
import com.talsaro.sporti.widget.TabHealth;
import com.talsaro.sporti.widget.TabMallView;
import com.talsaro.sporti.widget.TabSportView;
import com.talsaro.sporti.widget.TabUserView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Android MainActivity of Sporti.
 * Hub activity holds TabSportView with multiple sport modes.
 */
public class MainActivity extends ActivitySportBase implements View.OnClickListener, TalsaroSdk.ISportRunAim,
        AppLovinAdManager.RewardEarnedCallback {
    /**
     * Static, so the flag outlives this instance. It is set when a /main or /sign deep link is
     * handled, and the exiting back press consumes it to return RESULT_OK with JumpIntentBuilder's
     * intent.
     */
    private static boolean resultPending;

    /**
     * Cleared in onPause whenever the app is no longer in the foreground.
     */
    private boolean hasShownOnTopPrompt = false;
    /**
     * Tab indices are 0 sport, 1 health, 2 user, 3 mall and 4 science. The start value of -1
     * matches none of them, so the first selectTab(0) is not skipped by its same-tab check.
     */
    private int currentTab = -1;
    HintLoginDialog loginDialog;
    private ConfirmInfoDialog notificationDialog;
    private ProgressDialog progressDialog;
    /**
     * The last tab picked other than the mall. onResume switches back to it when the mall is
     * current, because choosing the mall also opens a separate web screen. Example: user tab, then
     * mall, then back to this screen, and the user tab (2) shows again.
     */
    private int pendingTab = 0;
    /**
     * Starts at 0, so the first back press is always outside the 3000 ms window and only shows the
     * toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Lets onResume show the login prompt for repeated no-login use only once per instance of this
     * activity.
     */
    boolean loginPromptEnabled = true;

    // Views
    private RelativeLayout mainContainer;
    /**
     * Tab bar click targets. onClick maps each one to a tab index by view id.
     */
    private RelativeLayout sportTabLayout;
    private RelativeLayout mallTabLayout;
    private RelativeLayout userTabLayout;
    private RelativeLayout scienceTabLayout;
    private RelativeLayout healthTabLayout;
    /**
     * Tab icons are switched by image level: 1 marks the selected tab and 0 the others.
     */
    private ImageView sportTabIcon;
    private ImageView mallTabIcon;
    private ImageView userTabIcon;
    private ImageView scienceTabIcon;
    private ImageView healthTabIcon;

    // Tab views
    private TabSportView sportView;
    /**
     * Each tab view is built the first time its tab is selected and kept, so later switches re-add
     * the same instance. releaseViews clears and nulls them in onDestroy.
     */
    private TabMallView mallView;
    private TabUserView userView;
    private TabScienceView scienceView;
    private TabHealth healthView;

    @Override
    protected void setUseStatusBarColor(int statusColor, int navigationColor) {
        // Ignores both arguments and always forces white status and navigation bar colors.
        super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("peng", "onCreate");
        // Must stay paired with the unregister in onDestroy. The empty onEvent subscriber gives
        // EventBus a method to register.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        ActivityBase.closeExpect(this);

        // When AppConfig reports a run in progress, the last stored run is resumed. Kind id 1
        // reopens InnerRunActivity with the recovered record; any other kind first reports the run
        // duration and then reopens RunningActivity.
        if (AppConfig.getInstance().isAppRunning()) {
            RunRecord run = RunDbHelper.getLastRun();
            if (run != null) {
                if (run.getKindId() == 1L) {
                    InnerRunActivity.startRecovered(getApplicationContext(), run, "MainActivity");
                } else {
                    ReportRequests.reportRunDuration(run, true);
                    RunningActivity.startRunActivity(getApplicationContext(), run, "MainActivity");
                }
            } else {
                RunningActivity.startRunActivity(getApplicationContext(), run, "MainActivity");
            }
        }

        // Handled before the views exist because it only reports an event and opens another
        // activity.
        handleHealthIntent(getIntent());
        // Must run before anything that touches the tab fields; it ends by selecting tab 0, which
        // creates sportView.
        initViews();

        TalsaroSdk.get().initSdkWithoutAuth(this);
        // Registering this activity as the run-aim receiver routes the SDK's HomeData into
        // onRunAim, which sets the sport tab's red dot.
        TalsaroSdk.get().setISportRunAim(this);
        registerSdkListener();

        startNotifyService();

        com.google.firebase.messaging.a_2.a().a(true);
        String fcm = FirebaseInstanceId.a().e();
        if (fcm != "" && fcm != null) {
            // The token is posted together with the current user id. Only success is logged, and a
            // failed upload is not retried here.
            ParamMap params = ParamMap.create();
            params.putLong("user_id", AccountHelper.getUid());
            params.put("fcm", fcm);
            DebugLog.error("FcmPush", "onCreate() --> " + " fcm : " + fcm);
            ApiClient.getInstance().post(AppConfig.apiHost + "/sport/v2/upload_fcm_token", params,
                    new NetCallbacks.NetCallback() {
                        @Override
                        public void onNetFinished(ApiResult apiResult) {
                            if (apiResult.isSuccess()) {
                                DebugLog.error("hqs", "FCM post OK");
                            }
                        }
                    });
        }

        // The update check response drives three results: the cached version info, the user tab
        // red dot and whether an upgrade prompt opens. A blocked result instead opens the forced
        // update screen.
        AppUpdateHelper.checkUpdate(ApiClient.appVersionCode, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    DebugLog.error("Main", "onCreate update : " + apiResult.getBody().toString());
                    JSONObject data = apiResult.getBody().optJSONObject("data");
                    int needUpdate = data.optInt("need_update");
                    int popWindow = data.optInt("pop_window");
                    int ignore = data.optInt("ignore");
                    String info = data.optString("info");
                    String version = data.optString("version");
                    String apkSize = data.optString("apk_size");
                    String apkUrl = data.optString("apk_url");
                    int redPoint = data.optInt("red_point");

                    boolean showRedPoint = redPoint == 1;
                    // Builds a per-APK preference name from the file name of apk_url, with every
                    // dot turned into an underscore. For example "a.b.apk" becomes "a_b_apk", read
                    // from preferences "ignore_versiona_b_apk" under key "ignore" (default 0).
                    String ignoreUrlName = FileUtil.getFileName(apkUrl).replace(".","_");
                    int ignoreCode = AppContext.getPreferences("ignore_version"+ignoreUrlName).getInt("ignore",0);
                    // The whole data object is cached on every successful check, even when no
                    // prompt follows.
                    AppContext.getDefaultPreferences().edit().putString("app_version_info", data.toString()).apply();
                    // This only turns the red dot on; nothing here hides it again.
                    if (showRedPoint) {
                        View redDot = findViewById(R.id.tab_user_red);
                        if (redDot != null) {
                            redDot.setVisibility(View.VISIBLE);
                        }
                    }

                    long lastTime = AppContext.getDefaultPreferences().getLong("ignore_version_ts", 0);
                    // at most one upgrade prompt per day
                    boolean ignoreTime = (System.currentTimeMillis() - lastTime) >= 86400000L;
                    // The prompt needs need_update 1, pop_window 1, 24 hours since the last
                    // prompt, and either the server's ignore 0 or no local ignore mark. Example:
                    // ignore 1 with a stored ignore of 1 gives no prompt, but ignore 1 with the
                    // default 0 still prompts.
                    if (needUpdate == 1 && popWindow == 1 && (ignore == 0 || ignoreCode == 0) && ignoreTime) {
                        String url = apiResult.getBody().optJSONObject("data").optString("apk_url");
                        showUpgrade(info, version, url, apkSize,ignore);
                        AppContext.getDefaultPreferences().edit().putLong("ignore_version_ts", System.currentTimeMillis()).apply();
                    }
                } else if (apiResult.isBlocked()) {
                    String url = apiResult.getBody().optJSONObject("data").optString("apk_url");
                    showForceUpdate(url);
                }
            }
        });

        checkNotificationPermission();
        reportAppLaunch();

        // Show guide for first-time users
        boolean showGuide = ActivityNewGuidance.showIfFirstRun(this);

        // IronSource is set up in this order: platform report, init with this activity, then the
        // offerwall. onResume and onPause forward to it afterwards.
        IronSourceAdManager.getInstance().reportPlatform();
        IronSourceAdManager.getInstance().init(this);
        IronSourceAdManager.getInstance().showOfferwall();

        InviteEntryManager.requestShowInviteEntry(null);

        // Runs after views, SDK and ads are set up, because routing may open pages or the login
        // dialog.
        handleDeepLinkIntent(getIntent());

        // Show notice dialog if guide was NOT shown
        if (!showGuide) {
            showNoticeDialog();
        }

        // Set last, so rewards earned while no other screen listens end in onRewardEarned.
        AppLovinAdManager.getInstance().setRewardCallback(this);
    }

    /**
     * Any Throwable from the account lookup or the reporting is caught and printed, so launch
     * reporting cannot abort onCreate.
     */
    private void reportAppLaunch() {
        try {
            String date = DateUtil.formatCompactDate(System.currentTimeMillis(), "");
            long uid = AccountHelper.getAccount().uid();
            LinkedHashMap<String, Object> params = new LinkedHashMap<>();
            params.put("user_id", uid);
            params.put("local_date", date);
            EventReporter.reportEvent(108, 1, 1, params);
            LogHelper.logError("app_launch", "uid ", uid, " version ", ApiClient.appVersionName + " ", date, " " + ApiClient.phoneType);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public void showUpgrade(String message, String versionName, String url, String size, int ignore) {
        // ActivityUpgrade.start takes the size before the version name, which is the reverse of
        // this method's parameter order.
        ActivityUpgrade.start(this, message, size, versionName, url,ignore);
    }

    public void showForceUpdate(String url) {
        ActivityForceUpdate.start(this, getString(R.string.string_582), url);
    }

    /**
     * Does nothing for a null intent or an intent without a data URI. Every URI with data is
     * reported before any routing, even if its path is empty or DeepLinkData.parse returns null.
     */
    private void handleDeepLinkIntent(Intent intent) {
        if (intent != null) {
            Uri viewUri = intent.getData();
            if (viewUri == null) {
                return;
            }

            String fromType = viewUri.getQueryParameter("from_type");
            // from_type defaults to 1 and only a positive integer replaces it. "3" gives 3, while
            // "0", "-2" or "abc" all keep 1.
            int from = 1;
            if (!TextUtils.isEmpty(fromType)) {
                try {
                    int fType = Integer.parseInt(fromType);
                    if (fType > 0) {
                        from = fType;
                    }
                } catch (NumberFormatException ex) {
                    // A non-numeric value keeps the default of 1.
                }
            }

            Map<String, Object> maps = new HashMap<>();
            // Only source type 2 adds the "from" query value to the report, as an empty string
            // when it is missing.
            if (from == 2) {
                String fromOrigin = viewUri.getQueryParameter("from");
                if (TextUtils.isEmpty(fromOrigin)) {
                    fromOrigin = "";
                }
                maps.put("from", fromOrigin);
            }

            EventReporter.reportEvent(120, from, 1, maps);

            if (!TextUtils.isEmpty(viewUri.getPath())) {
                DeepLinkData data = DeepLinkData.parse(viewUri.toString());
                if (data != null) {
                    // The /main and /sign paths (any case) mark a pending result and open the page
                    // only for a logged-in user or a run in progress; initLoginAndUmeng then
                    // prompts login otherwise. All other paths go to DeepLinkRouter without a
                    // login check.
                    if ("/main".equalsIgnoreCase(viewUri.getPath()) || "/sign".equalsIgnoreCase(viewUri.getPath())) {
                        resultPending = true;
                        if (AccountHelper.getAccount().hasLogin() || AppConfig.getInstance().isAppRunning()) {
                            PageJumper.openPage(this, data);
                        }
                        initLoginAndUmeng();
                    } else {
                        DeepLinkRouter.open(this, data);
                    }
                }
            }
        }
    }

    /**
     * With no login and no run in progress, the login dialog opens. Otherwise account info is
     * reloaded, and a logged-in user's no-login tracking is reset (empty id, use count 0), which
     * stops onResume's repeated-use prompt. Umeng is initialised in both branches.
     */
    private void initLoginAndUmeng() {
        if (!AccountHelper.getAccount().hasLogin() && !AppConfig.getInstance().isAppRunning()) {
            showLoginDialog();
        } else {
            AccountHelper.getAccount().loadAccountInfo();
            if (AccountHelper.getAccount().hasLogin()) {
                AppContext.getInstance().getAppPreferences().edit().putString("no_login_user_id", "").apply();
                AppContext.getInstance().getAppPreferences().edit().putInt("times_use_no_login", 0).apply();
            }
        }
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    /**
     * Order matters here. The health check always runs, a native_extra payload wins and returns,
     * and ACTION_VIEW deep links come next. Only intents with neither reach closeExpect and the
     * reward notification cancel.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleHealthIntent(intent);

        if (intent != null) {
            // The cast requires native_extra to be a DeepLinkData. Any other Serializable under
            // that key throws ClassCastException.
            DeepLinkData nativeExtra = (DeepLinkData) intent.getSerializableExtra("native_extra");
            if (nativeExtra != null) {
                routeNativeExtra(nativeExtra);
                return;
            }
        }

        if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
            handleDeepLinkIntent(intent);
            return;
        }

        ActivityBase.closeExpect(this);
        new RewardNotifier(this).cancel();
    }

    /**
     * Matches ACTION_VIEW intents whose path is /healthExamination in any case. It does not stop
     * other handling, so the same intent still reaches handleDeepLinkIntent afterwards.
     */
    private void handleHealthIntent(Intent intent) {
        if (intent != null && intent.getAction() != null
                && intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
            Uri viewUri = intent.getData();
            if (viewUri != null) {
                String path = viewUri.getPath();
                if (path != null && path.equalsIgnoreCase("/healthExamination")) {
                    EventReporter.reportEvent(148, 1, 1, null);
                    ActivityBase.open(this, HealthHomeActivity.class);
                }
            }
        }
    }

    private void routeNativeExtra(DeepLinkData data) {
        // data.url must not be null, because a switch on a null String throws
        // NullPointerException. Unknown urls leave the tab unchanged.
        switch (data.url) {
            case "/sports_class":
                selectTab(4); break;
            case "/main_page/walk":
                selectTab(0);
                // sportView is set at this point because selectTab(0) creates it when missing;
                // pages 0 and 1 are the walk and run pages.
                sportView.setCurrentItem(0); break;
            case "/main_page/run":
                selectTab(0);
                sportView.setCurrentItem(1); break;
            case "/main/mall":
                // Reached without updating pendingTab, so onResume later switches back to the
                // previous tab.
                selectTab(3); break;
            default: break;
        }
    }

    /**
     * Also called again by the config listener set in initViews, each time the config is updated.
     */
    protected void startNotifyService() {
        Intent intent = new Intent(this, NotifyGetRewardService.class);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TalsaroSdk.get().onResume();

        // A one-shot flag: a value of 1 moves the sport view to page 0 and is then reset to 0, so
        // the switch happens once.
        int comesFromTimeLine = AppContext.getPreferences("come_from_sport_time_line").getInt("go_to_walk", 0);
        if (comesFromTimeLine == 1) {
            this.sportView.setCurrentItem(0);
            AppContext.getPreferences("come_from_sport_time_line").edit().putInt("go_to_walk", 0).apply();
        }

        int timesUseNoLogin = AppContext.getInstance().getAppPreferences().getInt("times_use_no_login", 0);
        // Prompts once the no-login use count reaches 2, and only once per activity instance
        // because the enable flag is then cleared.
        if (timesUseNoLogin >= 2 && loginPromptEnabled) {
            showLoginDialog();
            loginPromptEnabled = false;
        }

        if (currentTab == 2 && userView != null) {
            userView.refresh();
        }
        // Back on the health tab (after a VIP purchase, say) it loads its home data again, which
        // carries the account's VIP flag.
        if (currentTab == 1 && healthView != null) {
            healthView.loadHealthData();
        }
        // The mall tab opened a web screen. On return, a pendingTab other than 3 is selected
        // again, so the mall tab does not stay shown.
        if (currentTab == 3) {
            if (pendingTab != 3) {
                selectTab(pendingTab);
            }
        }

        if (!NetStatusObserver.getCurrentState().isConnected) {
            showToast(getString(R.string.string_20000087));
        }
        if (currentTab == 2 && sportView != null) {
            sportView.loadAvatar();
        }

        IronSourceAdManager.getInstance().onResume(this);
    }

    /**
     * When login is chosen but the account is still not logged in, the current uid string is saved
     * as no_login_user_id before going through logout to the login selection screen.
     */
    public HintLoginDialog.LoginListener loginListener = new HintLoginDialog.LoginListener() {
        @Override
        public void onLogin() {
            if (!AccountHelper.getAccount().hasLogin()) {
                AppContext.getInstance().getAppPreferences().edit().putString("no_login_user_id", AccountHelper.getUidString()).apply();
                logout();
            }
        }
    };

    /**
     * One dialog is reused across calls and is not shown while finishing or already showing. The
     * listener is set again on every call.
     */
    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new HintLoginDialog(this);
        }
        if (!this.isFinishing() && !loginDialog.isShowing()) {
            loginDialog.show();
        }
        loginDialog.setLoginListener(loginListener);
    }

    /**
     * A progress dialog shows first. Sign-out depends on the login way: 4 signs out of Facebook, 5
     * out of Google and 6 clears WebView cookies. The last login is saved before the SDK logout,
     * and then the login selection screen opens and this activity finishes. Any Throwable is
     * logged and the remaining steps are skipped.
     */
    private void logout() {
        try {
            showProgressDialog();
            if (AccountHelper.getAccount().hasLogin()) {
                if (AppConfig.getInstance().getPersonLoginWay() == 4) {
                    FacebookLogin.getInstance().logout();
                } else if (AppConfig.getInstance().getPersonLoginWay() == 5) {
                    GoogleLogin.getInstance().logout();
                } else if (AppConfig.getInstance().getPersonLoginWay() == 6) {
                    CookieSyncManager.createInstance(this);
                    CookieManager.getInstance().removeAllCookie();
                }
                saveLastLogin();
            }
            TalsaroSdk.get().logout();
            ActivityBase.closeExpect(this);
            LoginSelectActivity.open(AppContext.getContext(), LoginSelectActivity.class);
            this.finish();
        } catch (Throwable ex) {
            ex.printStackTrace();
            DebugLog.error("logout_ex", "ActivitySetting error :" + ex.getMessage());
        }
    }

    private void saveLastLogin() {
        // Stores the login way number and user id under last_login_type and last_login_id. This
        // runs only while an account is logged in and before the SDK logout.
        AccountHelper.getCache().putInt("last_login_type", AppConfig.getInstance().getPersonLoginWay());
        AccountHelper.getCache().putString("last_login_id", AccountHelper.getAccount().getUserInfo().getId());
    }

    private void showProgressDialog() {
        // Built once and reused. Back can cancel it but an outside touch cannot, and it is not
        // shown while finishing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!this.isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        TalsaroSdk.get().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TalsaroSdk.get().onPause();
        // Clears the prompt flag only when the app has left the foreground, not when another of
        // its screens covers this one.
        if (!AndroidUtil.isAppOnTop(this)) {
            hasShownOnTopPrompt = false;
        }

        IronSourceAdManager.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TalsaroSdk.get().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed, the container is emptied and the tab views are released. The SDK
        // listener is unregistered before TalsaroSdk.onDestroy.
        EventBus.getDefault().unregister(this);

        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
            loginDialog = null;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        mainContainer.removeAllViews();
        releaseViews();
        TalsaroSdk.get().unregisterEventListener(logoutListener);
        logoutListener = null;
        TalsaroSdk.get().onDestroy();
        System.gc();
    }

    /**
     * Each tab view gets its own cleanup, then unbindDrawables, then is set to null, so selectTab
     * would build a new instance.
     */
    private void releaseViews() {
        if (sportView != null) {
            sportView.clearFragments();
            unbindDrawables(sportView);
            sportView = null;
        }
        if (mallView != null) {
            mallView.refresh();
            unbindDrawables(mallView);
            mallView = null;
        }
        if (userView != null) {
            userView.onLoginCleared();
            unbindDrawables(userView);
            userView = null;
        }
        if (scienceView != null) {
            scienceView.release();
            unbindDrawables(scienceView);
            scienceView = null;
        }
        if (healthView != null) {
            healthView.release();
            unbindDrawables(healthView);
            healthView = null;
        }
    }

    /**
     * The SDK's logout request takes the same path as a user-started logout.
     */
    private TalsaroSdk.EventListener logoutListener = new TalsaroSdk.EventListener() {
        @Override
        public void onRequestLoginOut() {
            logout();
        }
    };

    private void registerSdkListener() {
        TalsaroSdk.get().registerEventListener(logoutListener);
    }

    private void initViews() {
        // Every view field and the click listeners must be set before selectTab(0) at the end,
        // which uses mainContainer and all five icons.
        mainContainer = (RelativeLayout) findViewById(R.id.main_container);

        sportTabLayout = (RelativeLayout) findViewById(R.id.tab_sport_rl);
        mallTabLayout = (RelativeLayout) findViewById(R.id.tab_mall_rl);
        userTabLayout = (RelativeLayout) findViewById(R.id.tab_user_rl);
        scienceTabLayout = (RelativeLayout) findViewById(R.id.tab_science_rl);
        healthTabLayout = (RelativeLayout) findViewById(R.id.tab_health_rl);

        sportTabIcon = (ImageView) findViewById(R.id.tab_main_img);
        mallTabIcon = (ImageView) findViewById(R.id.tab_mall_img);
        userTabIcon = (ImageView) findViewById(R.id.tab_user_img);
        scienceTabIcon = (ImageView) findViewById(R.id.tab_science_img);
        healthTabIcon = (ImageView) findViewById(R.id.tab_health_img);

        sportTabLayout.setOnClickListener(this);
        userTabLayout.setOnClickListener(this);
        mallTabLayout.setOnClickListener(this);
        scienceTabLayout.setOnClickListener(this);
        healthTabLayout.setOnClickListener(this);

        // The mall tab is hidden (GONE) unless the current country is listed. This is checked only
        // when the views are set up.
        updateMallTabVisibility();

        com.talsaro.sport.health.appconfig.AppConfig.getInstance().setConfigListener(new com.talsaro.sport.health.appconfig.AppConfig.OnConfigUpdatedListener() {
            @Override
            public void onConfigUpdated() {
                startNotifyService();
            }
        });

        selectTab(0);
    }

    private void updateMallTabVisibility() {
        if (AccountHelper.isCurrentCountryListed()) {
            mallTabLayout.setVisibility(View.VISIBLE);
        } else {
            mallTabLayout.setVisibility(View.GONE);
        }
    }

    public void setSportRedDot(int visibility) {
        if (sportView == null) {
            return;
        }
        sportView.setRedDotVisible(visibility);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to the Talsaro SDK.
        TalsaroSdk.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        long curTime = System.currentTimeMillis();
        // Exit needs two presses within 3000 ms. Example: a press at 10000 shows the toast; a
        // press at 12500 (gap 2500) exits; a press at 14000 instead (gap 4000) shows the toast
        // again and restarts the window.
        if ((curTime - lastBackPressTime) > 3000) {
            Toast.makeText(MainActivity.this, getString(R.string.string_20000023), Toast.LENGTH_SHORT).show();
            lastBackPressTime = curTime;
        } else {
            // Before finishing, a pending deep-link result is returned once and the static flag is
            // cleared.
            if (resultPending) {
                resultPending = false;
                Intent intent = JumpIntentBuilder.buildIntent();
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the UI-hidden level requests garbage collection.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            System.gc();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 5417 with RESULT_OK shows the guide tips overlay, the notice dialog
        // and the reward check.
        if (requestCode == 5417 && resultCode == RESULT_OK) {
            GuideTips.show((FrameLayout) findViewById(R.id.ydcontent_view));
            showNoticeDialog();
            checkReward();
        }
    }

    @Override
    public void onClick(View v) {
        int targetTab;
        switch (v.getId()) {
            case R.id.tab_sport_rl:
                targetTab = 0;
                pendingTab = 0;
                break;
            case R.id.tab_user_rl:
                targetTab = 2;
                pendingTab = 2;
                EventReporter.reportEvent(124, 6, 1, null);
                break;
            case R.id.tab_mall_rl:
                // The mall leaves pendingTab unchanged, so onResume returns to the tab chosen
                // before it.
                targetTab = 3;
                EventReporter.reportEvent(143, 1, 1, null);
                break;
            case R.id.tab_science_rl:
                targetTab = 4;
                pendingTab = 4;
                break;
            case R.id.tab_health_rl:
                targetTab = 1;
                pendingTab = 1;
                EventReporter.reportEvent(10153, 1, 6, null);
                break;
            default:
                // An unknown view id selects the sport tab without changing pendingTab.
                targetTab = 0;
        }
        selectTab(targetTab);
    }

    private void selectTab(int targetTab) {
        // Re-selecting the current tab does nothing. For an index outside 0 to 4 the container is
        // still emptied and currentTab still takes that index.
        if (targetTab == this.currentTab) {
            return;
        }

        mainContainer.removeAllViews();

        switch (targetTab) {
            case 0: // Sport
                if (sportView == null) {
                    sportView = new TabSportView(this);
                }
                mallTabIcon.setImageLevel(0);
                sportTabIcon.setImageLevel(1);
                userTabIcon.setImageLevel(0);
                scienceTabIcon.setImageLevel(0);
                healthTabIcon.setImageLevel(0);
                mainContainer.addView(sportView);

                // The SDK notify request and the avatar load run every time the sport tab is
                // selected, not only when it is first built.
                TalsaroSdk.get().requestNotify();
                EventReporter.reportEvent(192, 1, 0, null);
                EventReporter.reportEvent(10153, 1, 1, null);
                sportView.loadAvatar();
                break;
            case 1: // Health
                if (healthView == null) {
                    healthView = new TabHealth(this);
                }
                mallTabIcon.setImageLevel(0);
                sportTabIcon.setImageLevel(0);
                userTabIcon.setImageLevel(0);
                scienceTabIcon.setImageLevel(0);
                healthTabIcon.setImageLevel(1);
                mainContainer.addView(healthView);
                // Writes test_from_type 1 to the account cache each time the health tab is
                // selected.
                AccountHelper.getCache().putInt("test_from_type", 1);

                EventReporter.reportEvent(10153, 1, 6, null);
                break;
            case 2: // User
                if (userView == null) {
                    userView = new TabUserView(this);
                }
                mallTabIcon.setImageLevel(0);
                sportTabIcon.setImageLevel(0);
                userTabIcon.setImageLevel(1);
                scienceTabIcon.setImageLevel(0);
                healthTabIcon.setImageLevel(0);
                // The user view is refreshed before it is attached.
                userView.refresh();
                mainContainer.addView(userView);

                EventReporter.reportEvent(192, 1, 2, null);
                EventReporter.reportEvent(10153, 1, 5, null);
                break;
            case 3: // Online mall
                if (mallView == null) {
                    mallView = new TabMallView(this);
                }
                mallTabIcon.setImageLevel(1);
                sportTabIcon.setImageLevel(0);
                userTabIcon.setImageLevel(0);
                scienceTabIcon.setImageLevel(0);
                healthTabIcon.setImageLevel(0);
                mainContainer.addView(mallView);
                // The web shop opens every time the mall tab is selected, which leaves this
                // screen; onResume handles the return.
                SingleTaskWebActivity.launch(this, "http://shop.runapp.example/");
                EventReporter.reportEvent(192, 1, 3, null);
                EventReporter.reportEvent(10153, 1, 3, null);
                break;
            case 4: // Science
                if (scienceView == null) {
                    scienceView = new TabScienceView(this);
                } else {
                    scienceView.loadData();
                }
                mallTabIcon.setImageLevel(0);
                sportTabIcon.setImageLevel(0);
                userTabIcon.setImageLevel(0);
                scienceTabIcon.setImageLevel(1);
                healthTabIcon.setImageLevel(0);
                mainContainer.addView(scienceView);

                EventReporter.reportEvent(192, 1, 4, null);
                EventReporter.reportEvent(10153, 1, 2, null);
                break;
            default:
                break;
        }
        // Set only after the switch, so the early return compares against the tab actually shown.
        this.currentTab = targetTab;
    }

    /**
     * A rewarded video watched while no task screen listens: tells the user what it earned.
     */
    @Override
    public void onRewardEarned(String placementName, final int rewardCount) {
        // A count of zero or less shows nothing.
        if (rewardCount <= 0) {
            return;
        }
        // The dialog is posted to the UI thread, and the finishing state is checked again inside
        // the posted task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                VideoRewardDialog dialog = new VideoRewardDialog(MainActivity.this);
                dialog.setRewardText(String.valueOf(rewardCount));
                dialog.show();
            }
        });
    }

    /**
     * Safe to call before the sport tab is built; it then does nothing.
     */
    public void hideSportGuides() {
        if (sportView != null) {
            sportView.hideGuides();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
    }

    @Override
    protected boolean isTransparentNavigation() { return true; }

    @Override
    protected boolean hasNavigationBar() { return false; }

    /**
     * Only the two-argument overload for persistable state is overridden, and super is not called.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // State is deliberately not saved.
    }

    @Override
    public void onRunAim(HomeData data) {
        // A null HomeData is ignored; taskRedPoint is passed on as the red dot's visibility value.
        if (data == null) { return; }
        setSportRedDot(data.taskRedPoint);
    }

    private void checkNotificationPermission() {
        try {
            long lastTipTime = AppContext.getDefaultPreferences().getLong("last_tip_time", 0);
            long now = System.currentTimeMillis();
            // prompt at most once per day
            if (Math.abs(DateUtil.getDayStart(lastTipTime) - DateUtil.getDayStart(now)) < 86400000L) {
                return;
            }
            if (NotificationManagerCompat.from(AppContext.getContext()).areNotificationsEnabled()) {
                return;
            }
            showNotificationDialog();
            AppContext.getDefaultPreferences().edit().putLong("last_tip_time", now).apply();
        } catch (Throwable ex) {
            LogHelper.logError("MainActivity", "checkNotificationPerssion：" + ex.getMessage());
        }
    }

    private void showNotificationDialog() {
        // The dialog is built once with its title and a confirm action that opens the notification
        // settings, and then reused.
        if (notificationDialog == null) {
            notificationDialog = new ConfirmInfoDialog(this);
            notificationDialog.adjustLayout();
            notificationDialog.setTitleText(getString(R.string.string_1237));
            notificationDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    PermissionUtils.openNotificationSettings(MainActivity.this);
                }
            });
        }
        if (!this.isFinishing() && !notificationDialog.isShowing()) {
            notificationDialog.show();
        }
    }

    /**
     * Runs only when need_currency is true and has_show_reward is still false, so at most one
     * reward dialog is ever requested.
     */
    private void checkReward() {
        if (!DataSyncManager.getDefaultPrefs().getBoolean("need_currency", false)) {
            return;
        }
        if (DataSyncManager.getDefaultPrefs().getBoolean("has_show_reward", false)) {
            return;
        }

        CashStatusApi api = new CashStatusApi();
        api.checkCashStatus(new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                // Each bail-out leaves has_show_reward unset, so a failed request, a finishing
                // activity or a missing body or data is retried on the next check.
                if (!apiResult.isSuccess()) {
                    return;
                }
                if (MainActivity.this.isFinishing()) {
                    return;
                }
                if (apiResult.getBody() == null) {
                    return;
                }
                JSONObject jsonObject = apiResult.getBody();
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    return;
                }
                int showRewards = data.optInt("show_cash_reward");
                int taskId = data.optInt("task_id");
                int integral = data.optInt("integral");
                showRewardDialog(showRewards, taskId, integral);
            }
        });
    }

    /**
     * show_cash_reward 1 draws a StatusLabel of type 11 through RewardDrawManager. Any other value
     * requests the task reward with the task id, integral and IronSource's task name. Either
     * branch then marks the reward as shown.
     */
    private void showRewardDialog(int type, int taskId, int integral) {
        if (type == 1) {
            RewardDrawManager manager = new RewardDrawManager(this);
            StatusLabel status = new StatusLabel();
            status.type = 11;
            manager.draw(status, null);
        } else {
            new TaskRewardHelper(this).requestTaskReward(taskId, integral,
                    IronSourceAdManager.getInstance().getTaskName(taskId), null);
        }

        DataSyncManager.getDefaultPrefs().edit().putBoolean("has_show_reward", true).apply();
    }

    private void showNoticeDialog() {
        NoticeFetcher fetcher = new NoticeFetcher();
        fetcher.fetchNotice(new NoticeFetcher.NoticeCallback() {
            @Override
            public void onNoticeLoaded(Notice notice) {
                // An empty title means there is no notice, and no dialog is built.
                if (TextUtils.isEmpty(notice.title)) {
                    return;
                }
                if (MainActivity.this.isFinishing()) {
                    return;
                }
                // The dialog is shown before its title, message and single right button are filled
                // in.
                final ConfirmDialog dialog = new ConfirmDialog(MainActivity.this);
                dialog.show();
                dialog.showTitle(notice.title);
                dialog.setMessage(notice.body);
                dialog.hideLeftButton();
                dialog.showRightButton(getString(R.string.string_1270));
                dialog.setCanceledOnTouchOutside(false);

                // For maintenance 1, cancelling and both buttons finish this activity. Other
                // notices keep ConfirmDialog's own button handling.
                if (notice.maintenance == 1) {
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            finishActivity();
                        }
                    });
                    dialog.setClickListener(new LeftRightClickListener() {
                        @Override
                        public void onLeftClick() { finishActivity(); }
                        @Override
                        public void onRightClick() { finishActivity(); }
                    });
                }
            }
        });
    }

    public void finishActivity() { this.finish(); }

    /**
     * Has the public void (View) signature that an android:onClick attribute requires, and opens
     * ActivitySheldonTest.
     */
    public void onClickTest(View v) {
        startActivity(new Intent(this, ActivitySheldonTest.class));
    }
}
