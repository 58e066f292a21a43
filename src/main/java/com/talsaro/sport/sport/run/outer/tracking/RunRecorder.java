/*
 * Records one outdoor run from live locations and step sensors, and keeps the run's database row,
 * stored GPS points and cached split state up to date. Locations enter through onLocationChanged
 * and go to a TrackSmoother, which calls back onPathUpdated, onPointSpeed and onSampleAccepted;
 * these grow runLength (stored points), unstagedDistance (pending points) and sensorLength (steps
 * counted while GPS is weak). onTimer drives the periodic work: a save every 10 s, GPS-loss
 * detection, and switching automatic step counting on and off. Gaps with no GPS are kept as cloud
 * tags, and the list is stored as JSON in the account cache so a recovered run can rebuild them.
 * start must run before the other methods, because it creates locationTracker and sets entity;
 * stop or finish ends the run.
 */
package com.talsaro.sport.sport.run.outer.tracking;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.geo.RunStats;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.base.geo.TrackPoint;
import com.talsaro.sport.health.base.geo.TrackSummary;
import com.talsaro.sport.health.base.steps.FootRecordDbHelper;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.location.HealthStatusListener;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.net.ReportRequests;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.base.report.NetworkHelper;
import com.talsaro.sport.health.controller.SportListener;
import com.talsaro.sport.health.controller.StepDispatcher;
import com.talsaro.sport.health.controller.StepManager;
import com.talsaro.sport.health.util.ExecutorHolder;
import com.talsaro.sport.health.data.SportTypeSettings;
import com.talsaro.sport.health.data.StepMetrics;
import com.talsaro.sport.health.preference.PreferenceStore;
import com.talsaro.sport.health.voice.VoiceManager;
import com.talsaro.sport.sport.run.outer.TrackProcessor;
import com.talsaro.sport.sport.run.outer.TrackSmoother;
import com.talsaro.sport.sport.service.RejoiceService;
import com.talsaro.sport.step.StepCounter;
import com.talsaro.sport.step.StepListener;
import com.talsaro.sport.step.engine.AccelerometerRecorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all per-run state, so one instance serves one run; every counter below is in meters or
 * seconds unless noted.
 */
public class RunRecorder implements HealthStatusListener, TrackProcessor.Listener
{
    /**
     * The row being recorded; start sets it, and each save writes distance, time and status back
     * into it.
     */
    private RunRecord entity;
    /**
     * Created in start; every distance between points is measured with its distance method.
     */
    private TrackProcessor locationTracker;
    private SportListener listener = null;

    /**
     * Only true between start and the first save; onLocationChanged drops input while it is false.
     */
    private boolean running = false;
    private boolean paused = false;
    /**
     * While true, sensorLengthListener ignores reported steps, so a user pause adds no sensor
     * distance.
     */
    private boolean pausedByUser = false;

    private RunActionListener callback = null;

    /**
     * Can be null; startAutoStep and stopAutoStep check it before use.
     */
    private StepCounter stepManager = StepManager.getInstance().getStepCounter();
    private String mode = "normal";
    /**
     * Set only when start recovers a run; setListener treats a non-null value as a run already in
     * progress.
     */
    private TrackPoint lastPoint = null;
    private long preKm = 0;
    private long costTime = 0; // 上一次的耗时时间, 上一次公里的耗时时间点
    private PreferenceStore cacheStore = AccountHelper.getCache();

    /**
     * Meters from stored points, plus any distance credited for GPS gaps by endCurTag(true).
     */
    private double runLength = 0.0f; // 是轨迹的line的length
    /**
     * Both start from the entity's stored step count; maxStep is written back on every save.
     */
    private int minStep = 0;
    private int maxStep = 0;
    /**
     * Added to the saved distance in saveRunnerRecord.
     */
    private int hikingLength = 0;
    private int gpsLostCount = 0;
    private int stepCount = 0;

    private float minAccuracy = 0.75f;
    /**
     * Meters walked while GPS is weak, as reported steps times the per-step length from
     * StepMetrics.
     */
    private float sensorLength = 0; // 走路距离
    private int sensorSteps = 0; // 步数
    private long startTime = 0;

    public String TAG = "rejoice_location_listener";

    private RejoiceService service = null;

    /**
     * The values from here to minValidStep are defaults; start may replace them with remote values
     * from NetworkHelper.
     */
    private int gpsRadius = 100;
    private int gpsRadiusMax = 200;
    private float umengMaxSpeed = 8.0f; // umeng_max_speed
    private int maxValidStep = 30;
    private float umengMinSpeed = 0.5f; // umeng_min_speed
    private int minValidStep = 5;
    /**
     * Seconds of run time, interruptions included; onTimer sets it on every tick.
     */
    private int totalTime = 0; // 这个时间是更新的总时间
    /**
     * Seconds of GPS gaps credited back by endCurTag(true); onTimer adds it to the caller's tick
     * count.
     */
    private long interruptTime = 0;
    /**
     * The GPS gap that is open now, or null; endCurTag closes it and clears it.
     */
    private TrackSummary currentCloudTag; // 当前云标签
    /**
     * Closed gaps; each change is saved to the cache under run_local_ctag.
     */
    private ArrayList<TrackSummary> tagList = new ArrayList<TrackSummary>();

    // 用户硬件加速自动计步
    private boolean autoStepOn = false;

    // 硬件步数
    private int hardwareStepCount = 0;
    /**
     * Counts raw steps while the dispatcher holds it; saveRecord adds the total into the trick
     * sensor count.
     */
    private StepListener sensorStepListener = new StepListener() {
        @Override
        public void onStepsReported(int steps, long positionTime, long totalSteps) {
            hardwareStepCount += steps;
        }
    };

    /**
     * Shared dispatcher for both step listeners; updateAutoStep keeps the step counter running
     * only while it has listeners.
     */
    private StepDispatcher stepListener = new StepDispatcher();

    /**
     * Run length in meters at which the next accelerometer recording starts or stops;
     * saveRunnerRecord moves it.
     */
    private float accelRecordThreshold = 100;
    private int autoStepFailCount = 0;
    private int gpsLostLimit = 300;
    /**
     * runLength at the previous check in onTimer, used to see that no GPS distance was added
     * since.
     */
    private double lastRunLength = 0;
    /**
     * onTimer checks for GPS loss each time the span is a multiple of this many seconds.
     */
    private int minSecond = 100;
    /**
     * Milliseconds without a path update before onTimer treats GPS as lost.
     */
    private int minLocation = 100000;

    /**
     * Both are sent in the event from saveRecord; startTimeMillis is also passed to the
     * TrackSmoother, so it must be set before start.
     */
    public long startTimeMillis = 0; // mRunStartTime
    public long usedTimeMillis = 0; // mRunUsedTime
    private double altitudeTotal = 0f; // sum of growing altitude

    /**
     * True only while the run is paused by onTimer for GPS loss; onPointSpeed clears it and
     * resumes once accuracy is good again.
     */
    private boolean gpsLost = false;
    private boolean autoStepActive = false;
    /**
     * Makes sure the report in onTimer is sent at most once per instance.
     */
    private boolean gpsNoCallbackSent = false;
    private boolean autoStepStarted = false; // 如果自动计步成功开启则为true
    /**
     * Wall-clock milliseconds of the last onPathUpdated call.
     */
    private long lastLocationTime = 0; // 上次定位的时间

    /**
     * Attached by onTimer when GPS is weak and removed by onPointSpeed on the next point.
     */
    private StepListener sensorLengthListener = new StepListener() {
        @Override
        public void onStepsReported(int steps, long positionTime, long totalSteps)
        {
            if (!pausedByUser) {
                float perStepMeterHiking = StepMetrics.getInstance().getPerStepMeter();
                sensorLength += steps * perStepMeterHiking;
                sensorSteps += steps;
            }
        }
    };
    private float correctSensorLength = 0.0f;
    private boolean sensorListenerOff = false;

    /**
     * Divisor for sensorLength, read from AppConfig on first use.
     */
    float stepLengthCache = 0.0f;

    /**
     * Keeps listener.onFinish to one call, whether setListener or onSampleAccepted makes it.
     */
    private boolean finishNotified = false;
    /**
     * Copy of the tracker's pending points, replaced on each path update and before the final pass
     * in finish.
     */
    private LinkedList<TrackPoint> unstagedPoints = new LinkedList<TrackPoint>();
    /**
     * Own copy of the coordinates and time of the last point written to the database; null until
     * the first one.
     */
    private TrackPoint lastStagedPoint = null; // 最后记录点
    /**
     * Estimated meters over pending points, added to the shown and saved distance until those
     * points are stored.
     */
    private float unstagedDistance = 0.0f; // GPS丢点，补点
    /**
     * Highest distance sent to the listener, so the shown distance never goes down.
     */
    private int maxReportedDistance = 0;
    /**
     * Staged distance at the last onRouteUpdated call; the next call waits for at least 3 m more.
     */
    private int lastNotifiedDistance = 0;
    /**
     * Scratch list for calcAltitudeGain, cleared at the start of each call.
     */
    private LinkedList<TrackPoint> flatAltitudePoints = new LinkedList<TrackPoint>();
    /**
     * Average altitude of flat points from the previous calcAltitudeGain call; the next rise is
     * measured from it.
     */
    private float lastAvgAltitude = 0;

    /**
     * Split state filled by saveKmSplit; kmMinutes and kmSeconds hold the time of the last
     * finished split.
     */
    int kmCostTime = 0;
    int preLastOneKm = 0;
    long kmMinutes = 0;
    long kmSeconds = 0;

    private final int defaultIndex = 0;
    private final int defaultSpan = 1;
    private final int kmBase = 1000;
    private final int halfKmBase = 500;

    /**
     * Last point passed to onPointAdded, for the 8 m throttle in onPointSpeed.
     */
    private TrackPoint lastListenerPoint = null;
    /**
     * Set by endCurTag(true); onTimer then sends interruptTime to the listener once.
     */
    boolean pendingInterruptNotify = false;
    /**
     * Distance bounds for automatic step counting, read once here from AppConfig and never
     * changed.
     */
    private final int autoStepMinDistance;
    private final int autoStepMaxDistance;

    public RunRecorder() {
        autoStepMinDistance = AppConfig.getInstance().getReadTimeout();
        autoStepMaxDistance = AppConfig.getInstance().getConnectTimeout();
    }

    /**
     * Saved into RunStats as the run source.
     */
    public void setMode(String strMode) {
        mode = strMode;
    }

    public void setService(RejoiceService service) {
        this.service = service;
    }

    /**
     * Builds the tracker, applies remote thresholds, and seeds distance, time and steps from the
     * entity so a recovered run goes on from its stored totals; bRecover also credits the gap
     * since the last stored point.
     */
    public void start(RunRecord entity, boolean bRecover) {
        // The tracker sends its callbacks to this object; finish removes it as listener.
        locationTracker = new TrackSmoother(startTimeMillis, entity.getKindId());
        locationTracker.setListener(this);

        // Any failure while reading remote values is swallowed, so the defaults above and the
        // tracker's own values stay in force.
        try {
            gpsRadiusMax = NetworkHelper.getInstance().getInt("gps_radius", gpsRadiusMax);
            minValidStep = NetworkHelper.getInstance().getInt("min_valid_step", minValidStep);
            umengMinSpeed = NetworkHelper.getInstance().getFloat("umeng_min_speed", umengMinSpeed);
            gpsRadius = NetworkHelper.getInstance().getInt("exception_speed_cnt", gpsRadius);
            maxValidStep = NetworkHelper.getInstance().getInt("max_valid_step", maxValidStep);
            umengMaxSpeed = NetworkHelper.getInstance().getFloat("umeng_max_speed", umengMaxSpeed);
            gpsLostLimit = NetworkHelper.getInstance().getInt("gpsLostCount", gpsLostLimit);
            minSecond = NetworkHelper.getInstance().getInt("minSecond", minSecond);
            minLocation = NetworkHelper.getInstance().getInt("minLocation", minLocation);
            int strMode = SportTypeSettings.getInstance().getGpsAccuracyThreshold();
            double moveDis = DataSyncManager.getPrefStore().getDouble("run_move_min_dis", 1.0);
            // Thresholds below 20 fall back to 80.
            locationTracker.maxAccuracy = strMode < 20 ? 80 : strMode;
            locationTracker.minMoveDistance = moveDis;
            minAccuracy = StepMetrics.getInstance().getPerStepMeterHiking();
        } catch (Throwable th) {
        }

        // These seeds come before the recovery branch, which reads runLength and totalTime.
        this.entity = entity;
        startTime = entity.getTime();
        runLength = (int) entity.getDistance();
        totalTime = entity.getCostTime();
        minStep = maxStep = entity.getUSteps();
        interruptTime = 0;
        preKm = 0;
        altitudeTotal = 0;
        if (bRecover) {
            // The last stored GPS point marks where recording stopped.
            List<TrackPoint> pointList = RunnerDbHelper.getInstance().queryGpsPoints(entity.getLocalId(), entity.getLocationSdk());
            if (pointList != null && pointList.size() > 0) {
                lastPoint = pointList.get(pointList.size() - 1);
            }
            if (lastPoint != null) {
                // Opens a gap at the last point's time (moved up to the run's start plus stored
                // run time if that is later) and closes it now, crediting the gap. startCloudTag
                // expects milliseconds, so the seconds value is multiplied by 1000. With 3000 m
                // over 1200 s and a 120 s gap, endCurTag adds 300 m and 120 s of interrupt time.
                // Tags stored earlier are loaded between the two calls, so the new one is appended
                // after them.
                if (currentCloudTag == null) {
                    long endTime = startTime + totalTime;
                    if (lastPoint.time < endTime) {
                        lastPoint.time = endTime;
                    }
                    startCloudTag(lastPoint.time * 1000);
                    loadCloudTags();
                    endCurTag(true);
                }
            }
            // Whole kilometers already run, e.g. 3450 m gives 3.
            preKm = (long) (runLength / 1000);
            // Altitude gain and step count are read back from the expand JSON written by
            // saveRecord; zero or negative values keep the reset defaults.
            RunStats runStats = new RunStats(entity.getExpand());
            float alittude = (float) runStats.getAltitude();
            if (alittude > 0) {
                altitudeTotal = alittude;
            }
            int step = runStats.getStep();
            if (step > 0) {
                sensorSteps = step;
            }
            LogHelper.error(TAG, "恢复跑步 localId" + entity.getLocalId() + " , preValidPoint : " + lastPoint + " , runLength : " + runLength);
        } else {
            LogHelper.error(TAG, "开始跑步 localId" + entity.getLocalId());
        }

        running = true;
        // The accelerometer recording in saveRunnerRecord is used only for kind 0 and only when
        // the cached flag equals 1.
        if (entity.getKindId() == 0) {
            autoStepOn = AccountHelper.getCache().getInt("obtain_sensor_data_run", 0) == 1;
        }
    }

    /**
     * Adds the hardware step listener once runLength lies strictly between the two AppConfig
     * bounds, removes it past the upper bound, and then starts or stops the step counter to match
     * whether the dispatcher has any listener. With bounds 1000 and 3000, counting starts past
     * 1000 m and the listener is dropped past 3000 m.
     */
    private void updateAutoStep() {
        if (autoStepActive) {
            int totalDistance = autoStepMaxDistance;
            if (runLength > totalDistance) {
                stepListener.removeListener(sensorStepListener);
            }
        } else {
            int startDistance = autoStepMinDistance;
            if (startDistance > 0 && runLength > startDistance && runLength < autoStepMaxDistance) {
                stepListener.addListener(sensorStepListener);
            }
        }

        if (stepListener.hasListeners()) {
            startAutoStep();
        } else {
            stopAutoStep();
        }
    }

    /**
     * Ends the run with status 6, whatever distance was recorded; finish is the path that chooses
     * the status from distance.
     */
    public void stop() {
        saveRecord(6L);
        if (entity.getKindId() == 0) {
            speak("jieshupaobu");
        }
        stopAutoStep();
        running = false;
        AppConfig.getInstance().setAppRunningStatus(0);
        if (autoStepOn) {
            discardAccelerometerDataAsync();
        }
    }

    /**
     * Writes the row, sets a step estimate when no usable step counter exists, stores the extra
     * stats as JSON, and reports the run event.
     */
    private void saveRecord(long runStatus) {
        // Clearing running first makes onLocationChanged drop any later locations.
        running = false;
        AppConfig.getInstance().setAppRunningStatus(0);
        saveRunnerRecord(totalTime, runStatus);
        int step = sensorSteps;
        // The estimate applies only to kind 0 with a positive time, and when StepManager is
        // unavailable or its feature is off.
        if (entity.getKindId() == 0 && entity.getCostTime() > 0 && (!StepManager.getInstance().isAvailable() || !StepManager.getInstance().isFeatureEnabled())) {
            // Speed in km/h: meters divided by hours, divided by 1000. 5000 m in 1800 s gives 10,
            // and the stride for that speed is then clamped to 50–120.
            double avgPai = StepMetrics.getInstance().estimateStrideLength(entity.getDistance() * 1.0f / (((float) entity.getCostTime() / (60f * 60f))) / 1000.0f);
            if (avgPai < 50) {
                avgPai = 50;
            } else if (avgPai > 120) {
                avgPai = 120;
            }
            // Stride is in centimeters: 5000 m at 100 cm gives 5000 steps, never fewer than the
            // steps counted by sensors.
            step = (int) (entity.getDistance() / (avgPai / 100.0));
            if (step <= sensorSteps) {
                step = sensorSteps;
            }
            long startTime = System.currentTimeMillis() - entity.getCostTime() * 1000;
            long endTime = System.currentTimeMillis();
            // 最大步频保护
            long stepMinTime = (endTime - startTime) / 1000;
            if (step / (float) stepMinTime > 3.0f) {
                step = (int) (stepMinTime * 3);
            }
            // Moves the start of the step window into [start, end] so it begins no earlier than
            // the run and ends no later than now.
            long lastEndStepTime = FootRecordDbHelper.getInstance().getLastEndTime();
            if (lastEndStepTime > endTime) {
                lastEndStepTime = endTime;
            }
            if (startTime > lastEndStepTime) {
                lastEndStepTime = startTime;
            }
            FootRecordDbHelper.getInstance().addRunStep(step, lastEndStepTime, endTime);
        }
        // A database failure here is logged and swallowed, so the event below is still reported.
        try {
            RunStats runStats = new RunStats();
            runStats.setCount((int) sensorLength);
            runStats.setTrickSensorCount(hardwareStepCount + (int) sensorLength);
            runStats.setRunSource(mode);
            runStats.setAltitude(altitudeTotal);
            runStats.userGpsRadius = locationTracker.maxAccuracy;
            runStats.setStep(step);
            entity.setExpand(runStats.toJson().toString());

            entity.setIsupLong(runStatus);
            RunnerDbHelper.getInstance().saveRecordExtra(entity.getLocalId(), entity);
        } catch (Throwable th) {
            LogHelper.error(TAG, "数据库Error localId :" + entity.getLocalId() + th.getMessage());
        }

        // Pause time is 0 when no service was set.
        HashMap<String, Object> kvPairs = new HashMap<String, Object>();
        kvPairs.put("mRunStartTime", startTimeMillis);
        kvPairs.put("mRunUsedTime", usedTimeMillis);
        long pauseTime = service != null ? service.getRunPauseTime() : 0;
        kvPairs.put("mRunPauseTime", pauseTime);
        kvPairs.put("mRunEndTime", System.currentTimeMillis());
        EventReporter.reportEvent(146, 1, totalTime, kvPairs);
    }

    // 最后的状态
    public void finish() {
        // Removing the listener first stops tracker callbacks from changing distance during the
        // final save.
        locationTracker.setListener(null);

        // checkLostPoints recomputes the pending distance from zero, over the points the tracker
        // still holds.
        float tmpDistance = unstagedDistance;
        unstagedDistance = 0;
        checkLostPoints();
        float tmpFloat = unstagedDistance;
        if (tmpDistance > tmpFloat || tmpDistance - tmpFloat < 100) {
            unstagedDistance = tmpDistance;
        }

        // The final distance combines stored points, corrected sensor distance and the pending
        // estimate; hikingLength is not part of this sum, although saveRunnerRecord adds it.
        entity.setDistance(runLength + getStepLength() + unstagedDistance);
        stopAutoStep();
        // Status 3 marks a run with distance, and 6 one without.
        saveRecord(entity.getDistance() > 0 ? 3L : 6L);
        if (entity.getKindId() == 0 && entity.getDistance() > 0 && entity.getCostTime() > 0) {
            VoiceManager.getInstance().announceDistance(entity.getKindId(), (float) entity.getDistance(), totalTime);
        }
        if (autoStepOn) {
            discardAccelerometerDataAsync();
        }
        LogHelper.error(TAG, "cloudtrack " + tagList.size() + " , dist : " + entity.getDistance() + " ,time : " + entity.getCostTime() + " , user_gps_radius :"
                + locationTracker.maxAccuracy);

        // The Runnable caches the final distance under the run's local id; any failure in it is
        // ignored.
        com.litesuits.a.a.g.a(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountHelper.getCache().putDouble(String.valueOf(entity.getLocalId()), entity.getDistance());
                } catch (Throwable th) {
                }
            }
        });
        if (listener != null) {
            listener.onRunFinished(false);
        }

        // The stored gap list is dropped only after the final save, so a crash before this line
        // still leaves it for recovery.
        clearCloudTags();
    }

    /**
     * Removes the stored gaps and writes the run's id and an end flag to the hardware step
     * preferences.
     */
    private void clearCloudTags() {
        cacheStore.remove("run_local_ctag");
        AppContext.getPreferences("hardware_run_step").edit().putLong("run_location_id", entity.getLocalId()).putBoolean("run_end_step", true)
                .apply();
    }

    /**
     * 轨迹优化，处理丢点
     */
    private void checkLostPoints() {
        LogHelper.debug("lostPoint", "stopTime: " + System.currentTimeMillis());

        unstagedPoints.clear();
        unstagedPoints.addAll(locationTracker.getPoints());
        if (!unstagedPoints.isEmpty()) {
            List<TrackPoint> replenishPoints = new LinkedList<TrackPoint>(); // 需要补充的点
            TrackPoint previousLocation = (lastStagedPoint == null) ? unstagedPoints.get(0) : lastStagedPoint;
            long time = 0;
            for (TrackPoint curLocation : unstagedPoints) {
                LogHelper.debug("lostPoint", "unStagedPointTime: " + curLocation.time);
                if (curLocation.time > time) { // 当前轨迹点的时间大于上个点的
                    time = curLocation.time;
                    /** 计算轨迹点之间的距离 **/
                    double distance = locationTracker.distance(previousLocation, curLocation);
                    if (curLocation.resume || (distance < 50 && distance > 2)) {
                        if (!curLocation.resume) {
                            unstagedDistance += distance;
                        }
                        replenishPoints.add(curLocation);
                        curLocation.setExtras(curLocation.altitude, curLocation.speed, curLocation.resume, (int) curLocation.distance);
                    }
                }
                previousLocation = curLocation;
            }
            // Saves every kept point, or an empty list if none were kept.
            RunnerDbHelper.getInstance().saveGpsPoints(entity.localId, replenishPoints);
        } else {
            LogHelper.debug("lostPoint", "unStagedPointTime: " + "empty");
        }

    }

    // 在后台丢弃加速度传感器记录的数据
    private void discardAccelerometerDataAsync() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                AccelerometerRecorder.getInstance().discard();
                return null;
            }
        }.executeOnExecutor(ExecutorHolder.executor);

    }

    /**
     * Moves the accelerometer recording along with run length, then saves distance, time and
     * status into the row. Returns iTime unchanged.
     */
    private int saveRunnerRecord(int iTime, long intFlag) {
        if (autoStepOn) {
            // Length includes pending meters, so recording follows the distance the user sees.
            float length = (float) runLength + unstagedDistance;
            if (!AccelerometerRecorder.getInstance().isRunning()) {
                // Without a recording going, 2000 m ends the feature. Otherwise, passing the
                // threshold starts a recording and sets the next stop 300 m later: at 150 m, the
                // stop point becomes 450 m.
                if (length > 2000) { // cancel autoStep
                    autoStepOn = false;
                } else if (length > accelRecordThreshold) {
                    accelRecordThreshold = length + 300;
                    AccelerometerRecorder.getInstance().start(AppContext.getContext(), true);
                }
            } else {
                // Passing the stop point uploads the recording and counts a failure; at 3 failures
                // the feature ends. Otherwise the threshold grows by 100 per failure so far: after
                // the first, 450 becomes 550.
                if (length > accelRecordThreshold) {
                    float curThreshold = length - accelRecordThreshold + 300;
                    AccelerometerRecorder.getInstance().stopAndUpload("len :" + curThreshold);
                    autoStepFailCount++;
                    if (autoStepFailCount >= 3) {
                        autoStepOn = false;
                    } else {
                        accelRecordThreshold += autoStepFailCount * 100;
                    }
                }
            }
        }

        // Re-derived on every save, so a later finish overrides it.
        entity.setDistance(runLength + getStepLength() + unstagedDistance + hikingLength);// 加上合并的长度
        entity.setCostTime(iTime);
        // The audio fields carry timing text rather than audio.
        entity.setAudioId(Long.toString(startTimeMillis));
        entity.setAudioUrl(Long.toString(usedTimeMillis) + " , user_gps_radius :" + locationTracker.maxAccuracy);
        entity.setIsupLong(intFlag);
        entity.setUSteps(maxStep);
        RunnerDbHelper.getInstance().saveRecord(entity.getLocalId(), entity);
        LogHelper.debug(TAG, "saveRunnerRecord dist: " + entity.getDistance() + " , time " + iTime + " , flag : " + intFlag + " ,runLength:" + runLength + " , unStageLength : " + unstagedDistance
                + " , sersorLength :" + sensorLength + ", hikingAddLength: " + hikingLength + " , correctSersorLength : " + correctSensorLength + " , user_gps_radius :" + locationTracker.maxAccuracy + " ,sensor step:"
                + sensorSteps);
        return iTime;
    }

    public void setListener(SportListener listener) {
        this.listener = listener;
        // On recovery, a known last point means the listener is told to finish now. The flag keeps
        // onSampleAccepted from telling it again.
        if (listener != null && lastPoint != null) {
            listener.onFinish();
            finishNotified = true;
        }
    }

    /**
     * Ignores repeated values. Pausing closes any open gap without crediting distance and clears
     * gpsLost, so a caller that pauses for GPS loss must set gpsLost again afterwards.
     */
    public void setPause(boolean pause) {
        if (paused == pause) {
            return;
        }
        paused = pause;
        if (paused) {
            locationTracker.pause();
        } else {
            locationTracker.resume();
        }

        if (paused) {
            if (currentCloudTag != null) {
                endCurTag(false);
            }
            gpsLost = false;
        }
        LogHelper.error(TAG, "setPause pause : " + pause + " , mCurCloudTag is null :" + (currentCloudTag == null) + " , mbLostGPS : " + gpsLost);

    }

    /**
     * Same as setPause but with its own flag, which also makes sensorLengthListener ignore steps.
     */
    public void setPausedByUser(boolean pause) {
        if (pausedByUser == pause) {
            return;
        }
        pausedByUser = pause;
        if (pausedByUser) {
            locationTracker.pause();
        } else {
            locationTracker.resume();
        }

        if (pausedByUser) {
            if (currentCloudTag != null) {
                endCurTag(false);
            }
            gpsLost = false;
        }
        LogHelper.error(TAG, "isPauseByUser pause : " + pausedByUser + " , mCurCloudTag is null :" + (currentCloudTag == null) + " , mbLostGPS : " + gpsLost);
    }

    protected void speak(String eventName) {
        VoiceManager.getInstance().playClip(eventName);
    }

    /**
     * Called with seconds elapsed; credited interrupt time is added so the span matches run time.
     * Every minSecond seconds, or each tick while nothing has been measured after 15 s, it checks
     * for lost GPS. With defaults, if runLength is unchanged since the last check and no path
     * update came in 100 s, GPS is marked weak and sensor distance starts counting.
     */
    public void onTimer(long iTime)
    {
        long span = iTime + interruptTime;
        if (running) {
            if (span % minSecond == 0 || isStalled(span)) {
                if (lastRunLength == runLength && System.currentTimeMillis() - lastLocationTime > minLocation) {
                    if (listener != null) {
                        listener.setGpsWeak(true);
                    }
                    stepListener.addListener(sensorLengthListener);
                    LogHelper.error(TAG, "lastLocationTime : " + lastLocationTime + " , mcurtag is null:" + (currentCloudTag == null) + " , mbLostGPS : " + gpsLost);
                    // The order matters: setPause would close an open gap and clear gpsLost, so
                    // the pause comes first and the gap opens afterwards at the last location
                    // time. No gap opens if no location has ever arrived.
                    if (lastLocationTime > 0 && currentCloudTag == null) {
                        LogHelper.debug("hiking_log", "setCost_time pause");
                        setPause(true);
                        gpsLost = true;
                        startCloudTag(lastLocationTime);
                    }
                } else if (!sensorListenerOff) {
                    stepListener.removeListener(sensorLengthListener);
                }
                lastRunLength = runLength;
            }
            notifyPendingInterruptTime();
        }

        // Updated even after the run stops, so saves here keep the latest time.
        int intTime = totalTime = (int) span;
        // Every 10 s it pushes progress and saves with status 4.
        if (span % 10 == 0) {
            notifyProgress();
            this.saveRunnerRecord(intTime, 4L);
        }
        // After 120 s with the recorder not running, a one-time report is sent.
        if (!running && span > 120 && service != null && !gpsNoCallbackSent) {
            ReportRequests.reportDataString("gpsNoCallback", String.format("{mapType:%s,user_id:%s}", "google", AccountHelper.getUid()));
            gpsNoCallbackSent = true;
        }
        updateAutoStep();
    }

    /**
     * True when no distance of any kind has been measured and more than 15 s have passed.
     */
    boolean isStalled(long span) {
        return 0 == runLength + sensorLength + unstagedDistance && span > 15;
    }

    /**
     * Keeps the shown distance from going down by holding the highest value sent. Both values are
     * ints, so speed is a whole number: 2500 m over 1000 s gives 2.0.
     */
    private void notifyProgress() {
        if (listener != null) {
            int distance = (int) (runLength + getStepLength() + unstagedDistance);// 补点的unsagedistance
            if (distance < maxReportedDistance)
            {
                distance = maxReportedDistance;
            } else {
                maxReportedDistance = distance;
            }

            float speed = totalTime > 0 ? distance / totalTime : 0;
            listener.onProgress(distance, speed, distance);
        }
    }

    /**
     * Callers must check that listener is non-null first.
     */
    private void pushProgress(int distance, int stagedDistance, float speed) {
        listener.onProgress(distance, speed, stagedDistance);
    }

    /**
     * Does nothing if already active; without a step manager it stays inactive.
     */
    private void startAutoStep() // 开启计步
    {
        if (autoStepActive) {
            return;
        }

        if (null != stepManager) {
            autoStepActive = true; // 打开自动计步
            stepManager.start(StepCounter.StepDetectType.kOutdoorRun, System.currentTimeMillis(), stepListener);
            autoStepStarted = true;
            LogHelper.error(TAG, "开启自动计步");
        }

    }

    /**
     * Stops the manager only if startAutoStep actually started it.
     */
    private void stopAutoStep() {
        if (!autoStepActive) {
            return;
        }
        autoStepActive = false;
        LogHelper.error(TAG, "结束自动计步 sersorLength : " + sensorLength + " , correctSersorLength : " + correctSensorLength);
        if (autoStepStarted && null != stepManager) {
            stepManager.stop(StepCounter.StepDetectType.kOutdoorRun);
        }
        autoStepStarted = false;
    }

    /**
     * Corrected sensor distance: sensorLength divided by the AppConfig value, or by 1 if that
     * value is not positive. 120 m with a value of 1.2 gives 100 m.
     */
    private float getStepLength() {
        if (stepLengthCache <= 0) {
            stepLengthCache = AppConfig.getInstance().getCorrectValue();
        }
        if (stepLengthCache <= 0) {
            stepLengthCache = 1.0f;
        }
        return sensorLength / stepLengthCache;
    }

    @Override
    public void onLocationChanged(com.talsaro.sport.health.base.entity.run.track.TrackPoint location) {
        if (!running) {
            return;
        }
        locationTracker.dispatch(location);
    }

    @Override
    public void onStatusChanged(int code) {
        if (listener != null && 0.0 == (runLength + sensorLength + unstagedDistance)) {
            listener.onRunStateChanged(true, code);
        }
    }

    @Override
    public void onSampleAccepted() {
        if (listener != null && !finishNotified) {
            listener.onFinish();
            finishNotified = true;
        }
    }

    // 更新定位的历史列表 为了补点和传感器进式矫正
    @Override
    public void onPathUpdated(TrackPoint location, List<? extends TrackPoint> historyList)
    {
        unstagedPoints.clear();
        unstagedPoints.addAll(historyList);
        lastLocationTime = System.currentTimeMillis();

        if (location != null && location.isLost()) {
            location = null;
        }

        if (location != null) {
            LogHelper.debug(TAG, "one_point:  " + location.toString());
            // The first stored point has nothing to measure from, so it is marked as a resume and
            // adds no distance.
            if (null == lastStagedPoint) {
                location.resume = true;
            }
            if (null != lastStagedPoint && !location.resume) {
                double d = locationTracker.distance(lastStagedPoint, location);
                // A hop under 300 m moves distance from pending to stored and adds altitude gain.
                // A longer hop marks the point as a resume, so it begins a new segment instead of
                // adding distance.
                if (d < 300) { // 300m 合理范围
                    runLength += d;
                    unstagedDistance -= d;
                    altitudeTotal += calcAltitudeGain(historyList);
                } else {
                    location.resume = true; // 长度太远丢掉这个点
                }
            } else {
                LogHelper.error(TAG, "first_point isResume " + location.resume);
            }
            // Each stored point carries the cumulative distance in meters at that point.
            location.distance = (int) (runLength);
            location.setExtras(location.altitude, location.speed, location.resume, (int) location.distance);
            String table = RunnerDbHelper.getInstance().gpsTableName(entity.localId);
            RunnerDbHelper.getInstance().insertGpsPoint(table, location);
            if (lastStagedPoint == null) {
                lastStagedPoint = new TrackPoint();
            }
            lastStagedPoint.latitude = location.latitude;
            lastStagedPoint.longitude = location.longitude;
            lastStagedPoint.time = location.time;
        } else if (unstagedPoints.isEmpty()) {
            return;
        }

        float totalSpeed = 0.0f;
        if (!unstagedPoints.isEmpty()) {
            TrackPoint preGpsInfo = (lastStagedPoint != null) ? lastStagedPoint : null;
            long beginTime = (preGpsInfo != null) ? preGpsInfo.time : 0;
            long endTime = 0;
            float totalDis = 0.0f;
            // Sums hops from the last stored point through the pending points. A resume point adds
            // no distance and restarts the timing. A hop of more than 150 m within 3 s counts as 3
            // m. With stored t=100, then 20 m at t=105 and 25 m at t=110, the total is 45 m over
            // 10 s, so the speed is 4.5.
            for (TrackPoint i : unstagedPoints) {
                if (null != preGpsInfo && !i.resume) {
                    double curDiscu = locationTracker.distance(preGpsInfo, i);
                    long tmpTime = Math.abs((i.time - preGpsInfo.time));
                    if (tmpTime <= 3 && curDiscu > 150) {
                        totalDis += 3;
                    } else {
                        totalDis += curDiscu;
                    }
                } else {
                    beginTime = i.time;
                }
                endTime = i.time;
                preGpsInfo = i;
            }
            long lastTime = endTime - beginTime;
            if (lastTime > 0) {
                totalSpeed = totalDis / lastTime;
            } else {
                // With no elapsed time, the last pending point's own speed is used.
                totalSpeed = unstagedPoints.peekLast().speed;
            }
            unstagedDistance = totalDis;
        }

        int distance = (int) (runLength + getStepLength());
        int curDistances = (int) (distance + unstagedDistance);
        // The listener is updated when nothing is stored yet, or when stored distance has grown by
        // at least 3 m since the last update.
        if (listener != null && (0 == distance || (distance - lastNotifiedDistance >= 3))) {
            listener.onRouteUpdated(location, unstagedPoints);
            lastNotifiedDistance = distance;
            if (0 == distance) {
                // Before any stored distance, the shown value is the pending estimate; when speed
                // is above 11 it becomes totalTime × 11 instead: 30 s gives 330.
                if (totalSpeed > 11) {
                    int appendCount = (int) (totalTime * 11.0);
                    curDistances = appendCount;
                } else {
                    int appendCount = (int) (unstagedDistance);
                    curDistances = appendCount;
                }
                if (curDistances > maxReportedDistance) {
                    maxReportedDistance = curDistances;
                } else {
                    curDistances = maxReportedDistance;
                }
            } else {
                if (curDistances < maxReportedDistance) {
                    curDistances = maxReportedDistance;
                } else {
                    maxReportedDistance = curDistances;
                }
            }

            // Integer division here as well: 500 m over 200 s gives 2.0.
            if (0 == totalSpeed && totalTime > 0) {
                totalSpeed = (curDistances / totalTime);
            }
            pushProgress(curDistances, distance, totalSpeed);
        }

        // Runs even when the listener was not updated, so the value passed is then the unclamped
        // sum.
        saveKmSplit(curDistances);
    }

    /**
     * Averages the points whose altitude is within 0.5 m of the point before them, and returns the
     * rise of that average over the previous call's. Only rises above 0 and up to 1 m count: from
     * 50.0 to 50.6 returns 0.6, while a jump to 52 returns 0 but still becomes the new base. With
     * no flat points, the base stays as it was.
     */
    private float calcAltitudeGain(List<? extends TrackPoint> points) {
        if (!flatAltitudePoints.isEmpty()) {
            flatAltitudePoints.clear();
        }
        float avgAltitude = 0;
        if (null == points || points.isEmpty()) {
            return avgAltitude;
        }
        int len = points.size();
        TrackPoint preLocation = null;
        for (int i = 0; i < len; ++i) {
            if (null == preLocation) {
                preLocation = points.get(i);
            } else {
                TrackPoint curLocation = points.get(i);
                float altitudeDiff = Math.abs(curLocation.altitude - preLocation.altitude);
                if (altitudeDiff < 0.5f) {
                    flatAltitudePoints.add(curLocation);
                }
                preLocation = curLocation;
            }
        }
        if (!flatAltitudePoints.isEmpty()) {
            float totalAltitude = 0.0f;
            int angleArgueFlag = 0;
            int angleCount = flatAltitudePoints.size();

            while (angleArgueFlag < angleCount) {
                TrackPoint store = flatAltitudePoints.get(angleArgueFlag);
                totalAltitude += store.altitude;
                ++angleArgueFlag;
            }

            avgAltitude = totalAltitude / angleCount;
            float altitudeRise = avgAltitude - lastAvgAltitude;
            lastAvgAltitude = avgAltitude;
            if (altitudeRise > 0 && altitudeRise <= 1) {
                return altitudeRise;
            }
        }
        return 0;
    }

    /**
     * Works out split progress and times from values in the account cache, so progress carries
     * over across restarts of this object.
     */
    private void saveKmSplit(int curDistances) {
        String usingKmPath = null;
        int skiledDistances = kmBase;
        // When a voice rate type is set, all but its last two characters are parsed as a number
        // and multiplied by 1000; a leading 0.5 gives 500 m splits. A string that does not parse
        // throws here.
        if (!TextUtils.isEmpty(AppConfig.getInstance().getVoiceBroRateTypeLegacy())) {
            usingKmPath = AppConfig.getInstance().getVoiceBroRateTypeLegacy();
            skiledDistances = (int) (Float.parseFloat(usingKmPath.substring(0, usingKmPath.length() - 2)) * kmBase);
        }
        boolean halfKm = skiledDistances == halfKmBase;
        // Counts in 500 m units when the split is 500 m, and in km units otherwise.
        int currentKm = halfKm ? curDistances / halfKmBase : curDistances / kmBase;
        preLastOneKm = AccountHelper.getCache().getInt("pre_last_one_km", defaultIndex);
        costTime = AccountHelper.getCache().getInt("cost_time", defaultIndex);
        // Moves on once at least one unit has been crossed. Progress lives in the cache, so it
        // survives a restart.
        if ((currentKm - preLastOneKm) >= defaultSpan) {
            preLastOneKm = currentKm;
            AccountHelper.getCache().putInt("pre_last_one_km", currentKm);
            AccountHelper.getCache().putInt("cost_time", totalTime);
            // Split time is run time minus the time cached at the last split: 610 − 300 = 310 s,
            // i.e. 5 min 10 s.
            long kmTime = totalTime - costTime;
            kmMinutes = kmTime / 60;
            kmSeconds = kmTime % 60;
            costTime = AccountHelper.getCache().getInt("cost_time", defaultIndex);
        }// 计算每公里耗时

        int curKMs = (curDistances / skiledDistances); // 计算公里数
        preKm = AccountHelper.getCache().getInt("pre_km", defaultIndex);
        long span = curKMs - preKm;

        // Announces only when exactly one unit has been crossed since pre_km; a jump of two or
        // more units leaves pre_km as it is.
        if (span >= defaultSpan && span < 2) {
            preKm = curKMs;
            AccountHelper.getCache().putInt("pre_km", (int) preKm);
            kmCostTime = totalTime;
            if (entity.getKindId() == 0) {
                VoiceManager.getInstance().announceWorkout(entity.getKindId(), (skiledDistances == 500 ? 1 : 0), (int) preKm, (int) kmMinutes, (int) kmSeconds, kmCostTime);
            }
            LogHelper.error(TAG, "prevKM：" + preKm + " runLength :" + runLength + " , prevKMTimestamp : " + costTime + " min:" + kmMinutes + " kind_id:" + entity.getKindId());
        }
    }

    @Override
    public void onPointSpeed(TrackPoint location, float viewSpeed)
    {
        if (listener != null) {
            // 与上次通知的点相距不足8米时不再通知
            double distance = 1;
            if (null != lastListenerPoint && locationTracker != null) {
                distance = locationTracker.distance(lastListenerPoint, location);
                if (distance >= 8) {
                    lastListenerPoint = location;
                } else {
                    distance = 0;
                }
            }

            if (null == lastListenerPoint) {
                lastListenerPoint = location;
            }
            if (distance != 0) {
                listener.onPointAdded(location, viewSpeed);
            }
            DebugLog.error("hqs", "onLocationChanged -> radius : " + location.accuracy);
            if (listener.checkGpsAccuracy(location.accuracy)) {
                if (currentCloudTag != null) {
                    endCurTag(false);
                    LogHelper.error(TAG, "lastLocationTime : " + lastLocationTime + " , mbLostGPS :" + gpsLost);
                }
                if (gpsLost) {
                    setPause(false);
                    gpsLost = false;
                }
            }
        }
        if (null != callback) {
            callback.onEvent();
        }
        stepListener.removeListener(sensorLengthListener);
    }

    /**
     * Takes milliseconds and stores seconds. If the last closed gap ends less than 30 s after this
     * start, the start moves to now: end 1000 with start 990 gives 10, so it moves. A start later
     * than that end gives a negative value, so it moves too.
     */
    private void startCloudTag(long iTimestamp) {
        currentCloudTag = new TrackSummary();
        currentCloudTag.beginTime = iTimestamp / 1000;
        if (tagList.size() > 0) {
            TrackSummary lastTag = tagList.get(tagList.size() - 1);
            long iTimeSpace = lastTag.endTime - currentCloudTag.beginTime;
            if (iTimeSpace < 30) {
                currentCloudTag.beginTime = System.currentTimeMillis() / 1000;
            }
        }
    }

    /**
     * Restores stored gaps into tagList and skips entries with a zero start or end. A JSON error
     * stops the loading at that point and leaves the entries already added.
     */
    private void loadCloudTags() {
        String strTags = cacheStore.getString("run_local_ctag", "");
        LogHelper.error(TAG, "setLastCTagList() run_local_ctag : " + strTags);
        if (TextUtils.isEmpty(strTags)) {
            return;
        }
        try {
            JSONArray jsonLog = new JSONArray(strTags);
            int length = jsonLog.length();
            if (0 == length) {
                return;
            }
            for (int i = 0; i < length; ++i) {
                JSONObject element = jsonLog.optJSONObject(i);
                TrackSummary tracker = new TrackSummary(element);

                if (0 == tracker.beginTime || 0 == tracker.endTime) {
                    continue;
                }
                tagList.add(tracker);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires an open gap. Gaps with no start, or lasting 30 s or less, are dropped. Distance is
     * the gap's length times the average pace: 120 s × 3000 m / 1200 s = 300 m. With no run time
     * yet, it counts 1 m per second.
     */
    private void endCurTag(boolean bAddDist) {
        LogHelper.debug("hiking_log", "setCurTagEnd");
        currentCloudTag.endTime = System.currentTimeMillis() / 1000;
        long timeSpace = currentCloudTag.endTime - currentCloudTag.beginTime;
        if (currentCloudTag.beginTime <= 0 || timeSpace <= 30) {
            currentCloudTag = null;
            return;
        }
        if (totalTime > 0) {
            currentCloudTag.distance = (long) (timeSpace * runLength / totalTime);
        } else {
            if (currentCloudTag.endTime - currentCloudTag.beginTime > 0) {
                currentCloudTag.distance = currentCloudTag.endTime - currentCloudTag.beginTime;
            }
        }
        // Only gaps over 30 m are kept and stored; a credited gap is marked not GPS-valid.
        if (currentCloudTag.distance > 30) {
            currentCloudTag.gpsValid = !bAddDist;
            tagList.add(currentCloudTag);
            saveCloudTags(tagList);
        }
        // Crediting adds the gap's distance to runLength and its length to interruptTime, which
        // onTimer then sends to the listener.
        if (bAddDist) {
            runLength += currentCloudTag.distance;
            LogHelper.debug("hiking_log", "addDist: " + currentCloudTag.distance);
            interruptTime += currentCloudTag.endTime - currentCloudTag.beginTime;// 记录的中断时间
            pendingInterruptNotify = true;
        }

        LogHelper.error(TAG, "begin : " + currentCloudTag.beginTime + " , end : " + currentCloudTag.endTime + " , dist :  " + currentCloudTag.distance + " , bAddDist : " + bAddDist + "cost_time : "
                + totalTime + " , interrupt_time : " + interruptTime);
        currentCloudTag = null;
    }

    /**
     * Rewrites the whole list each time; entries that produce no JSON are left out.
     */
    private void saveCloudTags(ArrayList<TrackSummary> tags) {
        if (null == tags || tags.isEmpty()) {
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray();
            for (TrackSummary entity : tags) {
                JSONObject jsonObject = TrackSummary.toJson(entity);
                if (null != jsonObject) {
                    jsonArray.put(jsonObject);
                }
            }
            cacheStore.putString("run_local_ctag", jsonArray.toString());
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Called from onTimer while running, so the listener's time base moves on the tick after a
     * credit.
     */
    private void notifyPendingInterruptTime() {
        if (pendingInterruptNotify && listener != null) {
            pendingInterruptNotify = false;
            listener.setTimeBase(interruptTime);
        }
    }

}
