/*
 * Runs a foreground Android service that keeps counting steps while the main app is not running,
 * turning each counted batch into stored foot records, a daily running total, a progress
 * notification and an in-app step broadcast. Static helpers start the service with an integer
 * "action" extra, and onStartCommand dispatches on it to start, stop, restart or reset detection
 * or to reload the day's total; a null intent from a sticky restart runs autoCheck instead.
 * startDetect sets up the counter, listener, receiver and wake lock, and stopDetect tears them
 * down. Every step batch passes through onStepDetected, which also handles day rollover, a daily
 * report and milestone pushes, while a one-off recovery task estimates steps lost while the
 * process was dead.
 */
package com.talsaro.sport.sport.controller;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jcminarro.philology.Philology;
import com.talsaro.sport.common.timer.Timer2;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.utils.StackTraceUtil;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.appconfig.StepCounter;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.base.steps.FootRecord;
import com.talsaro.sport.health.base.steps.FootRecordDbHelper;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.ReportRequests;
import com.talsaro.sport.health.controller.HomeRouter;
import com.talsaro.sport.health.controller.StepManager;
import com.talsaro.sport.health.data.RunNotification;
import com.talsaro.sport.health.data.SportTypeSettings;
import com.talsaro.sport.step.StepListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class ServiceAutoStep extends Service {

    /**
     * Filled in onCreate; isKeyguardLocked reads it, so lock checks only work after onCreate has
     * run.
     */
    private KeyguardManager keyguardManager = null;


    /**
     * Created and started in onCreate with a five-minute value and stopped in onDestroy;
     * startDetect and stopDetect also switch its software-step test on and off.
     */
    private DailyStepRecorder lifeCycleTimer = null;

    /**
     * Tracks whether today's daemon report has gone out. kNoInit means it has not yet been loaded
     * from prefs, kDayFirstTime means no report within the last 24 hours, kDayWaitBreak means a
     * report of at most 50 steps was sent, and kDayHasBroken means a report above 50 was sent, so
     * nothing more is reported today.
     */
    private enum DayState {
        kNoInit,
        kDayFirstTime,
        kDayWaitBreak,
        kDayHasBroken
    }


    /**
     * Running step total for the current day, rebuilt by reloadTodayStep and restarted from the
     * first batch after midnight in onStepDetected.
     */
    private int todayStep;
    /**
     * Read from prefs in onCreate, where 0 means unset; updateNotification replaces 0 with 1500.
     */
    private int dayStepTarget;
    /**
     * Day-start timestamp of the day the service believes it is in; onStartCommand compares it
     * with the real day start to detect a new day.
     */
    private long currentDay;
    /**
     * Together with dayEndMs this bounds the window of step batches added to todayStep;
     * reloadTodayStep sets both, and a rollover only advances the end.
     */
    private long dayStartMs;
    private long dayEndMs;
    /**
     * Caller stack from the intent's "stack_trace" extra, or "auto_wake_check" for a sticky
     * restart; it only appears in log lines.
     */
    private String actionTag;
    private String notifyTitle;
    private String notifySubtitle;
    private SharedPreferences prefs;
    /**
     * Created lazily by the first startDetect and kept across stop and restart, so stopDetect and
     * StepChangeListener assume it is non-null once detection has begun.
     */
    private com.talsaro.sport.step.StepCounter stepManager;
    private StepChangeListener stepListener;
    private StepTargetReceiver stepReceiver;

    /**
     * Step thresholds that trigger a push, scanned in array order by checkAndPushStep; onCreate
     * fills them from prefs and falls back to a single 4000.
     */
    private JSONArray dayMilestones = new JSONArray();
    /**
     * Becomes true once every milestone has been pushed, which stops further push checks until the
     * next day rollover.
     */
    private boolean milestoneReached = false;
    /**
     * Last milestone value a push was sent for; checkAndPushStep looks for the first entry above
     * it.
     */
    private int lastMilestone = 0;
    /**
     * End time of the batch that last ran a push check; with pushIntervalMs (10 minutes) it limits
     * checks to one per ten minutes of step time.
     */
    private long lastPushTime = 0L;
    private long pushIntervalMs = 10 * 60 * 1000L;

    //通知显示内容
    private RunNotification notifyHelper = null;
    /**
     * While set, stopCheckActivity also finishes StepTranslucentActivity when it clears this
     * timer.
     */
    private CheckActivityTimer checkActivityTimer = null;

    /**
     * Forces the step database to save its current section, either on the "step_sync_finished"
     * broadcast or when action 5 calls onReceive directly with a null intent, which the body never
     * reads.
     */
    private BroadcastReceiver stepChangeReceiver = null;
    /**
     * Starts at 4000 and is raised by updateNotification to the highest todayStep seen.
     */
    private int peakStep = 4000;

    /**
     * The receiver is built here rather than in onCreate so it already exists when onCreate
     * registers it.
     */
    public ServiceAutoStep() {
        super();
        stepChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FootRecordDbHelper.getInstance().forceSaveSection();
            }
        };
    }

    /**
     * Returned to kNoInit on a new day so the next reportDayStep reloads it from prefs.
     */
    private DayState dayState = DayState.kNoInit;
    /**
     * Set before the first RecoverStepTask runs and never cleared, so recovery runs at most once
     * per service instance.
     */
    private boolean recoveringSteps = false;
    /**
     * Switched on by action 8 and off by action 9.
     */
    private boolean stepRecordEnabled = true;
    /**
     * True from startDetect until stopDetect; it makes a repeated startDetect skip setup and tells
     * stopDetect whether there is anything to tear down.
     */
    private boolean detecting = false;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Steps the software callback has recorded since the last hardware report; StepChangeListener
     * subtracts them so the same steps are not counted twice.
     */
    private int pendingSwitchStep = 0;

    private FootRecordDbHelper stepDb = FootRecordDbHelper.getInstance();
    /**
     * Built once by startDetect when the counter is software-based and handed to lifeCycleTimer so
     * its steps reach onStepDetected.
     */
    private StepListener stepCallback = null;
    /**
     * Launch intent from HomeRouter, refreshed on every updateNotification and passed to the
     * notification builder.
     */
    private Intent notifyInfo = null;

    /**
     * Binding is not supported (the binder is null), but on API 26 and above the foreground
     * notification is still posted so a bind never leaves the service without one.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            ensureForeground();
        }
        return null;
    }

    /**
     * True while the lock screen restricts input; the check activity is shown only in that state.
     */
    public boolean isKeyguardLocked() {
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Wraps the base context first with Philology and then with ViewPump, so everything the
     * service resolves through its context goes through both wrappers.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(Philology.INSTANCE.wrap(base)));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Going foreground comes first, before any other setup, so a failure later in onCreate
        // cannot delay the notification that startForegroundService requires.
        if (Build.VERSION.SDK_INT >= 26) {
            ensureForeground();
        }
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        currentDay = DateUtil.getDayStart(System.currentTimeMillis());
        // Prefs are scoped per account by appending the user id to the file name.
        prefs = AppContext.getPreferences("step_" + AccountHelper.getUid());
        dayStepTarget = DataSyncManager.getPrefStore().getInt("user_day_step_target", 0);

        // The sync receiver lives for the whole service lifetime, from here until onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("step_sync_finished");
        // Android 13 and above require an export flag; RECEIVER_NOT_EXPORTED restricts the
        // receiver to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stepChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stepChangeReceiver, intentFilter);
        }
        listenPhoneState();
        lifeCycleTimer = new DailyStepRecorder("step_service_life_cycle",5 * 60 * 1000);
        // Hardware step callbacks are disabled before the lifecycle timer starts, leaving step
        // delivery to the counter this service creates.
        AppConfig.getInstance().disableHardwareStepCallback();
        lifeCycleTimer.start();

        // A stored string that fails to parse is only printed, leaving the empty array, so the
        // check below still falls back to [4000]; an empty string skips parsing.
        String matchAimDatStr = DataSyncManager.getPrefStore().getString("prefs_user_day_match_aim","");
        if(!TextUtils.isEmpty(matchAimDatStr)) {
            try {
                dayMilestones = new JSONArray(matchAimDatStr);
            } catch (Throwable e) { e.printStackTrace(); }
        }
        if(dayMilestones.length() <= 0) {
            dayMilestones.put(4000);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate and startDetect: stops the lifecycle timer, unregisters both receivers,
        // drops any queued refresh and ends the check activity.
        lifeCycleTimer.stop();
        if (this.stepReceiver != null) {
            this.unregisterReceiver(this.stepReceiver);
            this.stepReceiver = null;
        }
        this.unregisterReceiver(this.stepChangeReceiver);
        if(stepReceiver != null){
            this.unregisterReceiver(stepReceiver);
            stepReceiver = null;

        }
        // refreshRunnable re-arms itself, so it must be removed here or it would keep firing on
        // the main looper after the service is gone.
        this.handler.removeCallbacks(this.refreshRunnable);
        this.stopCheckActivity();
        LogHelper.error("auto_step", "onDestroy");
        super.onDestroy();
    }

    /**
     * Starts detection (action 1) only when a user is logged in, daemon recording is enabled and
     * the app itself is not running. On API 26 and above it uses startForegroundService, which
     * ensureForeground in onStartCommand satisfies. Any exception from starting is printed and
     * swallowed.
     */
    public static void startStepService(Context context) {
        AppConfig appConfig = AppConfig.getInstance();
        if (!AccountHelper.getAccount().hasUser()) {
            return;
        }
        if (!SportTypeSettings.getInstance().isDeamonRecordEnabled()) {
            return;
        }
        if (appConfig.isAppRunning()) {
            return;
        }
        try {
            Intent intent = new Intent(context, ServiceAutoStep.class);
            intent.putExtra("action", 1);
            // The caller stack becomes actionTag, which only labels log lines.
            intent.putExtra("stack_trace", StackTraceUtil.getCallerStack());
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Sends action 3, which stops and restarts detection; unlike startStepService it does not
     * require a logged-in user.
     */
    public static void resumeStepService(Context context) {
        if (!SportTypeSettings.getInstance().isDeamonRecordEnabled()) {
            return;
        }
        AppConfig appConfig = AppConfig.getInstance();
        if (appConfig.isAppRunning()) {
            return;
        }
        try {
            Intent intent = new Intent(context, ServiceAutoStep.class);
            intent.putExtra("action", 3);
            intent.putExtra("stack_trace", StackTraceUtil.getCallerStack());
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Same start action as startStepService but skips the user and app-running checks, gating only
     * on daemon recording being enabled.
     */
    public static void launchStepService(Context context) {
        if (!SportTypeSettings.getInstance().isDeamonRecordEnabled()) {
            return;
        }
        try {
            Intent intent = new Intent(context, ServiceAutoStep.class);
            intent.putExtra("action", 1);
            intent.putExtra("stack_trace", StackTraceUtil.getCallerStack());
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Sends action 2 through a start request; if the service was not running it is created only to
     * call stopSelf.
     */
    public static void stopStepService(Context context) {
        try {
            Intent intent = new Intent(context, ServiceAutoStep.class);
            intent.putExtra("action", 2);
            intent.putExtra("stack_trace", StackTraceUtil.getCallerStack());
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Sends action 5, which makes the service force-save the current step section.
     */
    public static void triggerStepReceiver(Context context) {
        try {
            Intent intent = new Intent(context, ServiceAutoStep.class);
            intent.putExtra("action", 5);
            intent.putExtra("stack_trace", StackTraceUtil.getCallerStack());
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Sends action 6, which restarts detection; no stack extra is sent, so actionTag is null for
     * this command.
     */
    public static void refreshStepCheck(Context context) {
        try {
            Intent intent = new Intent(context, ServiceAutoStep.class);
            intent.putExtra("action", 6);
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Sends action 7, which rebuilds today's total from StepCounter.
     */
    public static void reloadStepCount(Context context) {
        try {
            Intent intent = new Intent(context, ServiceAutoStep.class);
            intent.putExtra("action", 7);
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Passes the "run_process" tag to the lifecycle timer's uploadYesterday; it runs on every
     * startDetect, even when detection is already active.
     */
    private void markRunProcess() {
        lifeCycleTimer.uploadYesterday("run_process");
    }

    /**
     * Sends the daemon-record report at most a few times per day. kDayWaitBreak returns while
     * todayStep is below 50 and otherwise falls through to the default branch. After loadDayState
     * the default branch only sees kDayFirstTime or kDayWaitBreak, so a zeroed count always
     * returns early. Example: a DB total of 49 is zeroed and nothing is sent; 50 is sent and
     * leaves kDayWaitBreak; 51 is sent and moves to kDayHasBroken.
     */
    private void reportDayStep() {
        if (dayState == DayState.kNoInit)
           loadDayState();
        switch (dayState) {
            case kDayHasBroken:
                break;
            case kDayWaitBreak:
                if (this.todayStep < 50)
                    return;
            default:
                int nTodayStep = FootRecordDbHelper.getInstance().getDaySteps(currentDay);
                if (nTodayStep < 50)
                    nTodayStep = 0;
                if (nTodayStep == 0 && (dayState == DayState.kDayWaitBreak || DayState.kDayFirstTime == dayState)) {
                    return;
                }

                ReportRequests.reportNoop("report_deamon_record", "cur_step : " + nTodayStep);

                if (nTodayStep > 50) 
                    dayState = DayState.kDayHasBroken;
                else dayState = DayState.kDayWaitBreak;
                LogHelper.error("ServiceAutoStep", "report_deamon_record cur_step" + nTodayStep + " last_step:" + nTodayStep);
                // Saves the day and count so loadDayState can rebuild the state after a process
                // restart.
                SharedPreferences prefs = DataSyncManager.getPrefs("step_report");
                prefs.edit().putLong("last_report", currentDay).putInt("report_step_count", nTodayStep).apply();
        }
    }

    /**
     * Rebuilds dayState from the last saved report. last_report holds that day's start, so the age
     * is measured from midnight: a report for day D read at D 20:00 is 20 hours old and restores
     * the saved count, while at D+1 10:00 it is 34 hours old and gives kDayFirstTime. A missing
     * report defaults to 0 and so always counts as more than a day old.
     */
    private void loadDayState() {
        long dt;
        SharedPreferences prefs = DataSyncManager.getPrefs("step_report");
        long lastReport = prefs.getLong("last_report", 0);
        dt = System.currentTimeMillis() - lastReport;
        // more than a day since the last report
        if (dt > 1000 * 60 * 60 * 24) {
            dayState = DayState.kDayFirstTime;
        }
        else {
            int lastStep = prefs.getInt("report_step_count", 0);
            if (lastStep > 50) dayState = DayState.kDayHasBroken;
            else dayState = DayState.kDayWaitBreak;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command, including a stop, first posts the foreground notification, as
        // startForegroundService requires.
        if (Build.VERSION.SDK_INT >= 26) {
            ensureForeground();
        }
        LogHelper.error("auto_step", "onStartCommand intent is null :" + (intent == null) + "");
        long now = DateUtil.getDayStart(System.currentTimeMillis());
        // A new calendar day resets the report state and rebuilds the daily total before the
        // action is handled.
        if (now > currentDay) {
            LogHelper.error("auto_step", "new day");
            dayState = DayState.kNoInit;
            currentDay = now;
            reloadTodayStep();
        }

        // START_STICKY restarts arrive with a null intent; autoCheck then decides from the app's
        // running status whether to detect or stop.
        if (intent == null) {
            actionTag = "auto_wake_check";
            autoCheck();
        } else {
            // A missing action defaults to 2, so an unexpected intent stops the service.
            int action = intent.getIntExtra("action", 2);
            actionTag = intent.getStringExtra("stack_trace");
            switch (action) {
                case 1://start
                    try {
                        // Recovery runs once per instance and only when StepManager reports it is
                        // stopped; exceptions from this check are ignored so detection still
                        // starts.
                        if (!recoveringSteps && StepManager.getInstance().isStopped()) {
                            recoveringSteps = true;
                            LogHelper.error("auto_step", "AsyncTaskCheckLost");
                            new RecoverStepTask().execute();
                        }
                    } catch (Throwable th) {
                    }
                    startDetect();
                    StepManager.getInstance().setRecording(false);
                    break;
                case 2://end
                    stopDetect(true);
                    break;
                case 3:
                    restartService();
                    break;
                case 4:
                    StepCounter.getCurrentSteps(true);
                    break;
                case 5:
                    stepChangeReceiver.onReceive(this, null);
                    break;
                case 6:
                    // The check activity is only dismissed when the screen is unlocked; while
                    // locked it is left in place during the restart.
                    if (!isKeyguardLocked()) {
                        stopCheckActivity();
                    }
                    restartDetect();
                    break;
                case 7:
                    reloadTodayStep();
                    break;
                case 8:
                    stepRecordEnabled = true;
                    break;
                case 9:
                    stepRecordEnabled = false;
                    break;
                default:
                    break;
            }
            LogHelper.error("auto_step", "onStartCommand action :" + action);
        }

        // Runs after every command, so even a stop command refreshes the notification and
        // broadcast with the current total.
        updateNotification();
        return START_STICKY;
    }

    /**
     * Sets the counting window to [midnight, midnight + 24 h), reads today's total from
     * StepCounter and saves both the count and the day, so onStepDetected adds new batches on top
     * of that total.
     */
    private void reloadTodayStep() {
        long drayStart = DateUtil.getDayStart(System.currentTimeMillis());
        dayEndMs = drayStart + 3600 * 24 * 1000;
        dayStartMs = drayStart;
        int nTodayStep = StepCounter.getCurrentSteps(true);
        StepCounter.saveTodayStepCount(nTodayStep);
        StepCounter.saveStepDay(drayStart);
        this.todayStep = nTodayStep;
        LogHelper.error("auto_step", "reloadStepCount nTodayStep : " + nTodayStep);

        updateNotification();
    }

    /**
     * An existing counter is reset in place; without one, autoCheck decides whether detection
     * should start at all.
     */
    private void restartDetect() {
        if (stepManager != null) {
            stepManager.reset();
        } else {
            autoCheck();
        }
        updateNotification();
    }

    /**
     * stopDetect(false) tears down detection without calling stopSelf, and it clears detecting, so
     * the following startDetect runs its full setup again.
     */
    private void restartService() {
        LogHelper.error("auto_step", "restart re " + actionTag);
        stopDetect(false);
        startDetect();
    }

    /**
     * An app running status of 0 starts detection if daemon recording is enabled; any other status
     * stops detection and ends the service.
     */
    private void autoCheck() {
        AppConfig appConfig = AppConfig.getInstance();
        LogHelper.error("auto_step", "auto_check " + actionTag);
        if (appConfig.getAppRunningStatus() == 0) {
            if (SportTypeSettings.getInstance().isDeamonRecordEnabled()) {
                startDetect();
            }
        } else {
            stopDetect(true);
        }
    }

    /**
     * Any held lock is released first, so at most one lock is held; the new lock has no timeout
     * and is held until releaseWakeLock in stopDetect. Failures are printed and leave detection
     * running without a lock.
     */
    private void acquireWakeLock() {
        try {
            PowerManager powerManager = (PowerManager) AppContext.getApplication().getSystemService(Context.POWER_SERVICE);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (wakeLock == null || !wakeLock.isHeld()) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "wakelock");
                wakeLock.acquire();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The milestone upload and daily report run on every call, but the guard below makes the rest
     * run once per detection period. The counter resumes from the database's last end time, the
     * target receiver is registered once, and a wake lock is taken only if the counter asks for
     * one.
     */
    private void startDetect() {
        markRunProcess();
        reportDayStep();
        if (detecting)
            return;
        reloadTodayStep();
        LogHelper.error("auto_step", "nTodayStep : " + todayStep + " , start " + actionTag);
        detecting = true;
        if (stepManager == null) {
            stepManager = StepManager.getInstance().createStepCounter();

        }
        if (stepListener == null) {
            stepListener = new StepChangeListener();
        }
        stepManager.start(com.talsaro.sport.step.StepCounter.StepDetectType.kAutoStepDetect, FootRecordDbHelper.getInstance().getLastEndTime(), stepListener);
        updateNotification();

        LogHelper.error("auto_step", "startDetect");
        if (stepReceiver == null) {
            stepReceiver = new StepTargetReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("kActionStepCountDayTargetChanged");
            intentFilter.addAction("action_close_custom_notification");
            intentFilter.addAction("action_open_step_notification");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(stepReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(stepReceiver, intentFilter);
            }
        }
        if (stepManager.needWakeLock()) {
            acquireWakeLock();
        }
        // For a software counter, batches from the lifecycle timer's soft test are first added to
        // pendingSwitchStep and then recorded, so StepChangeListener can later subtract them from
        // a hardware report.
        if (stepManager.isSoftwareStep()) {
            lifeCycleTimer.startSoftTest();
            if (stepCallback == null) {
                stepCallback = new StepListener() {
                    @Override
                    public void onStepsReported(int stepChanged, long timeStart, long timeEnd) {
                        pendingSwitchStep += stepChanged;
                        onStepDetected(stepChanged, timeStart, timeEnd);
                    }
                };
            }
            lifeCycleTimer.setSoftTestListener(stepCallback);
        }
    }


    /**
     * The check activity is always stopped. When nothing is detecting, only the optional stopSelf
     * happens; otherwise the lock, receiver, notification and counter are released and the current
     * section is force-saved after the counter stops. realFinish chooses whether the service ends
     * or stays alive for a restart.
     */
    private void stopDetect(boolean realFinish) {
        stopCheckActivity();
        if (!detecting) {
            if (realFinish) {
                stopSelf();
            }
            return;
        }
        releaseWakeLock();
        if (stepReceiver != null) {
            unregisterReceiver(stepReceiver);
            stepReceiver = null;
        }
        LogHelper.error("auto_step", "stop " + actionTag);
        detecting = false;
        stopForegroundNotify();
        stepManager.stop(com.talsaro.sport.step.StepCounter.StepDetectType.kAutoStepDetect);
        FootRecordDbHelper.getInstance().forceSaveSection();
        if (lifeCycleTimer != null) {
            lifeCycleTimer.stopSoftTest();
        }
        if (realFinish) {
            stopSelf();
        }
    }

    /**
     * A batch is added to todayStep only after the database accepts it; a failed save drops it
     * without touching the total. A batch starting after dayEndMs starts a new day: the total
     * restarts at that batch (20 steps at 00:00:05 give todayStep 20) and the milestones reset.
     * Otherwise a batch counts if it ends at or after dayStartMs.
     */
    private void onStepDetected(int stepChanged, long timeStart, long timeEnd) {
        if (!this.stepDb.accumulateStep(stepChanged, timeStart, timeEnd)) {
            LogHelper.error("auto_step", "save step fail");
            return;
        }
        if (timeStart > this.dayEndMs) {
            this.todayStep = stepChanged;
            dayState = DayState.kNoInit;
            this.dayEndMs += 24 * 3600 * 1000;
            milestoneReached = false;
            lastMilestone = 0;
        } else if (timeEnd >= this.dayStartMs) {
            this.todayStep += stepChanged;
        }
        // A day that is still waiting to reach 50 steps is re-reported as soon as the running
        // total passes 50.
        if (dayState == DayState.kDayWaitBreak && todayStep > 50)
            reportDayStep();
        StepCounter.saveTodayStepCount(this.todayStep);
        updateNotification();
        // lastPushTime is updated even when no push follows, so checks happen at most once per ten
        // minutes of batch end time.
        if(!milestoneReached && timeEnd - lastPushTime > pushIntervalMs) {
            lastPushTime = timeEnd;
            try {
                checkAndPushStep();
            } catch (Throwable t) {}
        }
    }


    /**
     * Does nothing without a network connection. It looks for the first milestone above
     * lastMilestone and pushes once the total exceeds it by more than 10. Example with [4000,
     * 8000]: 4005 steps does not push, 4011 pushes and sets lastMilestone to 4000, and after 8000
     * is pushed the next check finds no entry and sets milestoneReached.
     */
    private void checkAndPushStep() {
        boolean netOk = NetStatusObserver.getCurrentState().isConnected;
        if(netOk){
            int itorNextPushIndex = 0;
            int iNextPushMileSteps = 0;
            for (; itorNextPushIndex < dayMilestones.length(); itorNextPushIndex++) {
                int iCheckMileSteps = dayMilestones.optInt(itorNextPushIndex);
                if(iCheckMileSteps > lastMilestone) {
                    iNextPushMileSteps = iCheckMileSteps;
                    break;
                }
            }

            if(itorNextPushIndex >= dayMilestones.length()) {
                milestoneReached = true;
                return;
            }

            if (todayStep > iNextPushMileSteps + 10) {
                // The push call is wrapped in a Runnable and handed to
                // com.litesuits.common.b.a_2.a; lastMilestone is updated straight after the
                // hand-off, not after the push completes.
                com.litesuits.common.b.a_2.a(new Runnable(){
                      @Override
                      public void run() {
                          DataSyncManager.getPushMgr().tryPushStep();
                              }});
                lastMilestone = iNextPushMileSteps;
            }
        } else {
            return;
        }
    }




    /**
     * Removing before posting keeps at most one pending refresh; refreshRunnable calls this again,
     * so once posted it repeats every 10 seconds until onDestroy removes it.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, UPDATE_INTEVAL);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateNotification();
            scheduleRefresh();
        }
    };


    /**
     * Posts a placeholder notification under the fixed id Integer.MAX_VALUE; updateNotification
     * uses the same id, so its progress notification replaces this one. Errors are swallowed.
     */
    public void ensureForeground() {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                if (notifyHelper == null) {
                    notifyHelper = new RunNotification(this);
                }
                startForeground(Integer.MAX_VALUE, notifyHelper.createBuilder().build());
            } catch (Throwable th) { }
        }
    }

    /**
     * Broadcasts the total to this app's package only, then builds the progress notification.
     * Example: 750 of 1500 gives 50; the rate uses integer division, so 1499 gives 99, and any
     * total at or above the target is capped at 100.
     */
    private void updateNotification() {
        DebugLog.error("auto_step", "stepChanged service stepCount = " + todayStep);
        try {
            Intent last_intent = new Intent("com.talsaro.sporti.STEP_CHANGED");
            last_intent.putExtra("step_count", todayStep);
            last_intent.setPackage(AppContext.getContext().getPackageName());
            sendBroadcast(last_intent);
            notifyInfo = HomeRouter.getInstance().getLaunchIntent();
            if(todayStep > peakStep)
                peakStep = todayStep ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int iStepTarget = dayStepTarget > 0 ? dayStepTarget : 1500;
            // Writing the 1500 default back into dayStepTarget makes later target comparisons in
            // StepTargetReceiver use 1500 instead of 0.
            dayStepTarget = iStepTarget;
            int iRate = (todayStep) >= iStepTarget ? 100 : ((iStepTarget) > 0 ? (todayStep) * 100 / iStepTarget : 0);
            if (notifyHelper == null) {
                notifyHelper = new RunNotification(this);
            }
            DebugLog.error("auto_step", "updateNotify ->  iRate : " + iRate);
            Notification notification;
            notification = notifyHelper.buildNotification(notifyInfo, todayStep, dayStepTarget, iRate, this.notifyTitle, this.notifySubtitle);
            // If the builder returns nothing, a plain notification is used so startForeground
            // still receives a notification.
            if (notification == null)
                notification = notifyHelper.createBuilder().build();
            startForeground(Integer.MAX_VALUE, notification);

        } catch (Throwable th) {
            LogHelper.error("auto_step", new Object[]{"updateNotify -> Throwable " + th.getLocalizedMessage()});
        }
    }

    /**
     * Dropping the helper makes the next updateNotification build a fresh one; stopForeground is
     * only called below API 26.
     */
    private void stopForegroundNotify() {
        if (null != notifyHelper) {
            notifyHelper.cancelNotification();
            notifyHelper = null;
            if (Build.VERSION.SDK_INT < 26) {
                stopForeground(true);
            }
        }
    }

    /**
     * Shows the translucent activity only while the screen is locked and no call is active, and
     * finishes it otherwise.
     */
    private void updateCheckActivity() {
        if (!inCall && isKeyguardLocked() == true) {
            StepTranslucentActivity.start(getApplicationContext());
        } else {
            StepTranslucentActivity.finishInstance();
        }
    }

    /**
     * The activity is only finished when a timer existed, so it is left alone if it was started
     * without one.
     */
    private void stopCheckActivity() {
        LogHelper.error("auto_step", "stopCheckActivity mYDStepTimerCheckActivity is null " + (checkActivityTimer == null));
        if (checkActivityTimer != null) {
            checkActivityTimer.cancel();
            checkActivityTimer = null;
            StepTranslucentActivity.finishInstance();
        }
    }


    private PhoneStateListener phoneStateListener = null;
    /**
     * Set by the phone-state listener; while true, updateCheckActivity finishes the check activity
     * instead of showing it.
     */
    private boolean inCall = false;

    /**
     * Registers at most one listener. Ringing or off-hook sets inCall and tears down the check
     * activity straight away; idle clears it. Registration errors are printed, leaving inCall
     * false.
     */
    private void listenPhoneState() {
        if (phoneStateListener != null) {
            return;
        }
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                super.onCallStateChanged(state, phoneNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        inCall = false;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        inCall = true;
                        break;
                }
                if (inCall) {
                    stopCheckActivity();
                }
            }
        };
        try {
            TelephonyManager telManager = (TelephonyManager) this.getSystemService(
                    Service.TELEPHONY_SERVICE);
            telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Throwable t) { t.printStackTrace(); }
    }

    /**
     * Each time it fires it calls updateCheckActivity through its service field.
     */
    private class CheckActivityTimer extends Timer2 {
        ServiceAutoStep service;

        protected CheckActivityTimer() {
            super(0, false);
        }

        @Override
        protected void onFire() {
            service.updateCheckActivity();
        }
    }

    /**
     * A target-change extra of 0 means keep the current target, and an unchanged value is ignored.
     * Example: with 6000 stored, 8000 is saved and shown, while 0 or 6000 return early. The
     * open-notification action only rebuilds the notification.
     */
    private class StepTargetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("kActionStepCountDayTargetChanged")) {
                int nTarget = intent.getIntExtra("kKeyUserTodayStepTargetValue", 0);
                if (nTarget == 0) {
                    nTarget = dayStepTarget;
                }
                if (nTarget == dayStepTarget) {
                    return;
                }
                dayStepTarget = nTarget;
                DataSyncManager.getPrefStore().putInt("user_day_step_target", dayStepTarget);
                updateNotification();
            } else if (action.equals("action_open_step_notification")) {
                updateNotification();
            } else if (action.equals("com.talsaro.sport.language.action.CHANGE_LOCAL")) {
                if (notifyHelper != null) {
                    notifyHelper.cancelNotification();
                }
                updateNotification();
            }
        }
    }

    /**
     * Receives hardware counter batches. When software steps were recorded since the last report,
     * they are subtracted and the rest is placed in a 1 ms interval at timeEnd. Example: 30
     * pending and 100 reported give 70; 20 reported gives 1. The switch is reported, the soft test
     * stopped and every error swallowed.
     */
    private class StepChangeListener implements StepListener {

        @Override
        public void onStepsReported(int stepChanged, long timeStart, long timeEnd) {
            try {
                long nTimeSecond;

                if (pendingSwitchStep > 0 && stepManager.isSoftwareStep()) {
                    if (stepChanged > pendingSwitchStep) {
                        stepChanged -= pendingSwitchStep;
                        timeStart = timeEnd;
                        timeEnd++;
                    }else{
                        stepChanged = 1;
                        timeStart = timeEnd;
                        timeEnd += 1;
                    }
                    ReportRequests.reportKeyValuesNoop("step_type_switch",
                            "action", 5,
                            "step", pendingSwitchStep,
                            "ts", System.currentTimeMillis() / 1000);
                    pendingSwitchStep = 0;
                }
                onStepDetected(stepChanged, timeStart, timeEnd);
                lifeCycleTimer.stopSoftTest();
            } catch (Throwable throwable) {
            }
        }


    }

    /**
     * Estimates steps lost while the process was dead. A repeat run in the same process, a first
     * launch (pid -1) or a run that ended under 10 s ago skips recovery. Example: last step at
     * 09:00, now 09:20, no run, so dt is 20 minutes; with 300 steps from 08:40 to 09:00 today and
     * 500 yesterday, 500 steps are saved for 09:00 to 09:20.
     */
    private class RecoverStepTask extends com.litesuits.a.a.b_2<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void...unused) {
            int lastPid = AccountHelper.getCache().getInt("last_step_pid", -1);
            if (AppContext.getProcessId() == lastPid) {
                LogHelper.error("auto_step", "same pid return lastPid :" + lastPid + "");
                return false;
            }
            LogHelper.error("auto_step", "lastPid :" + lastPid + " , new pid : " + AppContext.getProcessId() + "");
            AccountHelper.getCache().putInt("last_step_pid", AppContext.getProcessId());
            if (lastPid == -1) {
                LogHelper.error("auto_step", "first launch");
                return false;
            }
            long last = System.currentTimeMillis();
            RunRecord runRecord = new RunRecord();
            long dt = 0;
            if (RunnerDbHelper.getInstance().queryLatestRecord(false, runRecord, new long[]{0})) {
                // Run records store their time and cost in seconds, hence the conversions to
                // milliseconds.
                dt = last - (runRecord.getTime() * 1000L + runRecord.getCostTime() * 1000);
                if (dt < 10 * 1000) {
                    LogHelper.error("auto_step", "with last run dt < 10 sec");
                    return false;
                }
            }
            FootRecordDbHelper footRecordDbHelper = FootRecordDbHelper.getInstance();
            // The cached heartbeat written by LastStepTimeTimer can mark a later time of life than
            // the last database record; a missing value defaults to now, which makes the gap zero.
            long lastStepMs = AccountHelper.getCache().getLong("last_step_time_ms", last);
            long stepTs = footRecordDbHelper.getLastEndTime();
            stepTs = Math.max(stepTs, lastStepMs);
            long dtStep = last - stepTs;
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            // Takes the step gap unless a non-zero run-based gap is smaller, then caps the result
            // at 30 minutes.
            dt = (dt == 0 || dt >= dtStep) ? dtStep : dt;
            LogHelper.error("auto_step", "last ts:" + dateFormat.format(new Date(stepTs)) + ",now:" + dateFormat.format(new Date(last)) + ",dt:" + dt);
            if (dt > 30 * 60 * 1000) { // 最长三十分钟
                dt = 30 * 60 * 1000;
            }
            long beginTime = stepTs - dt;
            int currentStep = footRecordDbHelper.getStepsBetween(beginTime, stepTs);
            // The same window one and two days earlier gives comparison counts; the largest of the
            // three becomes the recovered step count.
            beginTime -= 1000 * 3600 * 24;
            stepTs -= 1000 * 3600 * 24;
            int lastDayStep = footRecordDbHelper.getStepsBetween(beginTime, stepTs);
            stepTs -= 1000 * 3600 * 24;
            beginTime -= 1000 * 3600 * 24;
            int lastSefDayStep = footRecordDbHelper.getStepsBetween(beginTime, stepTs);
            int recoverStep = Math.max(Math.max(currentStep, lastDayStep), lastSefDayStep);
            LogHelper.error("auto_step", "dt:" + dt + ",before step:" + currentStep + ",yesterday:" + lastDayStep + ", dby:" + lastSefDayStep);
            if (recoverStep <= 0) {
                LogHelper.error("auto_step", "recover step < 0");
                return false;
            }
            FootRecord footRecord = new FootRecord();
            // Foot records use seconds, and the recovered span ends now rather than at the last
            // step time.
            footRecord.setStartTime((last - dt) / 1000);
            footRecord.setEndTime(last / 1000);
            footRecord.setSteps(recoverStep);
            footRecordDbHelper.saveFootRecord(footRecord);
            LogHelper.error("auto_step", "recover step:" + recoverStep);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                reloadTodayStep();
            }
            new LastStepTimeTimer().start();
        }
    }



    /**
     * Constructed with a two-minute value; each time it fires it saves the current time as
     * last_step_time_ms, which RecoverStepTask reads as the last moment the process was alive.
     */
    private static class LastStepTimeTimer extends Timer2 {

        public LastStepTimeTimer() {
            super(2 * 60 * 1000, true);
        }

        @Override
        protected void onFire() {
            AccountHelper.getCache().putLong("last_step_time_ms", System.currentTimeMillis());
        }
    }

    /**
     * Interval in milliseconds between self-repeating notification refreshes posted by
     * scheduleRefresh.
     */
    private final static long UPDATE_INTEVAL = 10 * 1000;

}
