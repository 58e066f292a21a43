/*
 * Runs the indoor run screen, which binds to RejoiceService, optionally shows a countdown, and
 * then starts a run by reusing, loading or creating a RunRecord and posting a start RunEvent. The
 * service pushes distance and time through indoorCallback. That callback refreshes RunDataView,
 * forwards figures to the static SportListener and triggers voice announcements at distance
 * intervals. The button pager has stop/restart controls on page 0 and pause on page 1. Selecting
 * page 0 posts a pause event and any other page posts restart. Stopping posts cancel or finish,
 * and a stop request from the service hands the record to RunFinisher.
 */
package com.talsaro.sport.sport.run.inner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsaro.sport.R;
import com.talsaro.sport.common.utils.AndroidUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.geo.RunDbHelper;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.record.sync.DataPushMgr;
import com.talsaro.sport.health.controller.RunFinisher;
import com.talsaro.sport.health.controller.SportListener;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.data.RunType;
import com.talsaro.sport.health.data.SportTypeSettings;
import com.talsaro.sport.health.voice.VoiceManager;
import com.talsaro.sport.health.view.dialog.LeftRightClickListener;
import com.talsaro.sport.health.view.dialog.LoadingDialog;
import com.talsaro.sport.sport.run.CountDownView;
import com.talsaro.sport.sport.run.outer.view.RunButView;
import com.talsaro.sport.sport.run.outer.view.RunPause;
import com.talsaro.sport.sport.service.RejoiceService;
import com.talsaro.sport.sport.view.PageChangeListener;
import com.talsaro.sport.sport.view.RunDataView;
import com.talsaro.sport.sport.view.ViewPagerLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Inner run screen activity.
 * Displays the running UI with countdown, pause/restart controls, and data view.
 * Handles pedometer integration, voice announcements, and run completion.
 */
public class InnerRunActivity extends ActivitySportBase implements LeftRightClickListener, CountDownView.CountDownListener , RunDataView.StepLengthCallBack {

    private static final String TAG = "InnerRunActivity";
    private CountDownView countDownView;
    private FrameLayout countContainer;
    private TextView tipsView;
    private ViewPagerLayout pagerLayout;
    private RunDataView dataView;
    /**
     * Only the value "run" (any case), when not resuming from a crash, makes the countdown play
     * before the run starts.
     */
    private String runFrom;
    /**
     * 是否是crash恢复
     */
    private boolean resumeFromCrash = false;
    /**
     * Takes over the record from intentRecord in onCreate. startRun fills it from the database
     * when it is null.
     */
    private RunRecord runObject;
    private RunRecord intentRecord;
    private LoadingDialog finishDialog = null;
    /**
     * Refreshed from the service only in updateTotalStep. It bounds the step-length dialog and is
     * passed to RunFinisher.
     */
    private long totalStep;
    /**
     * 锻炼时间
     */
    private int runTime = 0;
    protected LinearLayout buttonLayout = null;
    protected RelativeLayout dataLayout = null;
    private RejoiceService rejoiceService;
    /**
     * Static, so it is shared by every instance. It receives time, progress and speed on each
     * positive time update.
     */
    private static SportListener sDataCallback = null;

    public static void setRunCallback(SportListener callback) {
        sDataCallback = callback;
    }
    private final int modeStart = 0;
    private final int modeRestart = 1;
    /**
     * Count of whole intervals (km or 500 m) at which the last split time was taken.
     */
    int lastKmSpoken = 0;
    /**
     * Split time of the most recently completed interval, passed to announceWorkout together with
     * kmSeconds.
     */
    long kmMinutes = 0;
    long kmSeconds = 0;
    private final String logTag = "InnerRunActivity";
    /**
     * Announcement interval in meters, recomputed from the voice setting on every speakKm call.
     */
    int kmDistance = 0;
    private int pendingTime = 0;
    private boolean hasSpokenPace = false; // 是否已播报配速

    /**
     * Always sets run_cresh, so the countdown is skipped. runSource is "crach_re" when a record is
     * given and "normal" otherwise, and readIntent does not read it back.
     */
    public static void startRecovered(Context context, RunRecord obj, String from) {
        Intent i = new Intent(context, InnerRunActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("runSource", obj == null ? "normal" : "crach_re");
        i.putExtra("run_obj", obj);
        i.putExtra("run_cresh", true);
        context.startActivity(i);
        LogHelper.error(TAG,
                "from : " + from + " , localid : "
                        + (obj != null ? obj.getLocalId() : 0L));
    }

    /**
     * No record is attached, so startRun falls back to the last run in the database. Any failure
     * to launch is only printed.
     */
    public static void startFromLockScreen(Context context) {
        try {
            Intent i = new Intent(context, InnerRunActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("runSource", "normal");
            i.putExtra("run_cresh", true);
            context.startActivity(i);
            LogHelper.error(TAG, "from : lock_screen");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }

    /**
     * Missing extras leave intentRecord and runFrom null and resumeFromCrash false.
     */
    private void readIntent() {
        Intent i = getIntent();
        if (i != null) {
            intentRecord = (RunRecord) i.getSerializableExtra("run_obj");
            resumeFromCrash = i.getBooleanExtra("run_cresh", false);
            runFrom = i.getStringExtra("run_from");
        }
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, true, false);
    }

    /**
     * The bind is asynchronous, so rejoiceService can still be null while setupViews and startRun
     * run. The intent must be read, and runObject set, before setupViews, because
     * startCountDownOrRun may start the run at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inner_run_activity_layout);
        bindRunService();

        readIntent();
        bindViews();

        this.runObject = this.intentRecord;
        this.intentRecord = null;

        setupViews();

        AccountHelper.getCache().putInt("is_running", 1);

        VoiceManager.initInstance(this);
    }



    /**
     * Must run before setupViews, which fills these two containers.
     */
    private void bindViews() {
        buttonLayout = (LinearLayout) findViewById(R.id.running_but_layout);
        dataLayout = (RelativeLayout) findViewById(R.id.running_data_layout);
    }

    /**
     * Empty, so an intent delivered to an existing instance changes nothing. Extras are read only
     * once, in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }

    private void postPauseEvent(){
        EventBus.getDefault().post(new RunEvent(RunEvent.RunActionType.kActionPause, runObject));
    }

    /**
     * Also forces the pager back to the pause page (index 1) so the controls match a running
     * state, for example after the step-length dialog closes.
     */
    private void postRestartEvent(){
        EventBus.getDefault().post(new RunEvent(RunEvent.RunActionType.kActionRestart, runObject));

        LogHelper.error(TAG, "点击重新开始跑步");
        if(pagerLayout.getViewPager().getCurrentItem() != 1){
            pagerLayout.getViewPager().setCurrentItem(1);
        }
    }

    /**
     * Refreshes the step count first. A missing record or a distance under 20 m (e.g. 15 m) posts
     * cancel and closes without saving. Otherwise it posts finish, shows a loading dialog that
     * saveAndExit dismisses, and pushes records. Any throwable is only logged.
     */
    public void finishRun() {
        try {

            if (runObject != null) {
                LogHelper.error(
                        TAG,
                        "onFinishBut : "
                                + distanceMeters + " , id : "
                                + runObject.localId + " , cost time "
                                + runObject.getCostTime());
            }

            updateTotalStep();

            if (runObject == null || distanceMeters < 20) {
                EventBus.getDefault().post(new RunEvent(RunEvent.RunActionType.kActionCancel, runObject));
                // 不做保存
                Toast.makeText(this, R.string.string_254, Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else {
                EventBus.getDefault().post(new RunEvent(RunEvent.RunActionType.kActionFinish, runObject));

                finishDialog = new LoadingDialog(this);
                if (!isFinishing()) {
                    finishDialog.show();
                }

                DataPushMgr.mulProcessTryPushRecord();
            }

        } catch (Throwable e) {
            LogHelper.errorWithCause(TAG, "onFinishBu", e.getMessage());
        }
    }

    /**
     * Clears the static step callback so the service stops calling into this destroyed screen, and
     * resets the running flag that onCreate set to 1.
     */
    @Override
    protected void onDestroy() {
        releaseService();
        super.onDestroy();

        RejoiceService.setIndoorRunStepCallback(null);

        AccountHelper.getCache().putInt("is_running", 0);
    }

    /**
     * Registers indoorCallback with the service before any data can arrive, then builds the pager
     * with the stop/restart page at index 0 and the pause page at index 1.
     */
    public void setupViews() {

        countContainer = (FrameLayout) findViewById(R.id.ll_count);
        countDownView = (CountDownView) findViewById(R.id.count_down_view);
        tipsView = (TextView) findViewById(R.id.text_snake_running_tips);

        RejoiceService.setIndoorRunStepCallback(indoorCallback);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        pagerLayout = new ViewPagerLayout(this);
        List<View> views = new ArrayList<View>();
        RunButView butView = new RunButView(this, R.layout.run_in_stop);
        butView.findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRun();
            }
        });
        butView.findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerLayout.getViewPager().setCurrentItem(1);
            }
        });
        views.add(butView);
        views.add(new RunPause(this, R.layout.run_in_pause));
        pagerLayout.setViews(views);


        dataView = new RunDataView(this);

        dataLayout.removeAllViews();
        dataLayout.addView(dataView);

        buttonLayout.removeAllViews();
        buttonLayout.addView(pagerLayout);

        // The listener is attached only after this call, so this initial selection posts no
        // restart event.
        pagerLayout.getViewPager().setCurrentItem(1);//默认显示的是运动开始按钮

        // Page 0 pauses the run; any other position restarts it.
        pagerLayout.setOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    postPauseEvent();
                }else{
                    postRestartEvent();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The step-length dialog reports its opening and result back through
        // onStepLengthDialogOpening and onStepLengthChanged.
        dataView.setChangeStepLenghtCallBack(this); // 设置回调接口


        countDownView.setCountDownListener(this);

        // Consume touches so they don't reach the views behind the countdown
        countContainer.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
                return true;
            }
        });

        // Kept last because it may start the run immediately, which needs every view and listener
        // above.
        startCountDownOrRun();
    }

    /**
     * Start countdown or run directly based on resume state.
     */
    private void startCountDownOrRun() {
        // The shake tip is shown only when a gyroscope exists and the voice-shake setting is on.
        if(AndroidUtil.hasGyroscopeSensor() && AppConfig.getInstance().isVoiceShake()){
            tipsView.setVisibility(View.VISIBLE);
        }else{
            tipsView.setVisibility(View.GONE);
        }
        // Resets the stored announced-interval count only for a fresh run, so a resumed run keeps
        // counting where it left off. The other branch cancels any pending countdown ticks via
        // release() and starts at once.
        if (!resumeFromCrash && !TextUtils.isEmpty(runFrom) && runFrom.equalsIgnoreCase("run")){
            countContainer.setVisibility(View.VISIBLE);
            countDownView.start();
            AccountHelper.getCache().putInt("in_run_pre_km", 0);

        } else {
            countContainer.setVisibility(View.GONE);
            countDownView.release();
            startRun();
        }
    }

    /**
     * Start the actual running process.
     */
    private void startRun(){
        // Tries the last stored run first and creates a new one only if the database has none. For
        // an existing record, its distance and time are replayed through indoorCallback so the
        // display and counters start from the saved values.
        if(runObject == null){
            runObject = RunDbHelper.getLastRun();
        }
        LogHelper.error(TAG,
                "startInnerRun " + "runobject : " + (runObject == null));
        if (this.runObject == null) {
            this.runObject = RunDbHelper.createRun(1L,
                    SportTypeSettings.getInstance().getDefaultSportType());
        } else {

            // 初始化属性
            this.indoorCallback.onDistanceUpdate((float) this.runObject.getDistance());
            this.indoorCallback.onTimeUpdate(this.runObject.getCostTime());
        }
        DebugLog.error("innerData", "InnerRunActivity saveRunData: " + runObject.localId + " runObject: " + runObject.toString());
        LogHelper.error(TAG,
                "startInnerRun local_id : " + this.runObject.localId
                        + " , dist :" + this.runObject.getDistance()
                        + " ,cost_time :" + this.runObject.getCostTime());
        EventBus.getDefault().post(new RunEvent(RunEvent.RunActionType.kActionStart, runObject));
    }



    /**
     * Connection to the RejoiceService.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Only a RejoiceService.LocalBinder is accepted. rejoiceService stays null until then and
        // after a disconnect, so callers check it for null.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                if (service instanceof RejoiceService.LocalBinder) {
                    rejoiceService = ((RejoiceService.LocalBinder) service).getService();
                }
            } catch (Throwable e) {
                LogHelper.error(TAG, e.getMessage() == null ? " null "
                        : e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            rejoiceService = null;
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not already running.
     */
    private void bindRunService() {
        LogHelper.error(TAG, "[SERVICE] Bind");
        Intent intent = new Intent(this, RejoiceService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void unbindRunService() {
        LogHelper.error(TAG, "[SERVICE] Unbind");
        unbindService(serviceConnection);
    }

    /**
     * Back is swallowed, so the screen is left only through the stop button or a stop request from
     * the service.
     */
    @Override
    public void onBackPressed() {
        // Not allowed to press back.
    }

    private void releaseService() {
        unbindRunService();
    }

    private int lastRunTime = 0;
    private int preKm =0 ;

    /**
     * Extract digits and decimal points from string.
     *
     * @param str Input string
     * @return Digits and decimal points only
     */
    private String extractDigits(String str) {
        // Keeps only characters in the tested digit range and '.', in order. For example "0.5km"
        // becomes "0.5". Null or empty input gives "".
        if (TextUtils.isEmpty(str))
            return "";

        String result = "";
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if ((ch >= '0' && ch < '9') || ch == '.') {
                result += ch;
            }
        }
        return result;
    }

    /**
     * Requires a non-null runObject. It closes the dialog opened by finishRun and hands the local
     * id, the indoor run type and the step count to RunFinisher.
     */
    public void saveAndExit() {
        if (finishDialog != null) {
            finishDialog.dismiss();
        }

        RunFinisher.getInstance().finishRun(this, runObject.getLocalId(),
                RunType.indoorrun.ordinal(), -1, true, true, totalStep);

        finish();
    }


    /**
     * Speaks only when the time exceeds both the configured maximum and 300 s. With a maximum of
     * 600, 601 s speaks; with a maximum of 200, 250 s does not. hasSpokenPace is never reset, so
     * this speaks at most once per screen.
     */
    private void announceSlowPace(int runningTime) {
        int runType = runObject.getKindId();
        int t = runningTime;
        int costTimeMax = AppConfig.getInstance().getRunCostTimeMax();
        if (t > costTimeMax && t > 300) {
            VoiceManager.getInstance().announceLap(runType, AppConfig.getInstance().getRunCostTimeMax());
            hasSpokenPace = true;
        }
    }

    /**
     * Last distance in whole meters, written by the distance callback and by a step-length change.
     * finishRun, speakKm and time updates read it.
     */
    private int distanceMeters = 0;

    /**
     * Keeps the previous count when the service is not yet bound.
     */
    private void updateTotalStep(){
        if(this.rejoiceService != null){
            totalStep = this.rejoiceService.getTotalStep();
        }
    }

    /**
     * Together with getMaxDistance, it allows 0.4 to 1.2 m per step; for 1000 steps the dialog
     * accepts 400 to 1200 m.
     */
    public float getMinDistance() {
        return 0.4f * totalStep;
    }

    public float getMaxDistance() {
        return 1.2f * totalStep;

    }

    /**
     * Refreshes the step count, sets the dialog bounds and pauses the run while the dialog is
     * open. onStepLengthChanged restarts it.
     */
    @Override
    public void onStepLengthDialogOpening() {
        if(dataView != null){
            updateTotalStep();
            dataView.setMaxValue(getMaxDistance());
            dataView.setMinValue(getMinDistance());

            postPauseEvent();
        }
    }

    /**
     * The argument is the corrected total distance in meters. The step length is
     * distance×100/steps/100 meters; for example 800 m over 1000 steps gives 0.8 m, stored as
     * 0.80. Throwables are swallowed, and the restart is posted even for a non-positive distance
     * so the run always resumes.
     */
    @Override
    public void onStepLengthChanged(int distace) {

        // 设置步长
        if(distace > 0){
            float total = distace * 100.0f;
            try{

                float stepLenght = (total/totalStep)/100.0f;

                distanceMeters = distace;

                if(this.rejoiceService != null){

                    this.rejoiceService.changStepValue(distace, stepLenght);

                    AppConfig.getInstance().setStepLength(roundTwoDecimals(stepLenght));
                }

                if(this.indoorCallback != null){
                    indoorCallback.onDistanceUpdate(distanceMeters);
                    showToast(R.string.string_2000009, 3);
                }

            }catch (Throwable e){

            }
        }
        postRestartEvent();

    }

    /**
     * The float is widened to its exact binary value before HALF_UP rounding, so 0.756f becomes
     * 0.76.
     */
    private float roundTwoDecimals(float value) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP); // 第一个参数是保留位数，第二个参数是舍入模式
        return bd.floatValue();
    }

    /**
     * Called by the service, by startRun when replaying a saved record, and by
     * onStepLengthChanged.
     */
    private IndoorRunCallback indoorCallback = new IndoorRunCallback() {
        @Override
        public void onDistanceUpdate(float distance) {

            // Tests the previous distance, so the first update after zero shows zero pace and
            // speed. Later updates use meters per second.
            if(distanceMeters == 0){
                dataView.setPaceValue((int)distance, 0);
                dataView.setCurrentSpeed(0.f);
            }else{
                dataView.setPaceValue((int)distance,runTime);
                dataView.setCurrentSpeed(distance*1.f/runTime);
            }

            // Truncates to whole meters, so 12.9 becomes 12.
            distanceMeters = (int)distance;
            dataView.setDistance(distanceMeters);

            LogHelper.error(logTag, "onIndoorRunUpdate" + distanceMeters);
            AppConfig.getInstance().getVoiceBroRateType();
            // speakKm runs before resumeFromCrash is cleared, so the first update after a crash
            // resume records the interval count without speaking it.
            speakKm(distanceMeters);
            resumeFromCrash = false;

        }

        // Time is in seconds. Pace, speed and the listener are updated only when time is positive,
        // and the listener gets the distance as both progress values.
        @Override
        public void onTimeUpdate(int time) {
            runTime = time;
            dataView.setTime(runTime);
            if (runTime > 0) {
                // 监控配速
                if (!hasSpokenPace) {
                    announceSlowPace(runTime);
                }
                dataView.setPaceValue(distanceMeters,runTime);
                dataView.setCurrentSpeed(distanceMeters*1.f/runTime);

                if(sDataCallback != null){
                    sDataCallback.setTimeBase(runTime);

                    sDataCallback.onProgress(distanceMeters,0,distanceMeters);
                    sDataCallback.onSpeedChanged(distanceMeters * 1.0f/runTime);
                }

            }

        }

        // The service's stop request saves and closes without the finishRun distance check.
        @Override
        public void onStopRequested() {
            InnerRunActivity.this.saveAndExit();
        }
    };

    /**
     * Speak kilometer announcement.
     *
     * @param distanceMeters Current distance in meters
     */
    private void speakKm(int distanceMeters) {
        // The interval comes from the voice setting, e.g. "0.5" gives 500 m, and an empty setting
        // gives 1000 m. A split time is taken when the interval count rises; e.g. runTime 330 with
        // lastRunTime 0 gives 5 min 30 s. An announcement is made once distance/interval reaches
        // the stored count plus one.
        LogHelper.error(logTag, "speakKmByDistance" + distanceMeters);
        LogHelper.error(logTag, "speakKmByDistance0,"
                + "distanceM:" + distanceMeters + "dis:" + kmDistance);
        boolean is_500_m = false;
        String vset = AppConfig.getInstance().getVoiceBroRateTypeLegacy();
        if (!TextUtils.isEmpty(vset)) {
            kmDistance = (int) (1000 * Float
                    .parseFloat(extractDigits(vset)));
        } else {
            // Default to 1000m
            kmDistance = 1000;
        }

        // Any interval other than 500 m tracks splits per whole kilometer, while announcements
        // still use kmDistance itself.
        is_500_m = (kmDistance == 500);

        int distanceInUnit;
        if (!is_500_m) {
            distanceInUnit = (distanceMeters / 1000);
        } else {
            distanceInUnit = (distanceMeters / 500);
        }

        // 初始化千米数和上次跑完1KM的时间
        if (distanceInUnit - lastKmSpoken >= 1) {
            lastKmSpoken = distanceInUnit;
            long temp = runTime - lastRunTime;
            kmMinutes = temp / 60;
            kmSeconds = temp % 60;
            lastRunTime = runTime;
        }

        // A zero interval returns before the integer divisions below, which would otherwise throw.
        if (kmDistance == 0) return;


        preKm = AccountHelper.getCache().getInt("in_run_pre_km", 0);

        LogHelper.error(logTag, "speakKmByDistance,distanceM:"
                + distanceMeters + "dis:" + kmDistance);
        // Announce at key points
        if (distanceMeters/kmDistance - (preKm+1) >=0) {
            preKm = distanceMeters/kmDistance;
            AccountHelper.getCache().putInt("in_run_pre_km", preKm);
            if(!resumeFromCrash)
                VoiceManager.getInstance().announceWorkout(
                    runObject.getKindId(),
                    is_500_m ? 1 : 0,
                    preKm,
                    (int) kmMinutes,
                    (int) kmSeconds,
                    runTime
            );
        }
    }

    /**
     * runOnUiThread runs at once when already on the main thread and posts otherwise.
     */
    @Override
    public void onCountDownFinished() {
        // Countdown finished, start recording
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countContainer.setVisibility(View.GONE);
                startRun();
            }
        });
    }
    /**
     * Required by LeftRightClickListener; both dialog button callbacks do nothing here.
     */
    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {

    }
}
