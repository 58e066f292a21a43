/*
 * Singleton facade that sets up the app at start, runs the location, storage and network
 * permission chain, tracks today's step count, pushes it to the server and keeps the home goal
 * data (mRunAim) current for registered listeners. Initialise in two steps: first initApplication,
 * which stores the application context and registers with EventBus, then
 * initSdkWithoutAuth(activity), which stores the activity that the receiver, service and dialog
 * calls need. Step broadcasts flow through updateStepCount into mRunAim. Server replies from
 * syncNetGoal are merged with local counts in parseSportData. Both paths end in updateSportHeader,
 * which notifies listeners. The main-looper Handler runs the periodic push, the debounced config
 * refresh and the 10-minute step-service check, all sharing the sync timestamps and mRunAim.
 */
package com.talsaro.sport.health.out;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import com.litesuits.a.a.g;
import com.talsaro.sport.R;
import com.talsaro.sport.alive.AlarmReceiver;
import com.talsaro.sport.alive.AlarmService;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.AndroidUtil;
import com.talsaro.sport.common.utils.ArgumentChecks;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.utils.LogUtil;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.CachedDns;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.net.NetCallbacks.NetCallback;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.appconfig.StepCounter;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.controller.MapManager;
import com.talsaro.sport.health.controller.RunNavigator;
import com.talsaro.sport.health.controller.ServiceLauncher;
import com.talsaro.sport.health.controller.StepManager;
import com.talsaro.sport.health.base.geo.RunDbHelper;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.run.HomeData;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.location.DistanceCalculator;
import com.talsaro.sport.health.base.location.GeoLocationListener;
import com.talsaro.sport.health.base.location.LocationInfo;
import com.talsaro.sport.health.base.location.LocationProvider;
import com.talsaro.sport.health.base.location.LocationService;
import com.talsaro.sport.health.base.location.SiteInfo;
import com.talsaro.sport.health.base.location.SiteInfoManager;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.ReportRequests;
import com.talsaro.sport.health.base.permission.PermissionRequestCode;
import com.talsaro.sport.health.base.permission.PermissionUtils;
import com.talsaro.sport.health.base.record.sync.EventDataSync;
import com.talsaro.sport.health.base.report.NetworkHelper;
import com.talsaro.sport.health.base.statistics.EventStatistics;
import com.talsaro.sport.health.core.HealthModule;
import com.talsaro.sport.health.util.TimeThrottle;
import com.talsaro.sport.health.data.RunMode;
import com.talsaro.sport.health.data.SportTypeSettings;
import com.talsaro.sport.health.data.StepMetrics;
import com.talsaro.sport.health.voice.VoiceManager;
import com.talsaro.sport.language.LanguageManager;
import com.talsaro.sport.sport.controller.ServiceAutoStep;
import com.talsaro.sport.sport.service.RejoiceService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Use get() to reach the single instance; the constructor is private.
 */
public class TalsaroSdk {
    public static final String SDK_TAG = "TalsaroSdk";
    private static TalsaroSdk sTalsaroSdk = null;
    private Context mApplication;
    private ISportRunAim iSportRunAim;
    private Activity mMainActivity;
    /**
     * Static time of the last location start in milliseconds; initLocationService uses it to start
     * location at most once per 15 minutes.
     */
    private static long kLastGetLocationTs = 0L; // ms

    /**
     * Set from the location provider in initLocationService; onDestroy stops and pauses it, then
     * sets it to null.
     */
    public LocationService ydLocationManager = null;
    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MyBroadCastReceiver mReceiver;

    /**
     * Set to true by parseSportData when both daemon steps and run distance are below their
     * targets, and by updateStepCount on a day change. While it is set, reaching a target triggers
     * an immediate push (updateStepCount) or a forced goal sync (configData, which then clears
     * it). restData resets it.
     */
    private boolean fastFlushRedReward = false;

    /**
     * Copy-on-write lists let the notify loops iterate while listeners register or unregister,
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<SportChangeListener> listeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<EventListener> eventListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<RewardListener> rewardListeners = new CopyOnWriteArrayList<>();

    /**
     * Locale.ENGLISH keeps the local_date parameter in ASCII digits whatever the device locale is.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Home goal data. getTempRunAim creates it lazily on first use. It is refilled from main_page
     * replies and set to null again by restData during logout.
     */
    private HomeData mRunAim;

    /**
     * Count and time taken just before the last push. Both return to 0 when the day changes, which
     * makes the next tryPushTickStep push at once.
     */
    private int mLastSyncStepCount = 0;
    private long mLastSyncStepTime = 0L;
    /**
     * Times of the last goal sync and the last reward-count request. Non-forced calls within 2
     * minutes of these are skipped.
     */
    private long mGoalTime;
    private long mRedNumTime;

    /**
     * 2 * 60 * 1000 = 120000 ms. This is the period of mPushRunnable and the minimum gap
     * tryPushTickStep keeps between pushes.
     */
    private long DELAY_DURATION = 2 * 60 * 1000;

    /**
     * Example: last pushed count 1000 and a broadcast of 1201 gives 201 > 200, so updateStepCount
     * pushes; a broadcast of 1200 does not.
     */
    private int STEP_COUNT = 200; //步数差超过该值时 push

    /**
     * Latest count from the STEP_CHANGED broadcast. parseSportData uses it in place of the
     * server's daemon steps whenever it is larger.
     */
    private int mStepCountFromCilent;

    /**
     * Reposts itself every DELAY_DURATION after each push. startTickPush is the only place that
     * starts it, and onPause removes it.
     */
    private final Runnable mPushRunnable = new Runnable() {
        @Override
        public void run() {
            realPushStep();
            mHandler.postDelayed(mPushRunnable, DELAY_DURATION);
        }
    };

    private final Runnable mConfigRunnable = new Runnable() {
        @Override
        public void run() {
            configData();
        }
    };

    /**
     * Resumes the step service only when the broadcast count is not ahead of the daemon steps held
     * in mRunAim and the app is not marked running. Example: client 500 and daemon 500 resumes;
     * client 501 does not. Removing the runnable before reposting leaves exactly one pending copy,
     * even if startStep posted it again.
     */
    private  Runnable restartStep = new Runnable() {
        @Override
        public void run() { //每10分钟检查一次，必要时恢复计步服务
            if (mRunAim != null) {
                int daemonSteps = mRunAim.findStepInfo(RunMode.Deamon.code).todaySteps;
                if (mStepCountFromCilent <= daemonSteps && !AppConfig.getInstance().isAppRunning()) {
                    ServiceAutoStep.resumeStepService(AppContext.getContext());
                }
            }

            mHandler.removeCallbacks(restartStep);
            mHandler.postDelayed(restartStep, 10 * 60 * 1000);
            LogHelper.logError("restartStep", new Object[]{"restartStep"});
        }
    };




    /**
     * Holds the SDK through a WeakReference. If the SDK is gone, a broadcast is only logged.
     */
    private static class MyBroadCastReceiver extends BroadcastReceiver  {

       private final WeakReference<TalsaroSdk> mReference;

        public MyBroadCastReceiver(TalsaroSdk talsaroSdk) {
            mReference = new WeakReference<>(talsaroSdk);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TalsaroSdk talsaroSdk = mReference.get();
            String action = intent.getAction();
            DebugLog.error(SDK_TAG, "syncNetGoal ower is not null " + (talsaroSdk != null) + " action: " + action);
            if (null != talsaroSdk) {
                // STEP_CHANGED carries the count in "step_count", which defaults to 0 when the
                // extra is missing. ACTION_YD_MOVE_TO_BACK sends the stored activity's task to the
                // back.
                if (intent.getAction().equalsIgnoreCase("com.talsaro.sporti.STEP_CHANGED")) {
                    int stepCount = intent.getIntExtra("step_count", 0);
                    talsaroSdk.updateStepCount(stepCount);
                } else if ("ACTION_YD_MOVE_TO_BACK".equalsIgnoreCase(intent.getAction())) {
                    talsaroSdk.moveTaskToBack(true);
                }
            }
        }
    }


    private TalsaroSdk() {
    }

    /**
     * Stores the activity that the permission helpers, registerReceiver and startAliveService use,
     * and loads the voice data.
     */
    public void checkNeedPermission(Activity activity) {
        mMainActivity = activity;

        VoiceManager.initVoiceData();
    }

    /**
     * Shows a dialog whose positive button requests fine and coarse location. When
     * requestPermissions returns true, location starts and the storage request follows straight
     * away. Otherwise the same steps run from onRequestPermissionsResult once the location code
     * comes back with every grant.
     */
    private void handPriLocation(final Activity activity) {
        checkNeedPermission(activity);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.string_1618)).
                setMessage(activity.getResources().getString(R.string.string_1619)).setPositiveButton(activity.getResources().getString(R.string.string_1620),
                        (dialog, which) -> {
                            boolean flag = PermissionUtils.requestPermissions(activity,
                                    new String[]{
                                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                                            android.Manifest.permission.ACCESS_COARSE_LOCATION
                                    },
                                    PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeLocation));
                            if (flag) {
                                initLocationService();
                                checkSDPermission();
                            }

                        }).create();
        alertDialog.show();
    }

    /**
     * Second link of the chain: location, then storage, then internet. Each link continues only
     * when the previous request returns true or its result is all granted.
     */
    private void checkSDPermission() {
        boolean flag = PermissionUtils.requestPermission(mMainActivity,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeStorage));
        if (flag) {
            checkNetPermission();
        }
    }

    private void checkNetPermission() {
        PermissionUtils.requestPermission(mMainActivity,
                android.Manifest.permission.INTERNET,
                PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeNet));

    }

    /**
     * The host activity must forward its results here. Each request code starts the next link of
     * the chain; the internet result is checked but nothing follows from it.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeLocation)) {
            boolean flag = PermissionUtils.isAllGranted(grantResults);
            if (flag) {
                initLocationService();
                checkSDPermission();
            }
        } else if (requestCode == PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeStorage)) {
            boolean flag = PermissionUtils.isAllGranted(grantResults);
            if (flag) {
                checkNetPermission();
            }
        } else if (requestCode == PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeNet)) {
            PermissionUtils.isAllGranted(grantResults);
        }
    }

    /**
     * Creates the instance lazily. The second null check inside the lock keeps two racing threads
     * from each creating one.
     */
    public static TalsaroSdk get() {
        if (sTalsaroSdk == null) {
            synchronized (TalsaroSdk.class) {
                if (sTalsaroSdk == null) {
                    sTalsaroSdk = new TalsaroSdk();
                }
            }
        }

        return sTalsaroSdk;
    }

    /**
     * Order matters here. mApplication is set first because tryStartStep and startStep use it.
     * AppContext is set before the helpers that use it. initDevice runs after ApiClient is built
     * because it reads ApiClient's fields. Language is upper-cased, so "en" is stored as "EN".
     */
    public void initApplication(Application application) {
        mApplication = application;
        HealthModule.init(application);

        setSystemDefaultFont(application);

        AppContext.setApplication(application);
        AppContext.getInstance().defaultCountry = Locale.getDefault().getCountry().toUpperCase();
        AppContext.getInstance().defaultLanguage = Locale.getDefault().getLanguage().toUpperCase();

        com.facebook.drawee.backends.pipeline.Fresco.initialize(application);
        AppConfig.getInstance().setContext(application);
        ApiClient.setInstance(new ApiClient(application));

        initDevice();

        initDebug(application);

        initNetStatus(application);
        // 初始化NetworkHelper
        NetworkHelper.getInstance().setContext(application.getApplicationContext());
        initMainService();

        StoragePaths.initRootDir();

        // Enables onEvent(EventDataSync). EventBus throws if the same subscriber registers twice,
        // so call initApplication only once.
        EventBus.getDefault().register(TalsaroSdk.this);

    }

    /**
     * Starts and reloads the step service only for a logged-in account.
     */
    public void tryStartStep() {
        if (AccountHelper.getAccount().hasLogin()) {
            ServiceAutoStep.launchStepService(mApplication);
            ServiceAutoStep.reloadStepCount(mApplication);
        }
    }

    /**
     * Starts the step service and its 10-minute check, forces both server syncs, reopens any
     * unfinished run, then starts the 2-minute push tick.
     */
    private void initLater(Activity activity) {
        mMainActivity = activity;
        startStep();

        syncInfo();

        tryRecoverRun();

        startTickPush();
    }

    /**
     * Removing before posting keeps a single pending push tick, even when this is called again.
     */
    private void startTickPush() {
        mHandler.removeCallbacks(mPushRunnable);
        mHandler.postDelayed(mPushRunnable, DELAY_DURATION);
    }

    public void syncInfo() {
        syncNetGoal(true);
        requestHistoryRedNum(true);
    }

    /**
     * A last run of kind 1 opens the screen from createCreshRunIntent, and kind 0 opens the
     * running screen. RejoiceService starts in every case.
     */
    private void tryRecoverRun() {
        // get active run
        RunRecord runRecord = RunDbHelper.getLastRun();
        if (null != runRecord) {
            Intent intent = null;
            if (runRecord.getKindId() == 1L) {
                intent = RunNavigator.getInstance().createCreshRunIntent(mMainActivity, null, "");
            } else if (runRecord.getKindId() == 0L) {
                intent = RunNavigator.getInstance().createRunningIntent(mMainActivity, null);
            }
            mMainActivity.startActivity(intent);

        }
        RejoiceService.start(mMainActivity);

    }

    /**
     * Does nothing without a user. Otherwise it starts RejoiceService, sets AppConfig.ready and
     * reports the start with a timestamp in seconds.
     */
    private void initMainService() {
        if (!AccountHelper.getAccount().hasUser()) {
            return;
        }
        ServiceLauncher.startRejoiceService(AppContext.getContext());
        AppConfig.ready.set(true);
        ReportRequests.reportDeprecated("fetch_main_service", "source", 6, "ts", System.currentTimeMillis() / 1000);
    }

    /**
     * When "default_font" is 1, its default, the resources configuration is replaced with
     * Configuration defaults, such as fontScale 1.
     */
    private void setSystemDefaultFont(Context application) {
        int defaultFont = NetworkHelper.getInstance().getInt("default_font", 1);
        if (defaultFont == 1) { //默认font
            Resources res = application.getResources();
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /**
     * Registers the connectivity observer on the given context so that
     * NetStatusObserver.getCurrentState has data to report.
     */
    private void initNetStatus(Context application){
        NetStatusObserver netStatusObserver = NetStatusObserver.getInstance();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        application.registerReceiver(netStatusObserver, intentFilter);
    }

    /**
     * Debug logging and argument checks are enabled only when the app is debuggable.
     */
    private void initDebug(Context application) {
        boolean debugable = AndroidUtil.isDebuggable(application);
        DebugLog.setEnabled(debugable);
        LogUtil.setEnabled(debugable);
        ArgumentChecks.setDebug(debugable);
        ArgumentChecks.setDebug(debugable);
    }

    /**
     * Builds the shared device and app parameters and merges them into the statistics parameters.
     * Repeated put calls with the same key store the same value again.
     */
    private void initDevice() {
        ParamMap param = ParamMap.create();
        param.put("ver", ApiClient.appVersionName);
        param.put("source", "android_app");
        param.put("os", ApiClient.osVersion);
        param.putInt("sdk", ApiClient.sdkVersion);
        param.put("device_id", ApiClient.deviceId);
        param.putLong("client_user_id", AccountHelper.getUid());
        param.put("channel", ApiClient.channel);
        param.put("phone_type", ApiClient.phoneType);
        param.put("source", "android_app");
        param.put("os", ApiClient.osVersion);
        param.putInt("sdk", ApiClient.sdkVersion);

        //添加language字段
        param.put("language", LanguageManager.getInstance().getSavedLanguageId());

        EventStatistics.mergeParams(param);
    }

    /**
     * Resets the voice setting, cancels sync, stops the step and Rejoice services, clears DNS,
     * user data, account and cookies, then resets the fields. A Throwable from any step is
     * swallowed, so the steps after it are skipped without notice. mRunAim ends as null because
     * restData runs last.
     */
    public void logout() {
        try {
            AppConfig.getInstance().setVoiceType(11);
            AppConfig.getInstance().setVoiceTypeString("国语女声");
            AppConfig.getInstance().setAppRunningStatus(0);
            DataSyncManager.getPushMgr().cancel();
            DataSyncManager.getPullMgr().cancel();
            ServiceAutoStep.triggerStepReceiver(mMainActivity);
            RejoiceService.stop(mMainActivity);
            ServiceAutoStep.stopStepService(mMainActivity);
            CachedDns.clearCache();
            AppConfig.getInstance().clearUserData();
            AccountHelper.getAccount().logout();
            AccountHelper.onLogout();
            DataSyncManager.releaseAll();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

            mRunAim = getTempRunAim();

            restData();

        } catch (Throwable throwable) {

        }
    }

    private void restData() {

        mRunAim = null;
        fastFlushRedReward = false;
        mStepCountFromCilent = 0;

    }

    /**
     * Hands the pull to g.a. configData also calls this after each refresh.
     */
    public void startPullTask() {
        g.a(new Runnable() {
            @Override
            public void run() {
                DataSyncManager.getPullMgr().tryPull();
            }
        });
    }

    private void startPushTask() {
        g.a(new Runnable() {
            @Override
            public void run() {
                DataSyncManager.getPushMgr().tryPushRecord(true);
            }
        });
    }

    /**
     * The receiver is unregistered from mMainActivity, so that has to happen before mMainActivity
     * is set to null at the end. The location service is stopped, then paused.
     */
    public void onDestroy() {
        mHandler.removeCallbacks(mConfigRunnable);
        //反注册广播
        try {
            if(mReceiver!=null){
                mMainActivity.unregisterReceiver(mReceiver);
                mReceiver=null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //停止定位服务
        try {
            if (null != ydLocationManager) {
                ydLocationManager.stop();
                ydLocationManager.pause();
                ydLocationManager = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        mMainActivity = null;
    }

    /**
     * Pushes when more than 2 minutes have passed since the last push, then runs both server
     * requests under their 2-minute throttles.
     */
    public void onResume() {
        tryPushTickStep();
        syncNetGoal(false);
        requestHistoryRedNum(false);
    }

    /**
     * Local steps and distance (run kinds 0 and 1) are read before the request, so the merge uses
     * values from request time. Example: the first call has mGoalTime 0 and always passes the
     * throttle. A failure retries as a forced call every 15 s until one reply has loaded
     * successfully.
     */
    private void syncNetGoal(boolean forceFlush) {
        if (null == mRunAim) {
            mRunAim = getTempRunAim();
        }
        long timeStamp = System.currentTimeMillis();
        if (forceFlush) {

        } else if (timeStamp - mGoalTime < 2 * 60 * 1000) {
            return;
        }
        mGoalTime = timeStamp;

        final int todaySteps = StepCounter.getTodayStepCount();
        double todayRun = RunnerDbHelper.getInstance().queryTodayDistance(new long[]{0L, 1L});

        final double lastTimeRun = 0;
        String url = AppConfig.apiHost + "/sport/v2/main_page";
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.put("local_date", sdf.format(new Date()));
        ApiClient.getInstance().request(url, paramMap, new NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    if (null == mRunAim) {
                        mRunAim = getTempRunAim();
                    }

                    // The reply is parsed into mRunAim and flagged as loaded before local values
                    // are merged over it.
                    mRunAim.parseJson(apiResult.getBody());
                    mRunAim.loaded = true;
                    parseSportData(mRunAim, todaySteps, todayRun, lastTimeRun);
                } else {
                    // 失败后兜底重试
                    DebugLog.error(SDK_TAG, "syncNetGoal  -> syncNetGoalByInitRunAim");
                    if (mRunAim != null && mRunAim.loaded) {
                        // 加载过有效值不进行重试
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                syncNetGoal(true);
                            }
                        }, 15 * 1000);
                    }
                }
            }
        });
    }

    /**
     * Sends listeners the number of entries in sports_reward_list, or 0 when the list is missing.
     * On failure it retries as a forced call every 15 s for as long as requests fail.
     */
    private void requestHistoryRedNum(boolean forceFlush) {
        long timeStamp = System.currentTimeMillis();
        if (forceFlush) {

        } else if (timeStamp - mRedNumTime < 2 * 60 * 1000) { //2分钟内刷不了
            return;
        }
        mRedNumTime = System.currentTimeMillis();

        String url = AppConfig.apiHost + "/sport/v2/history_reward";
        ParamMap paramMap = ParamMap.create();
        paramMap.putLong("user_id", AccountHelper.getUid());
        paramMap.put("local_date", sdf.format(new Date()));
        ApiClient.getInstance().request(url, paramMap, new NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    JSONArray array = apiResult.getBody().optJSONObject("data").optJSONArray("sports_reward_list");
                    int num = 0;
                    if (null != array) {
                        num = array.length();
                    }

                    for (SportChangeListener p : listeners) {
                        p.onHistoryRedNum(num);
                    }

                } else {
                    // 失败后兜底重试
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestHistoryRedNum(true);
                        }
                    }, 15 * 1000);
                }
            }
        });
    }

    /**
     * Example: server daemon 3000 of 6000 and run 1000 of 3000 turns fastFlushRedReward on. A
     * local run of 1500.7 is larger than 1000 and is stored as 1500 (int cast). A client count of
     * 3200 replaces the server's 3000. If local steps exceed the server value, a push is attempted
     * first.
     */
    private void parseSportData(HomeData runAim, int todaySteps,
                                double todayRun, double lastTimeRun) {
        int daemonServerSteps = runAim.findStepInfo(RunMode.Deamon.code).todaySteps;
        if (todaySteps > daemonServerSteps) { //本地步数大于当前值时尝试上传

            tryPushTickStep();

        }

        int deamonTarget = mRunAim.findStepInfo(RunMode.Deamon.code).getTarget();
        int deamonCurrent = mRunAim.findStepInfo(RunMode.Deamon.code).todaySteps;

        int runDayTarget = mRunAim.findStepInfo(RunMode.Run.code).getTarget();
        int runDistance = mRunAim.findStepInfo(RunMode.Run.code).getRunDistance();

        if (deamonCurrent < deamonTarget && runDistance < runDayTarget) { //开启激进模式
            fastFlushRedReward = true;
        } else {
            fastFlushRedReward = false;
        }

        if (todayRun > runAim.findStepInfo(RunMode.Run.code).getRunDistance()) {
            runAim.findStepInfo(RunMode.Run.code).setRunDistance((int) todayRun);
        }

        if (mStepCountFromCilent > daemonServerSteps) { //比网络返回的值大则使用本地的mStepCountFromCilent
            runAim.findStepInfo(RunMode.Deamon.code).todaySteps = mStepCountFromCilent;
        }

        updateSportHeader(runAim);
    }

    public void onStop() {
        if (!AndroidUtil.isAppOnTop(mMainActivity)) {
            // Posts the string "notforeground" on EventBus when the app is no longer on top.
            // onPause does the same and onStart posts "inforeground".
            EventBus.getDefault().post("notforeground");
        }
    }

    public void onPause() {
        if (!AndroidUtil.isAppOnTop(mMainActivity)) {
            EventBus.getDefault().post("notforeground");
        }

        // Stops the periodic push while paused.
        mHandler.removeCallbacks(mPushRunnable);
    }

    public void onStart() {
        if (AndroidUtil.isAppOnTop(mMainActivity)) {
            EventBus.getDefault().post("inforeground");
        }
    }

    /**
     * Count and time are recorded inside the g.a task before the push, so the 200-step and
     * 2-minute thresholds are measured from the attempt, whatever its outcome.
     */
    public void realPushStep() {
        g.a(new Runnable() {
            @Override
            public void run() {
                mLastSyncStepCount = StepCounter.getTodayStepCount();
                mLastSyncStepTime = System.currentTimeMillis();
                DataSyncManager.getPushMgr().tryPushStep();
                RunNavigator.getInstance().getAutoStepStarter().refresh(AppContext.getContext());
            }
        });
    }

    /**
     * Returns a new HomeData and fills in defaults when it has no step infos, so findStepInfo
     * lookups have entries to work with.
     */
    public HomeData getTempRunAim() {
        HomeData runAim = new HomeData();
        if (null == runAim.getStepInfos()) {
            runAim.initDefaults();
        }

        return runAim;
    }

    /**
     * Example: the last push was yesterday, so both values reset and now - 0 exceeds 120000, which
     * pushes at once. On the same day, a push 90 s ago does nothing, while one 150 s ago pushes.
     */
    public void tryPushTickStep() {
        long timeStamp = System.currentTimeMillis();
        //清零逻辑
        DebugLog.error(SDK_TAG, "tryPushTickStep -> nowTime : " + timeStamp + "  mLastSyncStepTime : " + mLastSyncStepTime + "  isSameDay : " + DateUtil.isSameDay(mLastSyncStepTime, timeStamp));
        if (!DateUtil.isSameDay(mLastSyncStepTime, timeStamp)) {
            mLastSyncStepCount = 0;
            mLastSyncStepTime = 0;
        }

        DebugLog.error(SDK_TAG, "tryPushTickStep ->  nowTime - mLastSyncStepTime : " + (timeStamp - mLastSyncStepTime));
        if ((timeStamp - mLastSyncStepTime) > DELAY_DURATION) { //push
            realPushStep();
        }
    }

    /**
     * A successful record or step push schedules a refresh of the goal data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDataSync eventDataSync) {
        if (eventDataSync.action == EventDataSync.Action.kPushRecordSuccess ||
                eventDataSync.action == EventDataSync.Action.kPushStepSuccess) {
            tryConfigData();
        }
    }

    /**
     * 6 * 2 * 1000 = 12000 ms. Another event within those 12 s restarts the wait, so a burst
     * produces one configData call.
     */
    private void tryConfigData() {
        mHandler.removeCallbacks(mConfigRunnable);
        mHandler.postDelayed(mConfigRunnable, 6 * 2 * 1000);
    }

    /**
     * Merges local values again, then syncs the goal once local steps or distance reach either
     * target. The sync is forced and clears the flag when fastFlushRedReward is set, and throttled
     * otherwise. A pull always follows, even when mRunAim is null.
     */
    private void configData() {
        if (null != mRunAim) {
            int todaySteps = StepCounter.getTodayStepCount();
            double todayRun = RunnerDbHelper.getInstance().queryTodayDistance(new long[]{0L, 1L});
            parseSportData(mRunAim, todaySteps, todayRun, 0D);


            int deamonDayTarget = mRunAim.findStepInfo(RunMode.Deamon.code).getTarget();
            int runDayTarget = mRunAim.findStepInfo(RunMode.Run.code).getTarget();
            if (todaySteps >= deamonDayTarget || todayRun >= runDayTarget) {
                if (fastFlushRedReward) {
                    syncNetGoal(true);
                    fastFlushRedReward = false;
                } else {
                    syncNetGoal(false);
                }
            }
        }
        startPullTask();
    }

    /**
     * Listeners receive runAim and ISportRunAim receives mRunAim; the callers in this class pass
     * mRunAim as runAim.
     */
    private void updateSportHeader(HomeData runAim) {
        notifySportChange(runAim);
        notifyRewardChange(runAim);
        if (null != iSportRunAim) {
            iSportRunAim.onRunAim(mRunAim);
        }
    }

    public void requestNotify() {
        syncNetGoal(true);
        requestHistoryRedNum(true);
    }

    /**
     * Schedules the first step-service check 10 minutes from now; restartStep keeps reposting it
     * after that.
     */
    private void startStep() {
        ServiceAutoStep.resumeStepService(mApplication);
        ServiceAutoStep.reloadStepCount(mApplication);

        mHandler.postDelayed(restartStep, 10 * 60 * 1000);
    }

    /**
     * mMainActivity must already be set; in initSdkWithoutAuth, handPriLocation sets it first.
     * From TIRAMISU on, registration passes RECEIVER_NOT_EXPORTED, so broadcasts from other apps
     * are not delivered.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talsaro.sporti.STEP_CHANGED");
        filter.addAction("ACTION_YD_MOVE_TO_BACK");
        filter.setPriority(Integer.MIN_VALUE);

        mReceiver = new MyBroadCastReceiver(TalsaroSdk.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mMainActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mMainActivity.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Stores the count, resets the sync marks on a day change, pushes when the count gained more
     * than 200 since the last push, raises mRunAim's daemon steps capped at 100000 (120000 is
     * stored as 100000), pushes on reaching the target while in fast mode, then runs the tick
     * check and notifies. Errors are logged and swallowed.
     */
    private void updateStepCount(int stepCount) {
        try {
            DebugLog.error(SDK_TAG, "stepChanged sdk stepCount = " + stepCount);
            if (null == mRunAim) {
                mRunAim = getTempRunAim();
            }
            this.mStepCountFromCilent = stepCount;

            long nowTime = System.currentTimeMillis();
            if (!DateUtil.isSameDay(mLastSyncStepTime, nowTime)) {
                mLastSyncStepCount = 0;
                mLastSyncStepTime = 0;
                fastFlushRedReward = true; //跨天后立即拉取一次red
            }

            // Example: after a day-change reset, a broadcast of 250 gives 250 - 0 > 200 and
            // pushes.
            if (stepCount - mLastSyncStepCount > STEP_COUNT) { //夜里可能会触发
                realPushStep();
            }



            if (stepCount > mRunAim.findStepInfo(RunMode.Deamon.code).todaySteps) {
                mRunAim.findStepInfo(RunMode.Deamon.code).todaySteps = stepCount > 100000 ? 100000 : stepCount; //控制最大值
            }

            if (stepCount >= mRunAim.findStepInfo(RunMode.Deamon.code).getTarget()) {
                if (fastFlushRedReward) {
                    realPushStep();
                    LogHelper.error(SDK_TAG, "updateStepCount --> target achieve --> " + fastFlushRedReward);
                }
            }

            tryPushTickStep();
            updateSportHeader(mRunAim);

        } catch (Throwable e) {
            LogHelper.error(SDK_TAG, "updateStepCount error: " + e.getMessage());
        }
    }

    private void moveTaskToBack(boolean nonRoot) {
        mMainActivity.moveTaskToBack(nonRoot);
    }

    /**
     * Example: kLastGetLocationTs starts at 0, so the first call always passes. Any call within 15
     * minutes of the last start returns early. The provider is chosen by the default sport type;
     * when there is none, nothing starts.
     */
    private void initLocationService() {
        long now = System.currentTimeMillis();
        if (now - kLastGetLocationTs <= 15 * 60 * 1000L) {
            return;
        }

        kLastGetLocationTs = System.currentTimeMillis();

        LocationProvider sportDataProvider = MapManager.getInstance()
                .getLocationProvider(SportTypeSettings.getInstance().getDefaultSportType());

        if (null != sportDataProvider) {
            sportDataProvider.startLocation(new OnSingleLocationCallback());
            ydLocationManager = sportDataProvider.getService();
        }
    }

    /**
     * Receives a location fix and hands the report to g.a.
     */
    private static class OnSingleLocationCallback implements GeoLocationListener {

        private static final String kKeyReportLocationTs = "last_report_location_ts";

        @Override
        public void onGelLocation(final LocationInfo location, String err) {
            g.a(new Runnable() {
                @Override
                public void run() {
                    reportLocationInfo(location);
                }
            });
        }

        /**
         * The distance is measured from the stored site to the new fix before the site is
         * overwritten. The site is always saved. The report is sent only when the fix moved at
         * least 1000 or no report is recorded today, and the network is connected.
         */
        private void reportLocationInfo(LocationInfo info) {
            if (null != info) {
                double lat = info.latitude;
                double lon = info.longitude;

                SiteInfo site = SiteInfoManager.getInstance().getSite();
                double distance = DistanceCalculator.calculateDistance(lon, lat,
                        site.getLongitude(), site.getLatitude());

                site.setLongitude(lon);
                site.setLatitude(lat);

                if (info.hasAddress) {
                    site.setAddress(info.address);
                    site.setProvince(info.province);
                    site.setCity(info.city);
                    site.setArea(info.area);
                    site.setCityCode(info.cityCode);
                }

                SiteInfoManager.getInstance().saveSite(site);
                // 距离变化不大且已上报过时不再上报
                if (distance < 1000.0 && TimeThrottle.isRecordedToday(kKeyReportLocationTs, true)) {
                    return;
                }

                if (!NetStatusObserver.getCurrentState().isConnected) {
                    return;
                }
                // The time is recorded before the report is sent, so a failed report still counts
                // as today's report for nearby fixes.
                TimeThrottle.recordTime(kKeyReportLocationTs, true);
                ReportRequests.reportLocation(lon, lat, true);
            }
        }
    }

    /**
     * Ignores a listener that is already registered, so each listener is notified once per change.
     */
    public void registerSport(SportChangeListener sportChangeListener) {
        if (!listeners.contains(sportChangeListener)) {
            listeners.add(sportChangeListener);
        }
    }

    public void unRegisterSport(SportChangeListener sportChangeListener) {
        if (listeners.contains(sportChangeListener)) {
            listeners.remove(sportChangeListener);
        }
    }

    public void registerReward(RewardListener rewardListener) {
        if (!rewardListeners.contains(rewardListener)) {
            rewardListeners.add(rewardListener);
        }
    }

    public void unRegisterReward(RewardListener rewardListener) {
        if (rewardListeners.contains(rewardListener)) {
            rewardListeners.remove(rewardListener);
        }
    }

    /**
     * Each listener gets the run distance with its target and the daemon steps with their target,
     * plus a reward count that StepMetrics derives from the steps.
     */
    private void notifySportChange(HomeData runAim) {
        for (SportChangeListener p : listeners) {
            int daemonSteps = runAim.findStepInfo(RunMode.Deamon.code).todaySteps;
            int target = runAim.findStepInfo(RunMode.Deamon.code).getTarget();


            float stepF = StepMetrics.getInstance().stepsToFloat(daemonSteps);
            int reward = StepMetrics.getInstance().calcStepSectionCount(stepF);

            p.onRunChange(runAim.findStepInfo(RunMode.Run.code).getRunDistance(), runAim.findStepInfo(RunMode.Run.code).getTarget());
            p.onStepChange(daemonSteps, target, reward);
        }
    }

    private void notifyRewardChange(HomeData runAim) {
        for (RewardListener p : rewardListeners) {
            p.onRewardChange(runAim);
        }
    }

    public void registerEventListener(EventListener p) {
        if (!eventListeners.contains(p)) {
            eventListeners.add(p);
        }
    }

    public void unregisterEventListener(EventListener p) {
        if (eventListeners.contains(p)) {
            eventListeners.remove(p);
        }
    }

    /**
     * Only asks the registered EventListeners to log out; it does not call logout itself.
     */
    public void tryLoginOut() {
        for (EventListener p : eventListeners) {
            p.onRequestLoginOut();
        }
    }

    /**
     * Receives the run progress, the step progress with its reward count, and the history reward
     * count.
     */
    public interface SportChangeListener {

        void onRunChange(int current, int target);

        void onStepChange(int current, int target, int reward);

        void onHistoryRedNum(int num);


    }

    public interface RewardListener {

        void onRewardChange(HomeData runAim);
    }

    public interface ISportRunAim {

        void onRunAim(HomeData runAim);
    }

    public interface EventListener {
        void onRequestLoginOut();
    }


    //静默登陆
    public void initSdkWithoutAuth(Activity activity) {

        // This must run first, because it stores the activity that registerReceiver, initLater and
        // startAliveService use.
        handPriLocation(activity);

        //注册广播消息
        registerReceiver();

        //初始化
        initLater(activity);

        //启动后台服务
        startAliveService();

        //push DB数据
        startPushTask();

        // A push task and a pull task are both handed off here, before the night alarm is set.
        startPullTask();

        // Step recording is turned on only after the services and the alarm are in place.
        startNightJob();

        StepManager.getInstance().setRecording(true);
    }

    /**
     * Starts AlarmService from the stored activity.
     */
    private void startAliveService(){
        Intent intent = new Intent(mMainActivity, AlarmService.class);
        mMainActivity.startService(intent);
    }

    /**
     * True only when the goal data has loaded a switch value of exactly 1; a null mRunAim gives
     * false.
     */
    public boolean isDisplayCard(){
        return mRunAim != null && mRunAim.inviteSwitch  == 1;
    }


    public boolean isDisplayInviteCode(){
        return mRunAim != null && mRunAim.exchangeCodeSwitch == 1;
    }

    public HomeData getCurrentRunAim() {
        return mRunAim;
    }

    public void setISportRunAim(ISportRunAim iSportRunAim) {
        this.iSportRunAim = iSportRunAim;
    }

    /**
     * Example: if today starts at T, the alarm time is T + 86400000 + 900000 = T + 87300000 ms. A
     * matching PendingIntent (same action, request code 0) replaces any earlier alarm. From S on,
     * mutability has to be given, so FLAG_IMMUTABLE is used. From M on, the alarm also fires while
     * the device is idle.
     */
    private void startNightJob() {
        // 次日 00:15
        long ts = DateUtil.getDayStart(System.currentTimeMillis()) + 24 * 60 * 60 * 1000L + 15 * 60 * 1000L;
        AlarmManager alarmManager = (AlarmManager) AppContext.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(AppContext.getContext(), AlarmReceiver.class);
        intent.setAction("com.talsaro.sporti.start.night.job_");
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(AppContext.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(AppContext.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ts, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, ts, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, ts, pendingIntent);
        }
    }

}
