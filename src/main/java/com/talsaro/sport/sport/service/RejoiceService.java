/*
 * Runs as a sticky foreground Android service that records outdoor sports from location updates
 * through RunRecorder and indoor runs from the step counter through IndoorRunTracker. Commands
 * reach it in three ways: intents with an int "action" extra through onStartCommand, EventBus
 * events (SportEventLocation for location sports, RunEvent for indoor runs, RunInfo for voice
 * clips), and a registered broadcast receiver for screen, unlock and app actions. Starting a sport
 * acquires the keep-alive tool, shows the ongoing notification and starts a one-second
 * ElapsedTimer whose ticks push elapsed time to the active tracker and renew location and
 * keep-alive work. Finishing or discarding reverses those steps and relaunches the background step
 * service. Many methods branch on the four is*RecordStart flags, and a static lock serialises run
 * recovery.
 */
package com.talsaro.sport.sport.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.litesuits.a.a.g;
import com.umeng.analytics.MobclickAgent;
import com.talsaro.location.aidl.ILocationMonitorService;
import com.talsaro.location.aidl.ILocationService;
import com.talsaro.sport.R;
import com.talsaro.sport.aidl.server.TransferActivity;
import com.talsaro.sport.alive.BatterReceiver;
import com.talsaro.sport.alive.RepeatWorker;
import com.talsaro.sport.common.timer.Timer2;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.AppForegroundUtil;
import com.talsaro.sport.common.utils.ArgumentChecks;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.geo.RunDbHelper;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.location.HealthStatusListener;
import com.talsaro.sport.health.base.location.LocationService;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.ReportRequests;
import com.talsaro.sport.health.base.permission.PermissionUtils;
import com.talsaro.sport.health.controller.ListenerBinder;
import com.talsaro.sport.health.controller.MapManager;
import com.talsaro.sport.health.controller.SportListener;
import com.talsaro.sport.health.controller.StepManager;
import com.talsaro.sport.health.data.DayCounter;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.data.RunFormatUtils;
import com.talsaro.sport.health.data.RunType;
import com.talsaro.sport.health.data.SportTypeSettings;
import com.talsaro.sport.health.preference.PreferenceStore;
import com.talsaro.sport.health.voice.VoiceManager;
import com.talsaro.sport.sport.controller.ElapsedTimer;
import com.talsaro.sport.sport.controller.IndoorRunTracker;
import com.talsaro.sport.sport.controller.ServiceAutoStep;
import com.talsaro.sport.sport.controller.deamon.KeepAliveManager;
import com.talsaro.sport.sport.controller.deamon.ServiceWakeMainProcess;
import com.talsaro.sport.sport.event.SportEventLocation;
import com.talsaro.sport.sport.main.ActivitySportLockScreen;
import com.talsaro.sport.sport.run.RunInfo;
import com.talsaro.sport.sport.run.inner.IndoorRunCallback;
import com.talsaro.sport.sport.run.inner.InnerRunActivity;
import com.talsaro.sport.sport.run.inner.RunEvent;
import com.talsaro.sport.sport.run.outer.RunningActivity;
import com.talsaro.sport.sport.run.outer.tracking.RunRecorder;
import com.talsaro.sport.step.StepCounter;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RejoiceService extends Service {

    /**
     * Cache taken from AccountHelper.getCache in onCreate. exitProcess writes
     * hardware_step_last_start_ts = 0 into it just before the process exits, and skips the write
     * if the cache was never set.
     */
    private PreferenceStore mulProcessPreferences;
    public static final String TAG = "RejoiceService";
    /**
     * Key prefix passed to DayCounter.buildDateKey. onCreate increments the counter for it and
     * exitProcess decrements it, so the value counts service creations that have not ended through
     * exitProcess.
     */
    public static final String kKeyTimesCounter = "run_process";
    /**
     * Preference key under which onScreenOn saves the time of the last screen_on report, so the
     * daily limit holds across process restarts.
     */
    private static final String kKeyLastReportScreenTs = "last_report_screen_ts";

    public static final String ACTION_MOVE_TO_BACK = "ACTION_YD_MOVE_TO_BACK";
    public static final String ACTION_LIKE_SPEEK = "action_like_speek";
    public static final String ACTION_CHECK_RECOVERY = "action_check_recovery";
    public static final String ACTION_RESET_VOICE = "action_reset_voice";

    public static final String ACTION_SENSOR_DATA_CHECK_START = "action_sensor_data_check_start";
    public static final String ACTION_SENSOR_DATA_CHECK_END = "action_sensor_data_check_end";
    /**
     * Intent extra name read by onStartCommand. It holds one of the kAction* ints.
     */
    private static final String kKeyAction = "action";
    /**
     * Also the default for getIntExtra. onStartCommand has no case for it, so an intent with this
     * value only runs the common setup and callMainProcess.
     */
    public static final int kActionStart = 0;
    public static final int kActionKillProcess = 2;

    public static final int kActionPreLocation = 10;
    public static final int kActionCancelPreLocation = 11;

    /**
     * Sent by stop(). onStartCommand tests for it before its switch and calls exitProcess, which
     * ends the whole process with System.exit instead of stopping the service.
     */
    public static final int kActionStop = -1;

    /**
     * Passed to ServiceLauncher.startService together with this class by initService and
     * releaseWakeLock, when no sport holds the keep-alive tool. acquireWakeLock passes
     * kDeamonInSport instead while a sport runs.
     */
    private static final int kDeamonNormal = 600;
    private static final int kDeamonInSport = 15;

    /**
     * 10 * 60 * 1000 = 600000 ms, so callMainProcess starts ServiceWakeMainProcess at most once
     * per ten minutes.
     */
    private static final long kMinProgressCommandDT = 10 * 60 * 1000;
    /**
     * Static, so the throttle in callMainProcess applies across service instances within one
     * process and starts over when the process dies.
     */
    private static long sLastStartCommandTime;

    /**
     * Static so that setIndoorRunStepCallback can set it before an instance exists. startInnerRun
     * gives it to a new IndoorRunTracker, or re-attaches it to an existing one.
     */
    private static IndoorRunCallback sStepCallback;

    /**
     * Copied from AppConfig.isRunLockScreen on each startTimer call. keepAliveTime opens a lock
     * screen only while it is true.
     */
    private boolean bRunLockScreen;
    //室内跑步
    private IndoorRunTracker indoorRunStepListener;
    /**
     * Each of these four flags is true while a sport of that kind is recording. keepAliveTime,
     * tryRecoverRun, the screen receiver and the notification code all branch on them.
     */
    private boolean isInnerRecordStart = false;
    private boolean isOutRecordStart = false;
    private boolean isBicycleRecordStart = false;
    private boolean isHikingRecordStart = false;
    /**
     * NotificationManager fetched on first use and shared by showRealNotify and deleteNotify.
     */
    private NotificationManager manager;
    private boolean keepScreenOn;

    //timer
    private Timer mTimer;
    /**
     * Elapsed milliseconds at the last keep-alive alarm refresh in the timer callback. A value of
     * 0 means no tick has been stored yet.
     */
    private long mLastCostTime;

    /**
     * Static monitor shared by all instances. tryRecoverRun holds it so that checking the start
     * flags and launching the recovery screen happen as one step.
     */
    private static final Object lock = new Object();
    /**
     * moveToHome acts only while this is true, and clears it once it has launched the home screen.
     */
    private boolean mbMoveToFront = false;
    //run start time
    private long mRunStartTime = 0;
    /**
     * Milliseconds carried over from a recovered record. The timer adds the wall time since
     * mRunStartTime, minus mRunPauseTime, to get the used time.
     */
    private long mRunCostTime = 0;
    /**
     * Wall-clock ms at the latest pause. onSportResume subtracts it and then resets it to 0.
     */
    private long mRunPauseStartTime = 0;
    /**
     * Reset to 0 by stopInnnerRun and stopOutterRun.
     */
    private long mRunPauseTime = 0;//运动暂停了多长时间

    /**
     * Set by tryRecoverRun for an indoor record, so that the next startInnerRun skips the start
     * voice clip. startInnerRun clears it after creating its tracker.
     */
    private boolean mbInnerRunRecover = false;
    /**
     * Returned by every onBind call, so all clients share one binder per service instance.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * ID passed to startForeground for the workout notification. stopForeground(true) removes that
     * notification again.
     */
    private int runNotificationId = 1213;
    /**
     * 运动数据恢复广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // SCREEN_OFF clears has_form_lock_screen_to_run before calling keepAliveTime(true),
        // because keepAliveTime opens a lock screen only while that preference is false. Passing
        // true lets the check pass even if PowerManager still reports the display as interactive.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            // Both sensor-check actions are ignored while StepManager has no step counter.
            if (ACTION_SENSOR_DATA_CHECK_START.equals(action) && StepManager.getInstance().getStepCounter() != null) {//强制开传感器数据检测
                StepManager.getInstance().getStepCounter().setSensorDataCheck(true);
            } else if (ACTION_SENSOR_DATA_CHECK_END.equals(action) && StepManager.getInstance().getStepCounter() != null) {//关闭强制性检测
                StepManager.getInstance().getStepCounter().setSensorDataCheck(false);
            } else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
                isScreenOn = false;
                boolean tipSceen = AppConfig.getInstance().isTipScreenEnabled();
                AppContext.getDefaultPreferences().edit().putBoolean("has_form_lock_screen_to_run", false).apply();
                keepAliveTime(true);
                boolean isLogIn = AccountHelper.getAccount().hasUser();
                // The lock activity opens only when a user is logged in, the tip-screen setting is
                // on and no sport of any kind is recording. The step refresh below omits
                // isInnerRecordStart, so it also runs during an indoor run.
                if (isLogIn && tipSceen && !isOutRecordStart
                        && !isBicycleRecordStart && !isInnerRecordStart && !isHikingRecordStart) {
                    openLockActivity();
                }
                if (isLogIn && !isOutRecordStart && !isBicycleRecordStart && !isHikingRecordStart) {
                    ServiceAutoStep.refreshStepCheck(context);
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                isScreenOn = true;
                keepAliveTime(false);
                // moveToHome runs before onScreenOn and does nothing unless mbMoveToFront is set.
                moveToHome();
                onScreenOn();
                if (AccountHelper.getAccount().hasUser()
                        && !isOutRecordStart && !isBicycleRecordStart && !isHikingRecordStart) {
                    ServiceAutoStep.refreshStepCheck(context);
                }
            } else if (ACTION_LIKE_SPEEK.equalsIgnoreCase(action)) {
                speekLike();
            } else if (ACTION_CHECK_RECOVERY.equalsIgnoreCase(action)) {
                tryRecoverRun();
            } else if (ACTION_RESET_VOICE.equalsIgnoreCase(action)) {
                resetVoice();
            } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(action)) {  /// 解锁屏幕
                com.talsaro.sport.health.controller.ServiceLauncher.startRejoiceService(AppContext.getContext());
            } else if (action.equals("com.talsaro.sport.language.action.CHANGE_LOCAL")) {
            }
        }
    };
    //location info
    public RunRecorder rejoiceLocationListener = null;
    /**
     * Listener registered through LocalBinder.registerListener. startLocationSport passes it to
     * the RunRecorder, the timer sends it the second count, and stopOutterRun sets it to null.
     */
    private SportListener runCallBack = null;
    //location monitor
    private ILocationMonitorService locationMonitorServiceAIDL = null;
    /**
     * Replaced on each startBindLocationMonitorService call, including the rebind made after a
     * disconnect.
     */
    private ServiceConnection connection = null;

    /**
     * Passed to ILocationMonitorService.enterForeground when the monitor connects. It is separate
     * from runNotificationId.
     */
    private int notificationID = 1;

    /**
     * Guards initService, so EventBus and receiver registration run once per instance even though
     * onStartCommand runs on every start request.
     */
    private boolean hasInit = false;

    /**
     * One-second ElapsedTimer created by startTimer and cancelled by stopTimer. onSportPause and
     * onSportResume forward to it.
     */
    private ElapsedTimer timer = null;

    /**
     * Divisor in seconds for the periodic keepAliveTime call in the timer callback. startTimer
     * lowers it to 5 for device models matching its substring test.
     */
    private long keepAliveIntervalTime = 10;
    /**
     * Set only after ReportRequests.reportSdkEvent returns without throwing. A failed report
     * leaves it false, so a later 300 s tick tries again.
     */
    private boolean isReport = false;
    //location
    private LocationService ydLocationManager = null;

    /**
     * Kept in memory after the first read from preferences. A value of 0 means it has not been
     * loaded yet.
     */
    private long lastReportScreenTs = 0;
    /**
     * Fetched on first use by isScreenOff.
     */
    PowerManager mPmPowerService = null;
    private PhoneStateListener phoneStateListener = null;
    /**
     * Written by the phone-state listener: true while ringing or off-hook. keepAliveTime opens no
     * lock screen while it is true.
     */
    private boolean inCall = false;
    /**
     * Fetched by registerPhoneCallStateListener and set to null on unregister, so the next
     * register fetches it again.
     */
    private TelephonyManager mTelphoneMgr = null;

    /**
     * Created by registerBatteryReceiver and set to null after unRegisterBattery unregisters it.
     */
    private BatterReceiver batterReceiver;/// 电池的
    /**
     * Starts true and follows the SCREEN_ON and SCREEN_OFF broadcasts. keepAliveTime refreshes the
     * foreground notification only while it is true.
     */
    private boolean isScreenOn = true;

    /**
     * The base context goes through com.jcminarro.philology.a_2.a and then
     * ViewPumpContextWrapper.wrap before Service stores it. Every getString call in this class
     * resolves through that wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(com.jcminarro.philology.a_2.a.a(newBase)));
    }

    /**
     * Starts the service with the given kAction* value in the extra. From API 26
     * startForegroundService is used, and the service must then call startForeground quickly,
     * which onCreate and onStartCommand do through setForeground. Any Throwable, such as a start
     * the system refuses, is only printed.
     */
    public static void sendAction(Context context, int action) {
        try {
            final Intent intent = new Intent(context, RejoiceService.class);
            intent.putExtra(kKeyAction, action);
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same start path as sendAction but with no action extra, so onStartCommand skips its switch.
     * Unlike sendAction, exceptions reach the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RejoiceService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Stops by starting: the kActionStop extra makes onStartCommand call exitProcess, which ends
     * the process with System.exit. A null context returns at once.
     */
    public static void stop(Context context) {
        if (context == null)
            return;
        final Intent intent = new Intent(context, RejoiceService.class);
        intent.putExtra(kKeyAction, kActionStop);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    //重启RejoiceService，延迟两秒后启动
    public static void restart(Context context) {
        // If the caller runs in the same process as the service, the exitProcess triggered by stop
        // ends the caller too, and the Timer2 callback that calls start never fires.
        stop(context);
        new Timer2(2000, false) {
            @Override
            protected void onFire() {
                RejoiceService.start(context);
            }
        }.start();
    }

    /**
     * Total paused milliseconds of the current run. onSportResume adds to it, and each stop method
     * resets it.
     */
    public long getRunPauseTime() {
        return mRunPauseTime;
    }

    //恢复未结束的运动
    private void tryRecoverRun() {
        // Returns at once if any sport is recording. Otherwise the latest record from RunDbHelper
        // decides the path. No record launches the background step service instead. Kind 1 reopens
        // the indoor screen with mbInnerRunRecover set. Any other kind reports its duration and
        // reopens the outdoor running screen.
        synchronized (lock) {
            if (isOutRecordStart || isHikingRecordStart || isBicycleRecordStart || isInnerRecordStart) {
                return;
            }
            // 判断是否有本地的跑步记录，有记录走跑步恢复
            RunRecord runRecord = RunDbHelper.getLastRun();
            if (runRecord == null) {
                ServiceAutoStep.launchStepService(this);
                return;
            }
            DebugLog.error(TAG, "tryRecoverRun dist : " + runRecord.getDistance() + " , time : " +
                    runRecord.getCostTime() + " , kind_id : " + runRecord.getKindId());
            if (runRecord.getKindId() == 1) {/// 1：室内跑
                // Read by startInnerRun to skip the start clip when the indoor run resumes.
                mbInnerRunRecover = true;
                InnerRunActivity.startRecovered(getApplicationContext(), runRecord, "service");
            } else {
                ReportRequests.reportRunDuration(runRecord, true);
                RunningActivity.startRunActivity(getApplicationContext(), runRecord, "service");
            }
        }
    }

    /**
     * Reports screen_on at most once per 86400000 ms (24 h). Example: with nothing stored,
     * lastReportScreenTs is 0 and dt equals the current epoch milliseconds, far above the limit,
     * so the first screen-on reports. The saved value is DateUtil.getDayStart of that moment, and
     * later checks measure from it rather than from the report time. The timestamp is saved before
     * the report, so a failed report is not retried within that window.
     */
    private void onScreenOn() {
        if (lastReportScreenTs == 0) {
            lastReportScreenTs = AppContext.getSimpleKvPreferences().getLong(kKeyLastReportScreenTs, 0);
        }
        long dt = System.currentTimeMillis() - lastReportScreenTs;
        if (dt > 86400000L) {
            lastReportScreenTs = DateUtil.getDayStart(System.currentTimeMillis());
            AppContext.getSimpleKvPreferences().edit().putLong(kKeyLastReportScreenTs, lastReportScreenTs).apply();
            try {
                ReportRequests.reportRawData("screen_on_off", "screen_on");
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Stores the callback statically. A tracker that already exists receives it only on the next
     * startInnerRun, which calls setListener on it.
     */
    public static void setIndoorRunStepCallback(IndoorRunCallback callback) {
        sStepCallback = callback;
    }

    /**
     * Also refreshes the foreground notification on API 26+. Every client receives the same
     * LocalBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogHelper.error(TAG, "[SERVICE] onBind ");

        if (Build.VERSION.SDK_INT >= 26) {
            setForeground();
        }

        return binder;
    }

    /**
     * On API 26+ startForeground must follow startForegroundService within a short time, so
     * setForeground runs first. Each creation increments the run_process counter that exitProcess
     * decrements.
     */
    @Override
    public void onCreate() {
        DebugLog.error("zhangsan", "跑步服务开启");
        LogHelper.error(TAG, "[SERVICE] onCreate");
        if (Build.VERSION.SDK_INT >= 26) {
            setForeground();
        }
        DayCounter.increment(DayCounter.buildDateKey(kKeyTimesCounter, 0));

        if (mulProcessPreferences == null) {
            mulProcessPreferences = AccountHelper.getCache();
        }
        super.onCreate();
    }

    /**
     * kStart has no break. After startLocationSport sets rejoiceLocationListener, control reaches
     * the kRecover check, which returns because the recorder now exists. kRecover runs its body
     * only when no recorder exists: it flushes GPS points for the record's local id, starts
     * recording with recover = true and re-enables keep-alive. kFinish calls stopOutterRun(false),
     * which ends in RunRecorder.finish. kDiscard passes true, which ends in RunRecorder.stop. Both
     * clear the outdoor, bicycle and hiking flags and set the running status to 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SportEventLocation event) {
        switch (event.type) {
            case kStart:
                DebugLog.error(TAG, "start out run");
                VoiceManager.getInstance().setEnabled(AppConfig.getInstance().isVoiceSwitch());
                startLocationSport(false, event.label, event.record);
                ReportRequests.reportRunningRecover(event.record.getKindId(), false);
                setAlarmServiceRuning();
            case kRecover:
                if (rejoiceLocationListener != null) {//已恢复
                    return;
                }
                RunnerDbHelper.getInstance().flushGpsPoints(event.record.getLocalId());
                DebugLog.error(TAG, "recover id : " + event.record.getLocalId() +
                        " , dist :" + event.record.getDistance() + " , cost_time : " +
                        event.record.getCostTime());
                startLocationSport(true, event.label, event.record);
                VoiceManager.getInstance().setEnabled(AppConfig.getInstance().isVoiceSwitch());
                ReportRequests.reportRunningRecover(event.record.getKindId(), true);
                setAlarmServiceRuning();
                break;
            case kPause:
                // onSportPause records the pause start before the recorder is told the user
                // paused. Keep-alive work then stops until the sport resumes.
                onSportPause();
                if (isOutRecordStart || isBicycleRecordStart) {
                    speak("zantingpaobu");//暂停跑步
                } else if (isHikingRecordStart) {
                    speak("hiking/yundongyizanting");
                }
                if (rejoiceLocationListener != null) {
                    rejoiceLocationListener.setPausedByUser(true);
                }
                resetAlarmService();
                return;

            case kRestart:
                if (isOutRecordStart || isBicycleRecordStart) {
                    speak("jixupaobu");//继续跑步
                } else if (isHikingRecordStart) {
                    speak("hiking/yundongyihuifu");
                }
                // onSportResume adds the pause length before the recorder resumes, so the next
                // tick's usedTimeMillis already excludes that pause.
                onSportResume();
                if (rejoiceLocationListener != null) {
                    rejoiceLocationListener.setPausedByUser(false);
                }
                setAlarmServiceRuning();
                return;
            case kFinish:
                DebugLog.error(TAG, "finish run");
                stopOutterRun(false);
                isBicycleRecordStart = false;
                isOutRecordStart = false;
                isHikingRecordStart = false;
                resetAlarmService();
                AppConfig.getInstance().setAppRunningStatus(0);
                return;

            case kDiscard:
                DebugLog.error(TAG, "discard run");
                stopOutterRun(true);
                isBicycleRecordStart = false;
                isOutRecordStart = false;
                isHikingRecordStart = false;
                resetAlarmService();
                AppConfig.getInstance().setAppRunningStatus(0);
                return;
            // When the running screen pauses during an outdoor, hiking or bicycle sport,
            // keepAliveTime may open the lock screen if the display is off. Control then falls
            // through to default.
            case kActivityPause:
                if (isOutRecordStart || isHikingRecordStart || isBicycleRecordStart) {
                    keepAliveTime(false);
                }
            default:
                break;
        }

    }

    /**
     * 运动中开启保活机制
     */
    private void setAlarmServiceRuning() {
        // Starts the keep-alive mechanisms in this order: KeepAliveVoice, the PermissionUtils
        // alarm, a periodic RepeatWorker tagged re-worker, and the battery receiver. Earlier
        // re-worker work is cancelled first, so repeated calls on start, resume and recovery leave
        // one request queued. A failure is logged and skips the remaining steps.
        try {
            KeepAliveVoice.getInstance().startKeepAlive();
            PermissionUtils.startKeepAliveAlarm(this);
            String tag = "re-worker";
            WorkManager.getInstance().cancelAllWorkByTag(tag);
            PeriodicWorkRequest mPeriodicWorkRequest = new PeriodicWorkRequest.Builder(RepeatWorker.class, 15, TimeUnit.SECONDS).addTag(tag).build();
            WorkManager.getInstance().enqueue(mPeriodicWorkRequest);/// 添加任务
            registerBatteryReceiver();
        } catch (Throwable e) {
            LogHelper.error("KEEP_ALIVE", "KeepAliveBlankVoice start fail:" + e.getMessage());
        }
    }

    /**
     * Reverses setAlarmServiceRuning: stops the voice and alarm, cancels re-worker work and
     * unregisters the battery receiver. It runs on pause, finish and discard. An exception in an
     * early step skips the later ones.
     */
    private void resetAlarmService() {
        try {
            KeepAliveVoice.getInstance().stopKeepAlive();
            PermissionUtils.stopKeepAliveAlarm(this);
            String tag = "re-worker";
            WorkManager.getInstance().cancelAllWorkByTag(tag);
            unRegisterBattery();

        } catch (Throwable e) {
            LogHelper.error(TAG, "KeepAliveBlankVoice stop fail:" + e.getMessage());
        }
    }

    /**
     * Registers on the application context, so unRegisterBattery must unregister through that same
     * context.
     */
    private void registerBatteryReceiver() {
        if (batterReceiver == null) {
            batterReceiver = new BatterReceiver();
        }
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_BATTERY_CHANGED);//电池变化的
        AppContext.getContext().registerReceiver(batterReceiver, f);
    }

    /**
     * The null check lets pause and finish call this even when no battery receiver was registered.
     */
    private void unRegisterBattery() {
        if (batterReceiver != null) {
            AppContext.getContext().unregisterReceiver(batterReceiver);
            batterReceiver = null;
        }
    }

    /**
     * Binds LocationMonitorService by an explicit component in this package. On disconnect it
     * starts TransferActivity and binds again with a new connection. On connect it stores the AIDL
     * proxy and asks the monitor to enter the foreground with notificationID. A RemoteException
     * from that call is ignored and the proxy stays stored.
     */
    private void startBindLocationMonitorService() {
        connection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                try {
                    createTransferActivity();
                    startBindLocationMonitorService();
                    DebugLog.error("LocationMonitorService", "RejoiceService onServiceDisconnected LocationMonitorService");
                } catch (Throwable e) {
                    //no-op
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ILocationMonitorService locationAidl = ILocationMonitorService.LocationMonitorStub.asInterface(service);
                locationMonitorServiceAIDL = locationAidl;
                try {
                    locationMonitorServiceAIDL.enterForeground(notificationID);
                } catch (RemoteException e) {
                }
                DebugLog.error("LocationMonitorService", "RejoiceService onServiceConnected LocationMonitorService");
            }
        };

        Intent intent = new Intent();
        intent.setClassName(getApplicationContext(), "com.talsaro.sport.sport.service.LocationMonitorService");
        intent.setComponent(new ComponentName(getPackageName(), "com.talsaro.sport.sport.service.LocationMonitorService"));

        bindService(intent, connection, Context.BIND_AUTO_CREATE);
        DebugLog.error("LocationMonitorService", "RejoiceService bind LocationMonitorService");
    }

    /**
     * Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK. The intent carries
     * the FROM_SELF action.
     */
    private void createTransferActivity() {
        Intent intent = new Intent(this, TransferActivity.class);
        intent.setComponent(new ComponentName(getPackageName(), "com.talsaro.sport.aidl.server.TransferActivity"));
        intent.setAction("com.talsaro.sport.aidl.server.TransferActivity.FROM_SELF");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * kActionStart is ignored while a tracker exists, so a repeated start creates no second
     * tracker or step-counter session. kActionFinish stops the tracker with false only if an
     * indoor run was started. kActionCancel passes true and plays the end clip. Unknown types
     * reach ArgumentChecks.assertTrue(false).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RunEvent event) {
        switch (event.type) {
            case kActionStart:
                VoiceManager.getInstance().setEnabled(AppConfig.getInstance().isVoiceSwitch());
                if (indoorRunStepListener != null) {
                    return;
                }
                if (!isInnerRecordStart) {
                    isInnerRecordStart = true;
                }
                startInnerRun(event.record);
                ReportRequests.reportRunningRecover(event.record.getKindId(), false);
                break;
            case kActionPause:
                speak("zantingpaobu");/// 暂停跑步
                if (indoorRunStepListener != null) {
                    indoorRunStepListener.pause();
                }
                onSportPause();
                resetAlarmService();
                break;
            case kActionRestart:
                onSportResume();
                indoorRunStepListener.resume();
                speak("jixupaobu");/// 继续跑步
                setAlarmServiceRuning();
                break;
            case kActionFinish:
                if (isInnerRecordStart) {
                    indoorRunStepListener.onStopRequested(false);
                    stopInnnerRun();
                    isInnerRecordStart = false;
                }
                break;
            case kActionCancel:
                isInnerRecordStart = false;
                speak("jieshupaobu");/// 结束跑步
                indoorRunStepListener.onStopRequested(true);
                stopInnnerRun();
                break;

            default:
                ArgumentChecks.assertTrue(false);
                break;
        }

    }

    /**
     * Plays the clip named in info.value. A null info or an empty value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RunInfo info) {
        if (info != null && !TextUtils.isEmpty(info.value)) {
            speak(info.value);
        }
    }

    /**
     * Unregisters from EventBus, then cancels the java.util.Timer, the keep-alive tool and the
     * receiver. unregisterReceiver throws IllegalArgumentException for a receiver that was never
     * registered. Because the ServiceLauncher restart shares that try block, the restart is then
     * skipped.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        releaseWakeLock();
        try {
            unregisterReceiver(receiver);
            com.talsaro.sport.health.controller.ServiceLauncher.startRejoiceService(AppContext.getContext());
        } catch (Throwable e) {
            //no-op
        }
        super.onDestroy();
    }

    /**
     * Pauses the ElapsedTimer if one exists, and records when the pause began for onSportResume.
     */
    private void onSportPause() {
        if (timer != null) {
            timer.pause();
        }
        mRunPauseStartTime = System.currentTimeMillis();
    }

    /**
     * Example: paused at 100000 ms and resumed at 130000 ms adds 30000 to mRunPauseTime. With no
     * recorded pause, mRunPauseStartTime is 0 and the whole current time would be added, so each
     * resume must follow a pause.
     */
    private void onSportResume() {
        if (timer != null) {
            timer.resume();
        }
        // Pause length is measured from the last onSportPause and added to the total. The start
        // marker is then cleared.
        mRunPauseTime += System.currentTimeMillis() - mRunPauseStartTime;
        mRunPauseStartTime = 0;
    }

    /**
     * Subscribes the shared receiver to the screen, unlock and app actions. Priority 1000 only
     * affects ordering among receivers of ordered broadcasts. From API 33 the
     * RECEIVER_NOT_EXPORTED flag is passed explicitly.
     */
    protected void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LIKE_SPEEK);
        filter.addAction(ACTION_CHECK_RECOVERY);
        filter.addAction(ACTION_RESET_VOICE);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ACTION_SENSOR_DATA_CHECK_START);
        filter.addAction(ACTION_SENSOR_DATA_CHECK_END);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.setPriority(1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * onStartCommand calls this on every start, and EventBus.register throws if the same
     * subscriber registers twice, so the hasInit guard is needed. Recovery is tried only when
     * AppConfig.isAppRunning is true. The run starts in this class write status 1 or 2, and the
     * stops write 0.
     */
    private void initService() {
        if (hasInit) {
            return;
        }
        hasInit = true;
        ServiceLauncher.startService(getApplicationContext(), RejoiceService.class, kDeamonNormal);
        EventBus.getDefault().register(this);
        ServiceAutoStep.startStepService(this);
        registerReceiver();

        if (AppConfig.getInstance().isAppRunning()) {
            tryRecoverRun();
        }
        MobclickAgent.onResume(this);
    }

    /**
     * Every start request refreshes the foreground notification, raises thread priority and runs
     * initService. The action is read only when the extra is present. kActionStop and
     * kActionKillProcess both call exitProcess, which does not return. START_STICKY asks the
     * system to recreate the service after it is killed; the recreation brings a null intent,
     * which the null check handles.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.error(TAG, "onStartCommand");
        if (Build.VERSION.SDK_INT >= 26) {
            setForeground();
        }
        setPrority();
        initService();

        if (intent != null && intent.hasExtra(kKeyAction)) {
            int action = intent.getIntExtra(kKeyAction, kActionStart);
            if (action == kActionStop) {
                exitProcess();
                return START_NOT_STICKY;
            }
            switch (action) {
                case kActionPreLocation:
                    prepareLocation();
                    break;
                case kActionKillProcess:
                    exitProcess();
                    break;
                case kActionCancelPreLocation:
                    stopLocation();
                    break;
                default:
                    break;
            }
        }
        callMainProcess();
        return START_STICKY;
    }

    /**
     * Undoes the onCreate counter increment and clears hardware_step_last_start_ts, then
     * System.exit(0) ends the whole process with every component in it. A failing cache write is
     * ignored, so the exit still happens.
     */
    private void exitProcess() {
        DayCounter.decrement(DayCounter.buildDateKey(kKeyTimesCounter, 0));
        try {
            if (mulProcessPreferences != null) {
                mulProcessPreferences.putLong("hardware_step_last_start_ts", 0);
            }
        } catch (Throwable e) {
            //np
        }
        System.exit(0);
    }

    /**
     * Example: after a start at time T, a command at T + 300000 ms is skipped (300000 < 600000).
     * One at T + 600000 ms starts ServiceWakeMainProcess and moves the mark to that time. The mark
     * moves even if the start then fails and is only printed.
     */
    private void callMainProcess() {
        long timestamp = System.currentTimeMillis();
        if (timestamp - sLastStartCommandTime < kMinProgressCommandDT) {
            return;
        }
        sLastStartCommandTime = timestamp;
        try {
            Intent intent = new Intent(this, ServiceWakeMainProcess.class);
            startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and starts the KeepAliveManager once per run, and switches ServiceLauncher to
     * kDeamonInSport (15). A second call while one is held reaches
     * ArgumentChecks.assertTrue(false), and anything thrown is swallowed. releaseWakeLock must run
     * before the next sport acquires it.
     */
    private void acquireWakeLock() {
        try {
            if (keepAliveTool == null) {
                keepAliveTool = new KeepAliveManager(this, "rejoice_service", 1);
                keepAliveTool.start();
                ServiceLauncher.startService(getApplicationContext(), RejoiceService.class, kDeamonInSport);
            } else {
                ArgumentChecks.assertTrue(false);
            }
        } catch (Throwable e) {
            //np
        }
    }

    /**
     * Non-null only between acquireWakeLock and releaseWakeLock.
     */
    private KeepAliveManager keepAliveTool;

    /**
     * Stops and drops the keep-alive tool if one exists. It always resets ServiceLauncher to
     * kDeamonNormal (600), even when no tool was held.
     */
    private void releaseWakeLock() {
        if (keepAliveTool != null) {
            keepAliveTool.stop();
            keepAliveTool = null;
        }
        ServiceLauncher.startService(getApplicationContext(), RejoiceService.class, kDeamonNormal);
    }

    /**
     * Runs on the ACTION_RESET_VOICE broadcast. Later speak and setEnabled calls use whatever
     * instance VoiceManager.getInstance gives then.
     */
    public void resetVoice() {
        VoiceManager.releaseInstance();
    }

    /**
     * Stores the listener for runs started later, and attaches it to the current recorder at once
     * if one exists.
     */
    public void setRunCallBack(SportListener callBack) {
        this.runCallBack = callBack;
        if (rejoiceLocationListener != null) {
            rejoiceLocationListener.setListener(callBack);
        }
    }

    // mode : 运动类型，0是室外跑 1是室内跑
    public void showNotification(int mode, boolean keepRecord) {
        // Picks the screen the notification opens: RunningActivity for outdoor or hiking runs and
        // for the bicycle mode, a fitness activity named by class string for the train mode, and
        // InnerRunActivity otherwise. SINGLE_TOP with CLEAR_TOP brings an existing instance to the
        // top instead of stacking a new one. The request code is the current time cast to int.
        // Example: mode 0 with keepRecord false, which setForeground uses when nothing records,
        // gives the string_20000017 title and text and no content intent.
        Intent intent;
        if (isOutRecordStart || isHikingRecordStart || mode == RunType.bicycle.ordinal()) {
            intent = new Intent(this, RunningActivity.class);
        } else if (mode == RunType.train.ordinal()) {
            intent = new Intent();
            final String path = "com.talsaro.sport.ui.fitness.ActivityStartFitnessTraining";
            intent.setClassName(this, path);
        } else {
            intent = new Intent(this, InnerRunActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // API 31+ requires an explicit mutability flag, so FLAG_IMMUTABLE is used there. Older
        // versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(),
                    intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String title = getString(R.string.string_20000035);
        if (mode == 0 || mode == 1) {
            title = getString(R.string.string_20000035);
        }
        String text = getString(R.string.string_20000037);
        if (isOutRecordStart || isHikingRecordStart) {
            text = getString(R.string.string_20000036);
        }
        if (mode == 0 && !keepRecord) {
            title = getString(R.string.string_20000017);
            text = getString(R.string.string_20000017);
        }

        showRealNotify(pendingIntent, title, text, keepRecord);

    }

    /**
     * Builds the ongoing low-priority notification and makes the service foreground under
     * runNotificationId. On API 26+ the channel is created on every call; re-creating an existing
     * channel keeps its settings. The channel sound is cleared so updates are silent. Without
     * keepRecord no content intent is set, so tapping the notification opens nothing.
     */
    private void showRealNotify(PendingIntent pendingIntent, String title, String text, boolean keepRecord) {
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(getApplicationContext(), "com.talsaro.sporti.run");
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("com.talsaro.sporti.run",
                    "yodo_server", NotificationManager.IMPORTANCE_LOW);
            if (manager == null) {
                manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            notificationChannel.setSound(null, null);
            manager.createNotificationChannel(notificationChannel);
            builder.setChannelId("com.talsaro.sporti.run");
        }

        builder.setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_LOW)
                .setSmallIcon(R.mipmap.ic_app_icon)
                .setWhen(System.currentTimeMillis()).setOngoing(true);
        if (keepRecord) {
            builder.setContentIntent(pendingIntent);

        }
        Notification notification = builder.build();
        startForeground(runNotificationId, notification);
    }

    /**
     * Does nothing below API 26; the stop methods call stopForeground themselves there.
     */
    private void deleteNotify() {
        if (Build.VERSION.SDK_INT >= 26) {
            if (manager == null) {
                manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // On API 26+ the service leaves the foreground state first, since a channel in use by
            // a foreground service cannot be deleted.
            stopForeground(true);
            manager.deleteNotificationChannel("com.talsaro.sporti.run");
        }
    }

    /**
     * Both run starts call this with the record's cost time in seconds. The lock-screen setting
     * and the phone listener are refreshed on every call, even when a timer already exists and the
     * method returns early. The timer starts at timeSeconds * 1000 ms, so the seconds in the
     * callback continue from a recovered run.
     */
    private void startTimer(long timeSeconds) {
        bRunLockScreen = AppConfig.getInstance().isRunLockScreen();
        registerPhoneCallStateListener();
        if (timer != null) {
            return;
        }
        if (!TextUtils.isEmpty(ApiClient.modelLowerCase) && -1 != ApiClient.modelLowerCase.indexOf("oppor")) {
            keepAliveIntervalTime = 5;
        }
        timer = new ElapsedTimer((long) 1000);
        timer.setCallback(new ElapsedTimer.Listener() {
            @Override
            public void onElapsed(long msElapsed) {
                // Example tick: msElapsed = 45000 gives seconds = 45. Since 45 % 10 = 5,
                // keepAliveTime runs only if the app is in the background. Since 45 % 15 = 0,
                // location is renewed. Since 45 is not a multiple of 300, there is no GPS report.
                long seconds = msElapsed / 1000;
                try {
                    if (seconds % keepAliveIntervalTime == 0 || !AppForegroundUtil.isAppInForeground(AppContext.getContext())) {
                        keepAliveTime(false);
                    }

                    // The first tick only stores msElapsed, for example 1000. The tick at 61000 is
                    // 60000 later, so it refreshes the alarm and moves the mark.
                    if (mLastCostTime == 0) {
                        mLastCostTime = msElapsed;
                    } else {
                        if (Math.abs(msElapsed - mLastCostTime) >= 60 * 1000) {
                            PermissionUtils.refreshKeepAliveAlarm(RejoiceService.this);
                            mLastCostTime = msElapsed;
                        }
                    }
                } catch (Throwable e) {
                    //np
                }
                if (rejoiceLocationListener != null) {
                    // Used time is the carried-over cost plus the wall time since start, minus the
                    // total pause. Example: carried 60000 ms, started 120000 ms ago, paused 20000
                    // ms gives 160000 ms. A pause still in progress is not subtracted until
                    // onSportResume adds it.
                    rejoiceLocationListener.usedTimeMillis = mRunCostTime + (System.currentTimeMillis() - mRunStartTime) - mRunPauseTime;
                    rejoiceLocationListener.onTimer(seconds);
                }
                // Runs every 15 s: renews the location requests. If no location service was
                // obtained, the tick retries prepareLocation.
                if (seconds % 15 == 0) {
                    if (ydLocationManager != null) {
                        g.a(new Runnable() {
                            @Override
                            public void run() {
                                ydLocationManager.start();
                            }
                        });
                    } else {
                        LogHelper.error(TAG, "prepareLocation try again ");
                        prepareLocation();
                    }
                }
                // A set runCallBack takes the seconds; only without one does an indoor tracker get
                // them. An indoor run therefore gets no ticks while runCallBack is set.
                if (runCallBack != null) {
                    runCallBack.onSecondsChanged((int) seconds);
                    // Only while no points have arrived. It checks every 300 s, which is 5 minutes.
                    // isReport makes the report happen at most once per service instance.
                    if (!isReport && runCallBack.getPointCount() == 0) {
                        if (seconds % 300 == 0) {
                            reportGpsNoPoint();
                        }
                    }
                } else if (indoorRunStepListener != null) {
                    indoorRunStepListener.onTimeTick((int) seconds);
                }
            }
        });
        timer.start((int) timeSeconds * 1000);
    }

    /**
     * The phone listener is removed even when no timer exists.
     */
    private void stopTimer() {
        unregisterPhoneCallStateListener();
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
    }


    /**
     * Sends the gpsNoPoint event with the timer's elapsed value. A null timer throws inside the
     * try, the exception is swallowed and isReport stays false.
     */
    public void reportGpsNoPoint() {
        if (!isReport) {
            try {
                ReportRequests.reportSdkEvent("gpsNoPoint", timer.elapsed(), AccountHelper.getUid(), "google");
                isReport = true;
            } catch (Throwable e) {
                //np
            }
        }
    }

    /**
     * Checks the flags in order: outdoor gives mode 0 with a content intent, indoor gives mode 1,
     * and anything else gives mode 0 without a content intent. A hiking or bicycle run has neither
     * flag set, so it reaches the last branch.
     */
    public void setForeground() {
        if (isOutRecordStart) {
            showNotification(0, true);
        } else if (isInnerRecordStart) {
            showNotification(1, true);
        } else {
            showNotification(0, false);
        }
    }

    /**
     * Acquires the keep-alive tool and alarms, sets running status 2 and stops the background step
     * service. It then starts kIndoorRun detection with a new tracker as listener. If a tracker
     * already exists, only its callback is replaced. startTimer continues from the record's cost
     * time in seconds.
     */
    public void startInnerRun(RunRecord record) {
        acquireWakeLock();
        setAlarmServiceRuning();
        LogHelper.error(TAG, "startInnerRun() local_id : " + record.localId +
                " , dist :" + record.getDistance() + " , time : " + record.getCostTime());
        AppConfig.getInstance().setAppRunningStatus(2);
        ServiceAutoStep.stopStepService(this);
        showNotification(record.getKindId(), true);
        //室内跑步
        if (indoorRunStepListener == null) {
            indoorRunStepListener = new IndoorRunTracker(sStepCallback, record);
            StepManager.getInstance().getStepCounter()
                    .start(StepCounter.StepDetectType.kIndoorRun, System.currentTimeMillis(), indoorRunStepListener);
            showNotification(record.getKindId(), true);
            if (!mbInnerRunRecover) {
                speak("kaishipaobu");/// 开始跑步
            }
            mbInnerRunRecover = false;
        } else {
            indoorRunStepListener.setListener(sStepCallback);
        }
        startTimer(record.getCostTime());
    }

    /**
     * Passes a restored distance and step length to the tracker. Ignored when no indoor run is
     * active.
     */
    public void changStepValue(float distance, float stepLength) {
        if (indoorRunStepListener != null) {
            indoorRunStepListener.restore(distance, stepLength);
        }
    }

    public void changStepValue(float stepLeng) {
        if (indoorRunStepListener != null) {
            indoorRunStepListener.setStepLength(stepLeng);
        }
    }

    /**
     * Returns 0 when no indoor run is active.
     */
    public long getTotalStep() {
        if (indoorRunStepListener != null) {
            return indoorRunStepListener.getTotalSteps();
        }
        return 0;
    }

    protected void speak(String tag) {
        VoiceManager.getInstance().playClip(tag);
    }

    /**
     * The like clip plays only during outdoor or hiking runs.
     */
    protected void speekLike() {
        if (isOutRecordStart || isHikingRecordStart) {
            VoiceManager.getInstance().playClip("like");
        }
    }

    /**
     * Only kind 0 sets a start flag and running status 1 here. mRunCostTime converts the record's
     * seconds to ms only on recovery, e.g. 90 becomes 90000, while a fresh run starts from 0.
     * prepareLocation must run before startTimer and the setListener calls that use
     * ydLocationManager. The cast selects the HealthStatusListener overload, clearing the old
     * listener before the new recorder is attached.
     */
    public void startLocationSport(boolean recover, String source, RunRecord runRecord) {
        LogHelper.error(TAG, "startLocationSport isRecover : " + recover + " , source : "
                + source + " , cost_time : " + runRecord.getCostTime()
                + " , id : " + runRecord.getLocalId() + " , dist :" + runRecord.getDistance() + ",kind_id:" + runRecord.getKindId());
        acquireWakeLock();
        //停止计步服务
        ServiceAutoStep.stopStepService(this);
        if (runRecord.getKindId() == 0) {
            isOutRecordStart = true;/// 户外跑
            AppConfig.getInstance().setAppRunningStatus(1);
            if (!recover) {
                LogHelper.error(TAG, "voice player beginRun");
                speak("kaishipaobu");/// 开始跑步
            }
        }
        mRunStartTime = System.currentTimeMillis();
        mRunCostTime = recover ? runRecord.getCostTime() * 1000L : 0;
        showNotification(runRecord.getKindId(), true);
        rejoiceLocationListener = new RunRecorder();
        rejoiceLocationListener.startTimeMillis = mRunStartTime;
        rejoiceLocationListener.start(runRecord, recover);
        if (!TextUtils.isEmpty(source)) {
            rejoiceLocationListener.setMode(source);
        }
        rejoiceLocationListener.setListener(runCallBack);
        if (runCallBack == null) {
            LogHelper.error(TAG, "回调为空...");
        }
        if (ydLocationManager == null) {
            prepareLocation();
        }
        startTimer(runRecord.getCostTime());
        ydLocationManager.setListener((HealthStatusListener) null);
        ydLocationManager.setListener(rejoiceLocationListener);
        rejoiceLocationListener.setService(this);
    }

    /**
     * Fetches the location service for the default sport type once and keeps it. On a failure it
     * logs and leaves the field null, and the timer retries every 15 s. It then passes
     * com.litesuits.common.b.a_2.a a Runnable that re-reads the field and calls stop only if the
     * field is still set.
     */
    private void prepareLocation() {
        if (ydLocationManager == null) {
            try {
                ydLocationManager = MapManager.getInstance().getLocationProvider(SportTypeSettings.getInstance().getDefaultSportType()).getService();
            } catch (Throwable throwable) {
                LogHelper.error(TAG, "prepareLocation error: " + throwable.getMessage());
                return;
            }
        }
        if (ydLocationManager != null) {
            com.litesuits.common.b.a_2.a(new Runnable() {
                @Override
                public void run() {
                    if (ydLocationManager != null) {
                        ydLocationManager.stop();
                    }
                }
            });
        }
    }

    /**
     * Does nothing without a location service. Otherwise it calls start and then pause, and drops
     * the reference so the next prepareLocation fetches it again.
     */
    private void stopLocation() {
        if (ydLocationManager == null) {
            return;
        }
        ydLocationManager.start();
        ydLocationManager.pause();
        ydLocationManager = null;
    }

    /**
     * Mirrors startInnerRun: turns keep-alive off, drops the tracker and stops indoor detection.
     * It then stops the timer and phone listener, resets the pause total and relaunches the
     * background step service. Last it removes the notification and sets status 0.
     */
    public void stopInnnerRun() {
        releaseWakeLock();
        resetAlarmService();
        indoorRunStepListener = null;
        StepManager.getInstance().getStepCounter().stop(StepCounter.StepDetectType.kIndoorRun);
        stopTimer();
        mRunPauseTime = 0;
        ServiceAutoStep.launchStepService(this);
        // Before API 26 the foreground notification is removed with stopForeground. From API 26
        // deleteNotify leaves the foreground state and deletes the channel.
        if (Build.VERSION.SDK_INT < 26) {
            stopForeground(true);
        } else {
            deleteNotify();
        }
        AppConfig.getInstance().setAppRunningStatus(0);
    }

    /**
     * delete = true discards the run through RunRecorder.stop, while false finishes it through
     * RunRecorder.finish. Example: carried 60000 ms, started 200000 ms ago, paused 30000 ms gives
     * mRunCostTime = 230000. The recorder and runCallBack are then cleared, so a later run gets a
     * listener only through a new registerListener call.
     */
    public void stopOutterRun(boolean delete) {
        releaseWakeLock();
        stopLocation();
        stopTimer();
        // Final cost is the carried-over time plus now minus start minus paused time. The same
        // value is handed to the recorder before finish or stop, then all three timing fields are
        // reset to 0.
        mRunCostTime = mRunCostTime + System.currentTimeMillis() - mRunPauseTime - mRunStartTime;
        if (rejoiceLocationListener != null) {
            rejoiceLocationListener.usedTimeMillis = mRunCostTime;
            if (delete) {
                rejoiceLocationListener.stop();
            } else {
                rejoiceLocationListener.finish();
            }
        }
        LogHelper.error(TAG, "discard : " + delete
                + ", mRunCostTime : " + mRunCostTime
                + " , mRunStartTime : " + mRunStartTime
                + " , mRunPauseTime : " + mRunPauseTime);
        mRunStartTime = 0;
        mRunPauseTime = 0;
        mRunCostTime = 0;
        ServiceAutoStep.launchStepService(this);
        if (ydLocationManager != null) {
            ydLocationManager.start();
            ydLocationManager.pause();
            ydLocationManager.setListener((HealthStatusListener) null);
            ydLocationManager = null;
        }
        if (rejoiceLocationListener != null) {
            rejoiceLocationListener.setListener(null);
            rejoiceLocationListener = null;
        }
        runCallBack = null;
        if (Build.VERSION.SDK_INT < 26) {
            stopForeground(true);
        } else {
            deleteNotify();
        }
        AppConfig.getInstance().setAppRunningStatus(0);
        AppConfig.getInstance().setRunFlagInfo();
    }

    /**
     * Uses isInteractive from API 20 and isScreenOn before that. If PowerManager cannot be
     * fetched, the screen counts as on.
     */
    protected boolean isScreenOff() {
        if (mPmPowerService == null) {
            try {
                mPmPowerService = (PowerManager) getSystemService(Context.POWER_SERVICE);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        if (mPmPowerService != null) {
            if (Build.VERSION.SDK_INT >= 20) {
                return !mPmPowerService.isInteractive();
            } else {
                return !mPmPowerService.isScreenOn();
            }
        }
        return false;
    }

    // 注册电话状态监听回调，通话时关闭语音
    private void registerPhoneCallStateListener() {
        // Only one listener exists at a time. Ringing and off-hook both count as a call: the sport
        // screen is moved back and voice is disabled. Idle restores voice from the user's setting.
        if (phoneStateListener != null) {
            return;
        }
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:

                        inCall = false;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:

                        inCall = true;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:

                        inCall = true;
                        break;
                    default:
                        break;
                }

                if (inCall) {
                    moveToHome();
                    VoiceManager.getInstance().setEnabled(false);
                } else {
                    VoiceManager.getInstance().setEnabled(AppConfig.getInstance().isVoiceSwitch());
                }
            }
        };
        if (mTelphoneMgr == null) {
            try {
                mTelphoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        if (mTelphoneMgr != null) {
            mTelphoneMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    //注销phone监听
    private void unregisterPhoneCallStateListener() {
        // Stops call-state delivery with LISTEN_NONE and clears both references.
        if (phoneStateListener == null) {
            return;
        }
        if (mTelphoneMgr != null) {
            mTelphoneMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            mTelphoneMgr = null;
        }
        phoneStateListener = null;
    }

    /**
     * Here lock is the parameter, not the static monitor. A lock screen opens only when no call is
     * active, a sport is recording, the screen is off or lock is true, has_form_lock_screen_to_run
     * is false and the run lock-screen setting is on. keepScreenOn then chooses between
     * openLockActivity and ActivitySportLockScreen. Separately, the notification is refreshed
     * whenever isScreenOn is true.
     */
    private void keepAliveTime(boolean lock) {
        //必须检查是否在运动
        if (!inCall && (isScreenOff() || lock)
                && (isOutRecordStart || isBicycleRecordStart || isInnerRecordStart || isHikingRecordStart)) {
            if (!AppContext.getDefaultPreferences().getBoolean("has_form_lock_screen_to_run", false)) {
                if (bRunLockScreen) {
                    keepScreenOn = AppConfig.getInstance().isKeepScreenOn();
                    if (keepScreenOn) {
                        openLockActivity();
                    } else {
                        ActivitySportLockScreen.launch(this);
                    }
                }
            }
        }

        if (isScreenOn) {
            setForeground();
        }
    }

    /**
     * setThreadPriority takes a thread id. The process id equals the main thread's id, so this
     * gives the main thread audio priority. Failures are logged.
     */
    private void setPrority() {
        try {
            android.os.Process.setThreadPriority(android.os.Process.myPid(), android.os.Process.THREAD_PRIORITY_AUDIO);
        } catch (Throwable e) {
            LogHelper.error(TAG, "setPrority:" + e.getMessage());
        }
    }

    // 把运动页面退到后台，非通话中时回到桌面
    private void moveToHome() {
        // Broadcasts ACTION_MOVE_TO_BACK, then returns with the flag still set if the phone is not
        // idle. Otherwise it starts the home screen, falls back to an explicit launcher component,
        // and clears the flag.
        if (mbMoveToFront) {
            try {
                sendBroadcast(new Intent(ACTION_MOVE_TO_BACK));
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                getApplicationContext().startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.putExtra("GOHOME", "GOHOME");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setClassName("com.android.launcher", "com.android.launcher.HomeScreen");
                    getApplicationContext().startActivity(intent);
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
            mbMoveToFront = false;
        }
    }

    /**
     * Binder given to clients. It is both the ILocationService AIDL stub and a ListenerBinder
     * whose registerListener goes to setRunCallBack. getService hands in-process callers the
     * service object itself.
     */
    public class LocalBinder extends ILocationService.LocationServiceStub implements ListenerBinder {
        @Override
        public void performAction() throws RemoteException {
        }

        @Override
        public void registerListener(SportListener callBack) {
            setRunCallBack(callBack);
        }

        public RejoiceService getService() {
            return RejoiceService.this;
        }
    }

    public void openLockActivity() {
    }

    /**
     * Memory information is reported only during outdoor or hiking runs.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (isOutRecordStart || isHikingRecordStart) {
            final String dataType = "memory_run";
            ReportRequests.reportDataString(dataType, RunFormatUtils.buildMemoryInfoJson(getApplicationContext()));
        }
    }
}
