/*
 * Drives the run screen. Tabs switch between an outdoor layout and an indoor layout, each inflated
 * once from a ViewStub, and the outdoor start button runs a countdown that binds RejoiceService
 * through RunServiceConnection. The bound service feeds runCallback with seconds, distance, GPS
 * accuracy and route segments, which update the detail panel, the map marker and the route. Run
 * lifecycle events go out on EventBus as SportEventLocation, and dispatchEvent holds one back
 * until the service is bound. Route segments wait in pendingPoints while the map is paused or not
 * loaded, and flushPendingPoints draws them later. stopRun discards runs under 40 m and completes
 * the rest.
 */
package com.talsaro.sport.sport.run.outer;

import android.Manifest;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.CircularIntArray;

import com.google.android.material.tabs.TabLayout;
import com.talsaro.sport.R;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.AndroidUtil;
import com.talsaro.sport.common.utils.ArgumentChecks;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.geo.RunDbHelper;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.base.geo.TrackPoint;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.location.HealthStatusListener;
import com.talsaro.sport.health.base.location.LocationProvider;
import com.talsaro.sport.health.base.location.LocationService;
import com.talsaro.sport.health.base.location.SiteInfo;
import com.talsaro.sport.health.base.location.SiteInfoManager;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.map.OnMapLoadListener;
import com.talsaro.sport.health.base.map.YDMapView;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.permission.PermissionRequestCode;
import com.talsaro.sport.health.base.permission.PermissionUtils;
import com.talsaro.sport.health.base.record.sync.DataPushMgr;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.base.report.NetworkHelper;
import com.talsaro.sport.health.controller.HomeRouter;
import com.talsaro.sport.health.controller.ListenerBinder;
import com.talsaro.sport.health.controller.MapManager;
import com.talsaro.sport.health.controller.RunFinisher;
import com.talsaro.sport.health.controller.RunNavigator;
import com.talsaro.sport.health.controller.SportListener;
import com.talsaro.sport.health.util.NotificationHelper;
import com.talsaro.sport.health.util.RomType;
import com.talsaro.sport.health.util.RoundingDecimalFormat;
import com.talsaro.sport.health.util.StateHolder;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.health.data.FontManager;
import com.talsaro.sport.health.data.RunFormatUtils;
import com.talsaro.sport.health.data.SportTypeSettings;
import com.talsaro.sport.health.voice.VoiceManager;
import com.talsaro.sport.health.view.dialog.ConfirmDialog;
import com.talsaro.sport.health.view.dialog.LeftRightClickListener;
import com.talsaro.sport.health.view.dialog.LoadingDialog;
import com.talsaro.sport.map.color.ColorPicker;
import com.talsaro.sport.map.color.GradientColorPicker;
import com.talsaro.sport.sport.controller.ShakeCallback;
import com.talsaro.sport.sport.controller.ShakeDetector;
import com.talsaro.sport.sport.event.SportEventLocation;
import com.talsaro.sport.sport.main.LockScreenEvent;
import com.talsaro.sport.sport.run.CountDownView;
import com.talsaro.sport.sport.run.outer.guide.BodyGuideManager;
import com.talsaro.sport.sport.run.outer.view.GpsStrengthView;
import com.talsaro.sport.sport.run.outer.view.LittleTri;
import com.talsaro.sport.sport.run.outer.view.RunButView;
import com.talsaro.sport.sport.run.outer.view.RunPause;
import com.talsaro.sport.sport.run.outer.view.RunningCoordinatorLayout;
import com.talsaro.sport.sport.run.outer.view.RunningDetailLayout;
import com.talsaro.sport.sport.service.RejoiceService;
import com.talsaro.sport.sport.view.PageChangeListener;
import com.talsaro.sport.sport.view.ViewPagerLayout;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * activity wrapper for running page
 */

public class RunningActivity extends ActivitySportBase implements View.OnClickListener, CountDownView.CountDownListener {

    /**
     * Set in onCreate and cleared at the start of onDestroy, so the static setRunCallback can push
     * current values only to a live screen.
     */
    private static RunningActivity sInstance;
    /**
     * Record handed over by startRunActivity. setupWindow takes it and clears it, so each record
     * seeds at most one screen creation.
     */
    static RunRecord sPendingRun;
    /**
     * Loaded once at class initialisation from the application context and shared by every
     * instance.
     */
    public static final Typeface typeface = FontManager.getInstance(AppContext.getContext()).getDinBoldItalicFont();

    /**
     * run type: outdoor: 0, indoor:1
     */
    public static String runTypeExtra = "currentType";
    /**
     * Intent extra key for initStart. When true, the tab header is shown and the screen waits for
     * the user to press start. When absent or false, findViews goes straight to initOutMode and
     * the running view.
     */
    public static String initStartExtra = "init_start";

    private FrameLayout topBarLayout;
    private ViewGroup gpsTopContainer;
    private GpsStrengthView gpsTopView;
    private TabLayout tabLayout;
    /**
     * True once a map can take route segments. initMapView sets it as soon as tracking starts,
     * setupMap sets it only in the map-loaded callback, and closeMapView clears it. While it is
     * false, onRouteUpdated queues segments instead of drawing them.
     */
    private boolean mapLoaded;
    private TextView redPointText;
    private TextView snakeTipsText;
    private ColorPicker pointColorPicker;
    private LocationService locationTracker;
    private LittleTri triangleView;
    private BodyGuideManager bodyGuideManager;
    private RunRecord currentRun;
    /**
     * Last point passed to onPointAdded. onResume, the location button and the map-loaded callback
     * re-apply it to the marker.
     */
    private TrackPoint lastPoint;
    /**
     * Holds the second argument of onPointAdded, which callers pass as a speed or as 0, and is
     * replayed with lastPoint to setMarkerScale.
     */
    private float lastPointAccuracy;
    private long runType;
    private boolean initStart;
    /**
     * Compared with each fix's accuracy in initMapView: below it the GPS strength shows 3,
     * otherwise 1. initViews sets it, replacing values under 20 with 80.
     */
    private int gpsThreshold;
    private int mapType;
    private LinearLayout rootLayout;
    private YDMapView mapView;
    private Vibrator vibrator;

    private FrameLayout countDownLayout;
    private FrameLayout mapContainer;
    private GpsStrengthView gpsView;
    private LinearLayout locationLayout;
    private Button startButton;
    private Button inRunStartButton;
    /**
     * True only between onResume and onPause. onRouteUpdated draws directly only while it is set.
     */
    private boolean resumed;
    /**
     * Chooses which GpsStrengthView getGpsStrength reads. It is true while the map container is
     * shown and false once the detail sheet has closed the map.
     */
    private boolean mapVisible = true;

    /**
     * for running view
     */
    private boolean running = false;
    /**
     * Limits vibrateWarning to one vibration and toast per activity instance.
     */
    private boolean vibrated = false;
    /**
     * checkGpsRadius treats a location radius at or above this many units as weak.
     */
    private int gpsDistanceThreshold = 200;
    /**
     * Grows only on weak readings after minSportTime seconds of sport and stops at
     * maxWeakGpsCount, so with the value 1 it ends at 0 or 1.
     */
    private int weakGpsCount = 0;
    private int maxWeakGpsCount = 1;
    public String tag = "RunningActivity";
    /**
     * Filled by setupWindow from the remote "useLockDevice" string, which decides whether the
     * screen is kept on.
     */
    private String lockDeviceConfig = "";
    private LoadingDialog progressDialog = null;
    private LoadingDialog loadingDialog = null;
    /**
     * -1 until startRun stamps the start in milliseconds. onFinish measures the reported duration
     * from it.
     */
    private long startTime = -1L;
    // point color filter
    private CircularIntArray pointColors = new CircularIntArray();
    /**
     * route segments waiting to be drawn on the map
     */
    private LinkedHashMap<TrackPoint, List<TrackPoint>> pendingPoints = new LinkedHashMap<>();
    /**
     * last drawn route segment, redrawn after the map is reloaded
     */
    private LinkedHashMap<TrackPoint, List<TrackPoint>> cachedPoints = new LinkedHashMap<>();
    /**
     * Formats kilometres with two decimals for the distance text, for example 1500 m shows as
     * "1.50".
     */
    private DecimalFormat distanceFormat = new RoundingDecimalFormat("#0.00");
    /**
     * At most one event waiting for the service connection. Each dispatch made while unbound
     * replaces it, and onServiceConnected replays it.
     */
    private SportEventLocation pendingEvent = null;

    /**
     * Number of stored GPS points last loaded for the run, reported to the service through
     * getPointCount. It stays 0 when none are stored.
     */
    private int historyPointCount = 0;
    /**
     * Reference point from the current site. initMapView and the map-loaded callback fall back to
     * it for the marker, and flushPendingPoints uses its time to decide which segments to drop.
     */
    private TrackPoint prePoint = null;

    /**
     * Passed unchanged to RunFinisher.finishRun. setupWindow resets it to -1.
     */
    private int recordType = -1;
    /**
     * Set only by RunServiceConnection once a ListenerBinder is received. It decides whether
     * dispatchEvent posts now or waits, and whether unbinding is needed.
     */
    private boolean serviceBound = false;
    RunServiceConnection runServiceConnection = null;
    /**
     * Seconds of sport shown in the panel, computed in onSecondsChanged as service seconds plus
     * the time base.
     */
    private int sportTime = 0;
    /**
     * Seconds of sport before weak GPS readings start counting in checkGpsRadius.
     */
    private int minSportTime = 30;
    private long lastGpsCheckTime = 0l;

    private int pauseState = 0;

    /**
     * Read from the "AppId" extra, -1 when absent.
     */
    long appId;

    private final int mapTimeout = 0;

    /**
     * Metres reported by the service. The shake announcement needs more than 10, and stopRun
     * discards the run below 40.
     */
    private int sportDistance = 0;

    /**
     * Container that setupWindow fills with the two-page pause/resume pager. It must be bound by
     * initViews before initPager runs.
     */
    protected LinearLayout runButtonLayout;

    /**
     * Two pages: position 0 is the stop/restart page and posts a pause, position 1 is the running
     * page and posts a resume.
     */
    protected ViewPagerLayout pagerLayout;
    protected LinearLayout startSportLayout;
    protected RelativeLayout backLayout;
    protected TextView titleText;
    protected ImageView backButton;
    protected ImageView setupButton;
    protected ViewStub runOutStub;
    protected FrameLayout runOutLayout;
    protected ViewStub runInStub;
    protected FrameLayout runInLayout;
    protected LinearLayout gpsTipsLayout;
    protected CountDownView countDownView;
    private ServiceConnection serviceConnection;
    private RunningDetailLayout detailLayout;
    private RunningCoordinatorLayout coordinatorLayout;

    /**
     * Ignores both arguments and always passes white for the status bar and the navigation bar.
     */
    @Override
    protected void setUseStatusBarColor(int statusbarcolor, int naviagatioin) {
        super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
    }

    /**
     * Requests light status bar styling through the shared helper on each call from the base
     * class.
     */
    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    /**
     * Ordinals of these constants are read from the "run_op" extra in onNewIntent (kPause 0,
     * kResume 1, kStop 2). Reordering them changes what each sender's number means.
     */
    public enum RunOp {
        kPause,
        kResume,
        kStop,
    }

    /**
     * Refreshes the settings badge, then resumes the map, re-applies the last marker and draws any
     * queued route segments.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Shows "2" when both voice flags are set, hides the badge when neither is, and shows "1"
        // when exactly one is.
        if (AppConfig.getInstance().isRunningVoiceSnakeRedPoint() && AppConfig.getInstance().isRunningVoiceRedPoint()) {
            redPointText.setText("2");
            redPointText.setVisibility(View.VISIBLE);
        } else if (!AppConfig.getInstance().isRunningVoiceSnakeRedPoint() && !AppConfig.getInstance().isRunningVoiceRedPoint()) {
            redPointText.setVisibility(View.GONE);
        } else {
            redPointText.setText("1");
            redPointText.setVisibility(View.VISIBLE);
        }

        // Map errors here are swallowed, so resumed is still set even if redrawing fails. The
        // flush does not erase old segments, because prePoint filtering applies only after a map
        // reload.
        try {
            if (mapView != null) {
                mapView.onResume();
                if (lastPoint != null) {
                    mapView.setMarkerScale(lastPoint, lastPointAccuracy);
                }
                flushPendingPoints(false);
            }
        } catch (Throwable ignore) {
        }
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing the map keeps its view. resumed is cleared afterwards, so later route segments
        // queue until the next onResume.
        if (mapView != null) {
            mapView.onPause();
        }
        resumed = false;
    }

    /**
     * Tears down in this order: map and tracker (only if the outdoor layout was inflated),
     * screen-on and lock flags, the vibrator, EventBus, the service binding, then the route
     * buffers and the shared running flag.
     */
    @Override
    protected void onDestroy() {
        // Cleared first, so a setRunCallback arriving during teardown no longer pushes into this
        // instance.
        sInstance = null;
        try {
            if (runOutLayout != null) {
                // map recycling
                if (mapView != null) {
                    mapView.removeAllViews();
                    mapView.onPause();
                    mapView = null;
                }

                if (locationTracker != null) {
                    locationTracker.pause();
                    locationTracker.release();
                    locationTracker.setListener(null);
                    locationTracker = null;
                }
            }

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Cancels any pattern vibrateWarning started but has not finished.
        if (vibrator != null) {
            vibrator.cancel();
        }
        clearWindowFlags();
        EventBus.getDefault().unregister(this);
        // Unbinds only after a successful connection, so a connection that never reached
        // onServiceConnected is not passed to unbindService.
        if (runServiceConnection != null && serviceBound) {
            serviceBound = false;
            unbindService(runServiceConnection);
            runServiceConnection = null;
        }
        super.onDestroy();
        // onRouteUpdated and drawPoints recreate these buffers when they are null, so a late
        // service callback does not meet a missing map.
        if (pendingPoints != null) {
            pendingPoints.clear();
            pendingPoints = null;
        }
        if (pointColors != null) {
            pointColors.clear();
            pointColors = null;
        }
        // Resets the shared "is_running" flag that showRunningViews sets to 1, so other screens do
        // not see a run after this one is gone.
        AccountHelper.getCache().putInt("is_running", 0);
    }

    /**
     * Hands the record over through the static field rather than the intent. "runSource" is
     * "normal" for a fresh start and "crach_re" when a record is passed. dispatchEvent copies that
     * label into every event, and discardRun checks it to decide whether to finish.
     */
    public static void startRunActivity(Context context, RunRecord runRecord, String source) {
        try {
            sPendingRun = runRecord;
            Intent intent = new Intent(context, RunningActivity.class);
            // NEW_TASK lets callers start the screen from a non-activity context such as a
            // service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (runRecord == null) {
                intent.putExtra("runSource", "normal");
            } else {
                intent.putExtra("runSource", "crach_re");
            }

            if (!TextUtils.isEmpty(source)) {
                intent.putExtra("run_from", source);
            }

            context.startActivity(intent);
            Log.e("RunTag", "from : " + source + " , localid : " + (runRecord == null ? 0 : runRecord.getLocalId()));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Starts a fresh run screen from the lock screen. It leaves sPendingRun untouched, so
     * setupWindow will take any record still stored there.
     */
    public static void startFromLockScreen(Context context) {
        try {
            Intent intent = new Intent(context, RunningActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("runSource", "normal");
            intent.putExtra("is_from_lock_screen", true);

            context.startActivity(intent);
            LogHelper.error("RunTag", "from : lock_screen, localid : 0 ");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * start new execise
     */
    private void createNewRun() {
        // A null record from the database aborts silently: no views change and no start event is
        // sent. A thrown error is only logged.
        try {
            currentRun = RunDbHelper.createRun(runType, SportTypeSettings.getInstance().getDefaultSportType());
            LogHelper.error(tag, "startNewRun:" + (currentRun != null ? currentRun.toString() : " null "));
            if (currentRun == null) {
                return;
            }
            updateSpeedType();
            startRun();

            // post start event
            for (String key : new String[]{"pre_km", "pre_time", "pre_last_one_km", "break_time_record", "break_dis_record", "cost_time", "peek_pre_last_one_km", "peek_cost_time"}) AccountHelper.getCache().remove(key);
            // Goes through dispatchEvent after the eight cached progress keys above are removed,
            // so the service does not see a previous run's split and break values. If the service
            // is not bound yet, the start event waits in pendingEvent.
            dispatchEvent(new SportEventLocation(SportEventLocation.EventType.kStart, currentRun));
        } catch (Throwable t) {
            LogHelper.error(tag, "startNewRun Error: " + t.getMessage());
        }
    }

    /**
     * Every event carries the "runSource" label of the launching intent. When the service is not
     * bound, only the newest event is kept, so two unbound dispatches lose the first one.
     */
    private void dispatchEvent(SportEventLocation event) {
        event.label = getIntent().getStringExtra("runSource");

        if (serviceBound) {
            EventBus.getDefault().post(event);
            pendingEvent = null;
        } else {
            pendingEvent = event;
        }
    }

    /**
     * update top speed type
     */
    private void updateSpeedType() {
        // Sets the same header text as startRun. The countdown and the recovery path set it again
        // before the run starts.
        detailLayout.setSpeedType(getString(R.string.string_212));
    }

    private void loadHistoryPoints() {
        // Runs from the map-loaded callback, so a record-less screen loads nothing and
        // historyPointCount keeps its previous value.
        if (currentRun != null) {
            try {
                // Points are looked up by the run's local id together with its location SDK, so
                // points stored under another SDK are not returned.
                List<TrackPoint> points = RunnerDbHelper.getInstance().queryGpsPoints(currentRun.localId, currentRun.getLocationSdk());

                // The count of stored points is what getPointCount reports. prePoint is reset from
                // the current site on every load.
                if (points != null && mapView != null) {
                    if (!points.isEmpty()) {
                        historyPointCount = points.size();
                        mapView.addMarkers(points, null);
                    }
                }
                // use current site default
                SiteInfo site = SiteInfoManager.getInstance().getSite();
                // A null site leaves prePoint null, and callers then fall back to getDefaultPoint
                // for the marker.
                TrackPoint point = null;
                if (site != null) {
                    point = new TrackPoint();
                    point.latitude = site.getLatitude();
                    point.longitude = site.getLongitude();
                }
                prePoint = point;
            } catch (Throwable t) {
                LogHelper.error(tag, "loadHisPoint error: " + t.getMessage());
            }
        }
    }

    /**
     * Rebuilds the panel from a stored record and resumes it through the service. For example,
     * 1200 m over 600 s gives a speed argument of 2.0. A cost time of 0 skips the speed update.
     * recordSent is set so onFinish does not report a duration for a recovered run.
     */
    private void recoverRun() {
        runType = currentRun.getKindId();
        setDistance((int) currentRun.getDistance());
        if (currentRun.getCostTime() > 0) {
            setSpeed((float) (currentRun.getDistance() / currentRun.getCostTime()));
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        recordSent = true;
        updateSpeedType();
        startRun();
        // kRecover goes through dispatchEvent, so it is held until bindRejoiceService connects.
        dispatchEvent(new SportEventLocation(SportEventLocation.EventType.kRecover, currentRun));
    }

    /**
     * Touching outside cannot dismiss the dialog, so the user must choose. The right button
     * recovers the run. The left button opens the data-clean dialog and resets the trick count.
     */
    private void showRecoverDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        LogHelper.error(tag, "点击数据恢复中...");
        dialog.show();
        dialog.hideTitle();
        dialog.setMessage(getString(R.string.string_20000038));
        dialog.showLeftButton(getString(R.string.string_20000039));
        dialog.showRightButton(getString(R.string.string_664));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setClickListener(new LeftRightClickListener() {
            @Override
            public void onRightClick() {
                recoverRun();
            }

            @Override
            public void onLeftClick() {
                showDataCleanDialog(currentRun);
                AppConfig.getInstance().setTrickCount(0);
            }
        });
    }

    /**
     * getParent() is non-null only before a ViewStub has been inflated, so the outdoor views are
     * built once. Each later call just swaps visibility, stores type 0, restarts tracking and
     * resets the panels.
     */
    private void showOutdoorView() {
        if (runOutLayout == null && runOutStub != null && runOutStub.getParent() != null) {
            runOutLayout = (FrameLayout) runOutStub.inflate();
            initViews(0L);
        }
        if (runInLayout != null) {
            runInLayout.setVisibility(View.GONE);
        }
        if (runOutLayout != null) {
            runOutLayout.setVisibility(View.VISIBLE);
            runType = 0L;
            SportTypeSettings.getInstance().setRunType(runType);

            if (locationTracker != null) {
                locationTracker.start();
            }
            resetRunViews();
        }
    }

    /**
     * The indoor stub is inflated once. Switching to indoor pauses and releases the tracker but
     * keeps the field, and showOutdoorView later calls start on that same object.
     */
    private void showIndoorView() {
        if (runInLayout == null) {
            if (runInStub != null && runInStub.getParent() != null) {
                runInLayout = (FrameLayout) runInStub.inflate();
                initInRunViews();
            }
        }
        if (runOutLayout != null) {
            runOutLayout.setVisibility(View.GONE);
        }
        if (runInLayout != null) {
            runInLayout.setVisibility(View.VISIBLE);
            runType = 1L;
            SportTypeSettings.getInstance().setRunType(runType);
            if (locationTracker != null) {
                locationTracker.pause();
                locationTracker.release();
            }
        }
    }


    /**
     * Only the outdoor type sets the shared state to 0. openMainAndFinish sets it to 1 for indoor.
     * setupWindow then consumes the pending record and builds the pager.
     */
    private void initRunMode() {
        if (runType == 0L) {
            StateHolder.currentState = 0;
        }

        setupWindow();
    }

    /**
     * 倒计时结束回调
     */
    @Override
    public void onCountDownFinished() {
        countDownLayout.setVisibility(View.GONE);
        startRunService();
        setSpeed(0f);
        AppConfig.getInstance().setAppRunningStatus(1);
    }

    /**
     * Loads the "run" body guide into the shared BodyGuideManager. Both the indoor and outdoor
     * setup paths call it.
     */
    private void initVoice() {
        bodyGuideManager = BodyGuideManager.getInstance();
        bodyGuideManager.loadGuide("run");
    }

    /**
     * Indoor start path. It marks the shared state as 1, opens the inner run screen and closes
     * this one. Errors are only logged, so the activity stays open if the intent fails.
     */
    private void openMainAndFinish() {
        try {
            StateHolder.currentState = 1;
            Intent intent = RunNavigator.getInstance().createInnerRunIntent(this, null, "run");
            startActivity(intent);
            if (!isFinishing()) {
                finish();
            }
        } catch (Throwable t) {
            LogHelper.error(tag, t.getMessage() == null ? " null " : t.getMessage());
        }
    }

    /**
     * Posts straight to EventBus rather than through dispatchEvent, so a pause sent before the
     * service binds is not kept for later.
     */
    public void pauseRun() {
        EventBus.getDefault().post(new SportEventLocation(SportEventLocation.EventType.kPause, currentRun));
        LogHelper.error(tag, "暂停");
    }

    public void resumeRun() {
        EventBus.getDefault().post(new SportEventLocation(SportEventLocation.EventType.kRestart, currentRun));
        LogHelper.error(tag, "继续跑步");
    }

    /**
     * The right button saves the run when its distance is over 40, with status 3. Otherwise it
     * marks status 6 and closes, so 35 m is dropped while 41 m is saved. The left button marks the
     * old run with status 6 and starts a new one. Both status writes stop the shake detector
     * first.
     */
    public void showDataCleanDialog(final RunRecord currentRun) {
        LogHelper.error(tag, "数据清理中...");
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.hideTitle();

        dialog.setMessage(getString(R.string.string_20000040));
        dialog.showRightButton(getString(R.string.string_20000041));
        dialog.showLeftButton(getString(R.string.string_20000042));
        dialog.setClickListener(new LeftRightClickListener() {
            @Override
            public void onRightClick() {
                progressDialog = new LoadingDialog(RunningActivity.this);
                progressDialog.setMessage(getString(R.string.string_211));
                progressDialog.show();

                if (currentRun.getDistance() > 40) {
                    recordRunState(currentRun.getLocalId(), 3L);
                    saveRunRecord();
                } else {
                    recordRunState(currentRun.getLocalId(), 6L);
                    if (!RunningActivity.this.isFinishing()) {
                        RunningActivity.this.finish();
                    }
                }
            }

            @Override
            public void onLeftClick() {
                recordRunState(currentRun.getLocalId(), 6L);
                createNewRun();
                AppConfig.getInstance().setTrickCount(0);
            }
        });
    }

    /**
     * The detector is stopped only when the shake switch (default 1) and voice shake are both on,
     * the same condition under which restoreOrStartRun started it.
     */
    private void recordRunState(long cur_run_localId, long status) {
        // 停止摇一摇
        if (DataSyncManager.getPrefStore().getInt("shack_switch_status", 1) == 1
                && AppConfig.getInstance().isVoiceShake()) {
            ShakeDetector.getInstance().stop();
        }

        RunnerDbHelper.getInstance().updateRecordStatus(cur_run_localId, status);
    }

    /**
     * External listener shared across instances. It mirrors seconds, distance and speed from this
     * screen.
     */
    private static SportListener sRunCallback;

    /**
     * Assigning a non-null listener while a screen exists pushes the current seconds and distance
     * at once, so the listener does not wait for the next service tick.
     */
    public static void setRunCallback(SportListener listener) {
        sRunCallback = listener;
        LogHelper.error("hiking_log", new Object[]{"screen setRunCallback:" + (sRunCallback == null)});
        if (sInstance != null) {
            if (sRunCallback != null) {
                sInstance.notifyRunCallback();
            }
        }
    }

    /**
     * Sends the distance as both the first and third progress arguments with a speed of 0, the
     * same shape updateDistance uses.
     */
    private void notifyRunCallback() {
        if (sRunCallback != null) {
            sRunCallback.onSecondsChanged(sportTime);
            LogHelper.error("hiking_log", new Object[]{"screen runCallback2:  onSetRunCallback"});
            sRunCallback.onProgress(sportDistance, 0f, sportDistance);
        }
    }

    /**
     * Both indicators are kept equal so the map one and the top-bar one agree when the sheet
     * switches between them.
     */
    private void setGpsStrength(int stat) {
        gpsView.setGpsStrength(stat);
        gpsTopView.setGpsStrength(stat);
    }

    /**
     * Reads the indicator that is on screen. The two normally agree because setGpsStrength writes
     * both.
     */
    private int getGpsStrength() {
        return mapVisible ? gpsView.getGpsStrength() : gpsTopView.getGpsStrength();
    }

    /**
     * Hands a Runnable that shows a long toast to the helper below. onRunStateChanged uses it for
     * its one-time notices.
     */
    private void postLongToast(final String message) {
        com.litesuits.common.b.a_2.a(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RunningActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * check the radius of location, sports pause when out of the radius range
     */
    private boolean checkGpsRadius(int radius) {
        // Example: a radius of 250 after 40 s of sport with weakGpsCount 0 raises the count to 1
        // and returns false. A radius of 120 returns true and tells the callback the GPS is not
        // weak.
        boolean radiusOk = true;
        if (radius >= gpsDistanceThreshold) {
            if (weakGpsCount < maxWeakGpsCount) {
                if (sportTime >= minSportTime) {
                    weakGpsCount += 1;
                }
            }
            radiusOk = false;

            // Without a callback, a new fix is requested here. With one, setGpsWeak(true) requests
            // it instead.
            if (runCallback == null) {
                requestLocation();
            }
        }
        if (runCallback != null) {
            runCallback.setGpsWeak(!radiusOk);
        }
        return radiusOk;
    }

    /**
     * Used when restoring a record, where the distance also fills the step argument.
     */
    private void setDistance(int meter) {
        updateDistance(meter, meter);
    }

    /**
     * Stores the metres, refreshes the text and the colour, and mirrors the progress to the
     * external listener, reusing the distance as the third argument.
     */
    private void updateDistance(int meter, int step) {
        sportDistance = meter;
        setDistanceText(sportDistance);
        if (sRunCallback != null) {
            LogHelper.error("hiking_log", new Object[]{"screen runCallback2: "});
            sRunCallback.onProgress(sportDistance, 0f, sportDistance);
        }
    }

    /**
     * testing if the gps switch is open
     */
    private void checkGpsEnabled() {
        // Any error while querying the provider also shows the dialog, so a failed check is
        // treated like GPS being off.
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            LogHelper.error(tag, "检查gps定位打开状态");
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDialog();
            }
        } catch (Throwable e) {
            showGpsDialog();
            LogHelper.error(tag, "checkGPS error ", e);
        }
    }

    /**
     * show gps dialog
     */
    protected void showGpsDialog() {
        // The right button opens the system location settings. If no activity can handle that
        // intent, a location-denied toast appears instead. The left button only closes the dialog.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();

        dialog.showTitle(getString(R.string.string_20000044));
        dialog.showLeftButton(getString(R.string.string_647));
        dialog.showRightButton(getString(R.string.string_20000045));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.setMessage(getString(R.string.string_20000043));
        } else {
            dialog.setMessage(getString(R.string.string_20000043));
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setClickListener(new LeftRightClickListener() {
            @Override
            public void onRightClick() {// open gps
                try {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                } catch (Throwable t) {
                    LogHelper.error(tag, "点击打开gps崩溃" + t.getMessage());
                    showLocationDenied();
                }
            }

            @Override
            public void onLeftClick() {
            }
        });
    }

    /**
     * Kept from onCreate so map views created later in initMapView or setupMap can restore their
     * own state from it.
     */
    Bundle savedState;

    /**
     * Extras are read before findViews because findViews branches on initStart and initOutMode on
     * runType. EventBus registration comes first so LockScreenEvent reaches the screen from the
     * start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        RunningActivity.sInstance = this;
        savedState = savedInstanceState;


        rootLayout = (LinearLayout) View.inflate(this, R.layout.activity_running, null);

        setContentView(rootLayout);

        runType = getIntent().getLongExtra(runTypeExtra, 0);
        mapType = SportTypeSettings.getInstance().getDefaultSportType();
        initStart = getIntent().getBooleanExtra(initStartExtra, false);
        appId = getIntent().getLongExtra("AppId", -1);
        findViews();
        initPointColorPicker();

        VoiceManager.initInstance(this);

        // Reports a fixed event id with value 1 each time the screen is created.
        EventReporter.reportEvent(134, 1, 1, null);
    }

    private void initPointColorPicker() {
        pointColorPicker = new GradientColorPicker();
    }

    /**
     * Passed to the settings screen. It is also sent as the "idlist" extra only while the voice
     * red-point flag is on.
     */
    private ArrayList<Integer> idList = new ArrayList<>();

    /**
     * A "run_op" pause or resume only moves the pager, and the page listener then posts the pause
     * or resume event. Stop ends the run directly. The extra is removed before setIntent so a
     * later getIntent does not replay the operation. "need_timer" starts a new countdown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (intent != null && intent.hasExtra("run_op")) {
                int op = intent.getIntExtra("run_op", RunOp.kResume.ordinal());
                if (op == RunOp.kPause.ordinal()) {
                    if (pagerLayout.getViewPager().getCurrentItem() != 0) {
                        pagerLayout.getViewPager().setCurrentItem(0);
                    }
                } else if (op == RunOp.kStop.ordinal()) {
                    stopRun();
                } else if (op == RunOp.kResume.ordinal()) {
                    if (pagerLayout.getViewPager().getCurrentItem() != 1) {
                        pagerLayout.getViewPager().setCurrentItem(1);
                    }
                }
                intent.removeExtra("run_op");
            }
            setIntent(intent);
            if (getIntent().getBooleanExtra("need_timer", false)) {
                startCountDown();
            }
        } catch (Throwable t) {
            LogHelper.error("onNewIntent", "error: " + (t.getMessage() == null ? " null " : t.getMessage()));
        }
    }


    /**
     * 设置TabLayout标签的左右间距
     *
     * @param tabs   TabLayout
     * @param left   左边距 单位dp
     * @param right  右边距 单位dp
     */
    public void applyTabPadding(final TabLayout tabs, final int left, final int right) {
        // Reaches the internal tab strip by reflection through the field name
        // "slidingTabIndicator". If that field is missing or not a LinearLayout, it returns
        // without changes. Each tab gets equal weight with the given side margins. For example, 5
        // dp on a density-3 display becomes 15 px.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        LinearLayout layout = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
            tabStrip.setAccessible(true);
            layout = (LinearLayout) tabStrip.get(tabs);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (layout == null) {
            return;
        }

        // Uses system display metrics, not this activity's, to convert dp to pixels.
        int leftPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, Resources.getSystem().getDisplayMetrics());
        int rightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);//调整tab指示器的宽度
            params.leftMargin = leftPixels;//两侧间距
            params.rightMargin = rightPixels;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Binds the outdoor views and the listeners on them. init_type decides between the title and
     * the tabs only when initStart is set. If the location permissions are already granted,
     * tracking starts now. Otherwise onRequestPermissionsResult calls initLocation after the user
     * answers.
     */
    private void initViews(long init_type) {
        mapContainer = (FrameLayout) runOutLayout.findViewById(R.id.sport_fr_map);
        gpsView = (GpsStrengthView) runOutLayout.findViewById(R.id.gps);
        locationLayout = (LinearLayout) runOutLayout.findViewById(R.id.ll_sport_location);
        startButton = (Button) runOutLayout.findViewById(R.id.btn_fragment_run_out_start2);

        detailLayout = (RunningDetailLayout) runOutLayout.findViewById(R.id.ly_running_detail);
        coordinatorLayout = (RunningCoordinatorLayout) runOutLayout.findViewById(R.id.ly_out_running);
        topBarLayout = (FrameLayout) runOutLayout.findViewById(R.id.ly_out_sport_top_bar);
        gpsTopContainer = (ViewGroup) runOutLayout.findViewById(R.id.ly_gps_top);
        gpsTopView = (GpsStrengthView) runOutLayout.findViewById(R.id.gps_top);
        initDetailListener();

        runButtonLayout = (LinearLayout) runOutLayout.findViewById(R.id.running_but_layout);
        startSportLayout = (LinearLayout) runOutLayout.findViewById(R.id.start_sport_layout);
        countDownView = (CountDownView) runOutLayout.findViewById(R.id.count_down_view);

        snakeTipsText = (TextView) runOutLayout.findViewById(R.id.text_snake_running_tips);
        countDownLayout = (FrameLayout) runOutLayout.findViewById(R.id.count_down_framelayout);
        locationLayout.setOnClickListener(this);
        gpsTipsLayout = (LinearLayout) runOutLayout.findViewById(R.id.ll_gps_tips);
        triangleView = (LittleTri) findViewById(R.id.top_bar_tri);
        countDownView.setCountDownListener(this);

        if (initStart) {
            if (init_type == 0) {
                titleText.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);
            }

            initVoice();

            checkGpsEnabled();
        }

        gpsThreshold = SportTypeSettings.getInstance().getGpsAccuracyThreshold();
        // Example: a configured 15 becomes 80, while 50 is kept.
        gpsThreshold = gpsThreshold < 20 ? 80 : gpsThreshold;

        // 初始化定位服务
        if (PermissionUtils.checkAndRequest(RunningActivity.this,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                }, PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeLocation))) {
            // initLocation creates the map view only when initStart is set. In the direct-start
            // path the map is built later by reloadMap when the detail sheet collapses.
            initLocation();
        }
        locationLayout.setOnClickListener(RunningActivity.this);
        startButton.setOnClickListener(RunningActivity.this);
        // The detail panel stays hidden until showRunningViews reveals it.
        detailLayout.setVisibility(View.GONE);
    }

    /**
     * Puts the outdoor tab back in its pre-run state and clears the shared running flag. running
     * false lets back presses and the GPS-ready vibration work again.
     */
    private void resetRunViews() {
        startSportLayout.setVisibility(View.GONE);
        runButtonLayout.setVisibility(View.GONE);
        running = false;
        AccountHelper.getCache().putInt("is_running", 0);
        startSportLayout.setVisibility(View.GONE);
        runButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Setting running blocks back presses and the GPS-ready vibration. closeMapView drops the map,
     * so the run starts with the map hidden and route segments queue until the sheet collapses.
     */
    private void showRunningViews() {
        running = true;
        coordinatorLayout.setRunning(true);
        AccountHelper.getCache().putInt("is_running", 1);
        startButton.setVisibility(View.GONE);
        startSportLayout.setVisibility(View.VISIBLE);
        runButtonLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        closeMapView();
    }

    /**
     * Indoor layout only needs its start button, which leads to openMainAndFinish through onClick.
     */
    private void initInRunViews() {
        inRunStartButton = (Button) runInLayout.findViewById(R.id.btn_inrun_start);
        initVoice();
        inRunStartButton.setOnClickListener(this);
    }

    /**
     * Drops the outdoor view references after the layout is removed. It runs only just before
     * openMainAndFinish closes the screen, because methods such as setDistanceText dereference
     * these fields.
     */
    private void clearOutViews() {
        mapContainer.removeAllViews();
        mapContainer = null;
        gpsView = null;
        locationLayout = null;
        startButton = null;
        locationLayout = null;
        detailLayout = null;
        runButtonLayout = null;
        startSportLayout = null;
        countDownView = null;
        countDownLayout = null;
        gpsTipsLayout = null;
        triangleView = null;
    }

    private void clearInRunViews() {
        inRunStartButton = null;
    }

    /**
     * Padding is posted so it runs after the TabLayout has laid out its tab strip children. With
     * initStart the user picks a tab. Without it, initOutMode starts the run at once.
     */
    private void findViews() {
        runOutStub = (ViewStub) findViewById(R.id.vs_run_out);
        runInStub = (ViewStub) findViewById(R.id.vs_run_in);
        backLayout = (RelativeLayout) findViewById(R.id.relative_back);
        titleText = (TextView) findViewById(R.id.tv_riding_title);
        backButton = (ImageView) findViewById(R.id.btn_back);
        setupButton = (ImageView) findViewById(R.id.btn_setup);
        tabLayout = (TabLayout) findViewById(R.id.tl_run_title);
        redPointText = (TextView) findViewById(R.id.tv_flag_red_point);
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                applyTabPadding(tabLayout, 5, 5);
            }
        });
        if (initStart) {
            backButton.setOnClickListener(this);
            setupButton.setOnClickListener(this);
            initTabs();
        } else {
            initOutMode();
        }
    }

    /**
     * Order matters: initViews must bind runButtonLayout before setupWindow builds the pager into
     * it. setupWindow also takes the pending record before startRunService looks at currentRun.
     */
    private void initOutMode() {
        backLayout.setVisibility(View.GONE);
        runOutLayout = (FrameLayout) runOutStub.inflate();
        initViews(runType);
        showRunningViews();
        setupWindow();
        startRunService();
    }

    /**
     * The listener is added before the tabs, so addTab with selected true fires onTabSelected and
     * inflates the matching layout. A runType other than 0 or 1 adds no tabs and shows no layout.
     */
    private void initTabs() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabEnabled(tab, true);
                // Tags are the boxed Long values from createTab, so the cast unboxes them.
                long type = (long) tab.getTag();
                if (type == 0) {
                    showOutdoorView();
                } else if (type == 1) {
                    showIndoorView();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabEnabled(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        Resources resources = getResources();

        tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.nokia_theme));

        tabLayout.setSelectedTabIndicatorHeight(resources.getDimensionPixelOffset(R.dimen.dp_2));

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        TabLayout.Tab outdoor = createTab(R.string.string_10000096, 0L);
        TabLayout.Tab indoor = createTab(R.string.string_10000097, 1L);

        if (runType == 0L) {
            tabLayout.addTab(outdoor, true);
            tabLayout.addTab(indoor);
        } else if (runType == 1L) {
            tabLayout.addTab(outdoor);
            tabLayout.addTab(indoor, true);
        }
    }

    /**
     * Builds a tab from the shared custom layout and tags it with its run type, which
     * onTabSelected reads back.
     */
    private TabLayout.Tab createTab(int resourceId, Object tag) {

        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(R.layout.item_run_tab);
        View customView = tab.getCustomView();
        if (customView != null) {
            TextView textView = (TextView) customView.findViewById(R.id.tv_tab_title);
            textView.setText(resourceId);
        }
        tab.setTag(tag);
        return tab;
    }

    /**
     * Sets the title's enabled state to the opposite of the flag, so the selected tab's title is
     * the disabled one and unselected titles are enabled.
     */
    private void setTabEnabled(TabLayout.Tab tab, boolean isEnabled) {
        View customView = tab.getCustomView();
        if (customView != null) {
            TextView textView = (TextView) customView.findViewById(R.id.tv_tab_title);
            textView.setEnabled(!isEnabled);
        }
    }

    /**
     * Keeps the screen on when the remote value starts with "all_open" or contains this device's
     * lowercase model name, and always on EMUI. It then takes over the pending record, routes
     * volume keys to music, builds the pager and starts RejoiceService. Errors are only logged.
     */
    protected void setupWindow() {
        lockDeviceConfig = NetworkHelper.getInstance().getString("useLockDevice", "");
        if (lockDeviceConfig.startsWith("all_open") || -1 != lockDeviceConfig.indexOf(ApiClient.modelLowerCase)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setBackgroundDrawable(null);
        }

        // Consumed here. If no record was handed over, prepareRun later falls back to the last
        // stored run.
        currentRun = RunningActivity.sPendingRun;
        sPendingRun = null;
        LogHelper.error(tag, "onCreate runObject is null : " + (currentRun == null));
        try {
            if (RomType.current() == RomType.kEmUI) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            recordType = -1;
            initPager();

            try {
                RejoiceService.start(this);
            } catch (Throwable t) {
                LogHelper.error(tag, "init(): " + (t.getMessage() == null ? " null " : t.getMessage()));
            }
        } catch (Throwable t) {
            LogHelper.error(tag, "nit(): " + (t == null ? "null" : t.getMessage()));
        }
    }


    /**
     * The provider comes from mapType, read in onCreate. If it is not ready, the rest runs in the
     * asynchronous prepare callback, and a failure only logs and toasts. Once ready, the tracker
     * runs in the foreground with a notification, and the map is created only when initStart is
     * set.
     */
    private void initLocation() {
        try {
            final LocationProvider provider = MapManager.getInstance().getLocationProvider(mapType);
            if (provider != null) {
                if (!provider.isReady()) {
                    provider.prepare(new LocationProvider.PrepareCallback() {
                        @Override
                        public void onPrepareFinished(boolean result, String data) {
                            if (result) {
                                locationTracker = provider.getService();
                                startLocationForeground();
                                if (initStart) {
                                    initMapView(provider);
                                }
                            } else {
                                LogHelper.error(tag, "map init error : " + data);
                                Toast.makeText(getApplicationContext(), "map init error : " + data, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                } else {
                    locationTracker = provider.getService();
                    startLocationForeground();
                    if (initStart) {
                        initMapView(provider);
                    }
                }
            } else {
                LogHelper.error(tag, "location init error");
            }
        } catch (Throwable t) {
            LogHelper.error(tag, "initLocation:" + (t.getMessage() == null ? " null " : t.getMessage()));
        }
    }

    /**
     * Does nothing without a tracker. Every path that assigns locationTracker calls this
     * afterwards.
     */
    private void startLocationForeground() {
        if (locationTracker != null) {
            locationTracker.startForeground(createNotification());
        }
    }

    private Notification createNotification() {
        return new NotificationHelper(this).buildNotification();
    }

    /**
     * Fires only before running, only once, and only on the start screen. It is triggered when GPS
     * first turns strong. The pattern waits 100 ms, vibrates 300 ms, and repeats that pair once,
     * with -1 meaning no repeat.
     */
    private void vibrateWarning() {
        if (running || vibrated || !initStart) {
            return;
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            long[] pattern = {100, 300, 100, 300};   // 停止 开启 停止 开启
            vibrator.vibrate(pattern, -1);
        }
        showToast(getString(R.string.string_10000082));
        vibrated = true;
    }

    /**
     * Page 0 holds the stop and restart buttons, page 1 the pause view. The restart button moves
     * to page 1, which makes the page listener post a resume.
     */
    private void initPager() {
        pagerLayout = new ViewPagerLayout(this);

        final List<View> list = new ArrayList<View>();


        RunButView view = new RunButView(this);
        view.findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRun();
            }
        });
        view.findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pagerLayout.getViewPager().getCurrentItem() != 1) {
                    pagerLayout.getViewPager().setCurrentItem(1);
                }
            }
        });

        list.add(view);

        RunPause runPause = new RunPause(this);
        list.add(runPause);

        pagerLayout.setViews(list);
        // Cleared first so the pager is the container's only child even if setupWindow runs twice.
        runButtonLayout.removeAllViews();
        runButtonLayout.addView(pagerLayout);
        // default position is 1
        pagerLayout.getViewPager().setCurrentItem(1);

        pagerLayout.setOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    pauseRun();
                } else {
                    resumeRun();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
    }

    /**
     * Marker fallback when neither a last point nor prePoint exists.
     */
    private TrackPoint getDefaultPoint() {
        SiteInfo site = SiteInfoManager.getInstance().getSite();
        TrackPoint point;
        // The site is used unless both latitude and longitude are zero. Otherwise a fixed
        // fallback coordinate is used.
        if (site != null && (site.getLatitude() != 0 || site.getLongitude() != 0)) {
            point = new TrackPoint(site.getLatitude(), site.getLongitude());
        } else {
            point = new TrackPoint(-6.209941, 106.842393);
        }
        return point;
    }

    /**
     * Creates the start-screen map. The marker goes to prePoint or the default point, and a
     * tracker is created if none exists. Its listener updates GPS strength and, before the run
     * starts, moves the marker with each fix. mapLoaded is set right after tracking starts,
     * without waiting for a load callback.
     */
    private void initMapView(LocationProvider provider) {
        mapView = provider.createMapView(AppContext.getContext());
        mapView.onRestore(savedState, true);

        TrackPoint point = prePoint;
        if (point == null) {
            Log.e(tag, "mPrePoint is null");
            point = getDefaultPoint();
        }

        // runCallback is a field initialiser, so it exists before any lifecycle method calls this.
        runCallback.onPointAdded(point, 0.0f);
        if (mapContainer != null) {
            mapContainer.addView(mapView);
        }

        if (locationTracker == null) {
            locationTracker = MapManager.getInstance().getLocationProvider(SportTypeSettings.getInstance().getDefaultSportType()).getService();
            startLocationForeground();
        }
        if (locationTracker != null) {
            locationTracker.setListener(new HealthStatusListener() {
                @Override
                public void onLocationChanged(com.talsaro.sport.health.base.entity.run.track.TrackPoint location) {
                    if (gpsView != null) {
                        // Example with a threshold of 80: accuracy 30 shows strength 3 and may
                        // vibrate, while accuracy 120 shows strength 1. checkGpsAccuracy also
                        // applies the separate 200 radius rule.
                        runCallback.checkGpsAccuracy(location.getAccuracy());
                        if (location.getAccuracy() < gpsThreshold) {
                            if (getGpsStrength() != 3) {
                                setGpsStrength(3);
                                vibrateWarning();
                            }
                        } else {
                            if (getGpsStrength() != 1) {
                                setGpsStrength(1);
                            }

                        }
                    }
                    // Live fixes move the marker only on the start screen and only before the run
                    // starts. During a run the service drives the marker.
                    if (mapView != null && initStart && !running) {
                        TrackPoint mapLocation = new TrackPoint(location.getLatitude(), location.getLongitude());
                        Log.e(tag, "ydLocation.getLatitude:" + location.getLatitude() + ",ydLocation.getLongitude:" + location.getLongitude());
                        runCallback.onPointAdded(mapLocation, location.getSpeed());
                    }

                }

                // Any status change lowers the indicator to 1 until the next accurate fix raises
                // it again.
                @Override
                public void onStatusChanged(int i) {
                    if (gpsView != null && gpsTopView != null) {
                        if (getGpsStrength() != 1) {
                            setGpsStrength(1);
                        }
                    }
                }
            });
            locationTracker.start();
            mapLoaded = true;
        }
    }

    /**
     * The connection is created once and always carries runCallback, so rebinding registers the
     * same listener.
     */
    private void startRunService() {
        if (runServiceConnection == null) {
            runServiceConnection = new RunServiceConnection(runCallback);
        }

        cancelTimer(null);
        prepareRun();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. serviceBound becomes true only when
     * onServiceConnected receives a ListenerBinder.
     */
    private void bindRejoiceService() {
        Intent intent = new Intent();
        intent.setClass(this, RejoiceService.class);
        bindService(intent, runServiceConnection, BIND_AUTO_CREATE);
        LogHelper.error(tag, "ui层，开始跑步 , 发送服务开始跑步");
    }

    /**
     * Both branches decide on the record before binding, so the start or recover event is held in
     * pendingEvent and sent once the connection arrives.
     */
    private void prepareRun() {
        if (currentRun == null) {
            currentRun = RunDbHelper.getLastRun();
            restoreOrStartRun();
            bindRejoiceService();
        } else {
            restoreOrStartRun();
            bindRejoiceService();
        }
    }

    /**
     * Only records with kind 0 are considered for recovery. Anything else, or no record, starts a
     * new run. When recovery needs confirmation, the elapsed time is now in seconds minus the
     * start and the cost time. For example, a 1200 s cost and now 3500 s after the start gives
     * 2300 > 1800, so the dialog appears.
     */
    private void restoreOrStartRun() {
        if (currentRun != null && 0L == currentRun.getKindId()) {
            LogHelper.error(tag, "toPrepareData dist : " + currentRun.getDistance() + " , " + "cost_time : "
                    + currentRun.getCostTime() + " , " + "id : " + currentRun.getLocalId() + ", start_time : "
                    + currentRun.getTime());

            if (RunNavigator.getInstance().getRejoiceLauncher().isEnabled()) {
                // prepare for recovery
                recoverRun();
            } else if ((System.currentTimeMillis() / 1000 - currentRun.getTime() - currentRun.getCostTime()) > 30 * 60) {
                // older than 30 minutes: ask whether to recover
                showRecoverDialog();
            } else {
                recoverRun();
            }
            // Refreshes the "ts_show_setting_in_running" time only when it is more than
            // 172,800,000 ms (two days) old.
            long recordTime = AccountHelper.getCache().getLong("ts_show_setting_in_running", 0);
            if (System.currentTimeMillis() - recordTime > 2 * 24 * 60 * 60 * 1000) {
                AccountHelper.getCache().putLong("ts_show_setting_in_running", System.currentTimeMillis());
            }
        } else {
            LogHelper.error(tag, "startNewRun");
            createNewRun();
        }

        // 摇一摇 是否需要开启
        if (currentRun != null && AndroidUtil.hasGyroscopeSensor()
                && DataSyncManager.getPrefStore().getInt("shack_switch_status", 1) == 1
                && AppConfig.getInstance().isVoiceShake()) {
            // The shake callback speaks the pace only after more than 10 m and more than 0 s of
            // sport, and only while the shake switch and voice shake are both still on at shake
            // time.
            ShakeDetector.getInstance().start(currentRun.getLocalId(), new ShakeCallback() {
                @Override
                public void onShake() {
                    if (currentRun != null
                            && DataSyncManager.getPrefStore().getInt("shack_switch_status", 1) != 0
                            && AppConfig.getInstance().isVoiceShake()
                            && sportDistance > 10 && sportTime > 0) {

                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null && vibrator.hasVibrator()) {
                            long[] pattern = {100, 300, 100, 300};   // 停止 开启 停止 开启
                            vibrator.vibrate(pattern, -1);
                        }

                        announceShakePace(currentRun.getKindId(), sportDistance, sportTime);
                    }
                }
            });
        }
    }

    /**
     * Re-checks that the shake switch is exactly 1 and voice shake is on before speaking. The
     * shake callback itself only checks that the switch is not 0.
     */
    private void announceShakePace(int kindId, double distance, int seconds) {
        //voice broadcast
        if (DataSyncManager.getPrefStore().getInt("shack_switch_status", 1) == 1
                && AppConfig.getInstance().isVoiceShake()) {
            VoiceManager.getInstance().announceSpeed(kindId, (float) distance, seconds);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /*
     * cancel timer
     */
    public void cancelTimer(Timer startByRecord) {
        // Null-tolerant. startRunService passes null, so there nothing is cancelled.
        if (startByRecord != null) {
            startByRecord.cancel();
        }
    }

    /**
     * Pushes stored records, then hands the run to RunFinisher with the current recordType. The
     * shake detector is stopped under the same conditions that started it.
     */
    private void saveRunRecord() {
        DataPushMgr.mulProcessTryPushRecord();
        RunFinisher.getInstance().finishRun(this, currentRun.getLocalId(), currentRun.getKindId(), recordType, true, "from");

        // 停止摇一摇
        if (AndroidUtil.hasGyroscopeSensor() && DataSyncManager.getPrefStore().getInt("shack_switch_status", 1) == 1
                && AppConfig.getInstance().isVoiceShake()) {
            ShakeDetector.getInstance().stop();
        }

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * kFinish is posted directly, not through dispatchEvent. The progress dialog from the
     * data-clean path is closed if it is still showing.
     */
    private void completeRun() {
        LogHelper.error(tag, "runComplete id: " + (currentRun != null ? currentRun.toString() : "null"));
        EventBus.getDefault().post(new SportEventLocation(SportEventLocation.EventType.kFinish, currentRun));
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Releases the tracker and map before announcing the discard. The sticky post lets subscribers
     * that register later still receive the kDiscard event. The screen finishes here only when the
     * source ("run_from" first, else "runSource") is non-empty and not one of normal, crach_re,
     * fitnessSource or runSource. stopRun finishes it anyway.
     */
    private void discardRun() {
        //停止定位
        // 释放资源
        if (locationTracker != null) {
            locationTracker.pause();
            locationTracker.release();
            locationTracker.setListener(null);
            locationTracker = null;
        }
        if (mapView != null) {
            mapView.removeAllViews();
            mapView.onPause();
            mapView = null;
        }
        try {
            EventBus.getDefault().postSticky(new SportEventLocation(SportEventLocation.EventType.kDiscard, currentRun));
            LogHelper.error(tag, "结束跑步 discardRun");

            String sourceName = getIntent().getStringExtra("run_from");
            if (TextUtils.isEmpty(sourceName)) {
                sourceName = getIntent().getStringExtra("runSource");
            }

            if (!TextUtils.isEmpty(sourceName) && (!sourceName.equalsIgnoreCase("normal"))) {
                if (!sourceName.equalsIgnoreCase("crach_re") && !sourceName.equalsIgnoreCase("fitnessSource")
                        && !sourceName.equalsIgnoreCase("runSource")) {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        } catch (Throwable ignore) {

        }
    }

    /**
     * Stamps the start time that onFinish uses to report the run's duration, and closes any
     * progress dialog left open.
     */
    public void startRun() {
        startTime = System.currentTimeMillis();
        dismissProgressDialog();

        detailLayout.setSpeedType(getString(R.string.string_212));
    }

    /**
     * Nulls the field after dismissing, so a second call does nothing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissDialog();
            progressDialog = null;
        }
    }

    /**
     * Example: prePoint time 100 and queued keys at 90, 100 and 110 with erasing on. 90 is
     * dropped, 100 is marked paused and drawn without its marker, and 110 is drawn normally. Only
     * the last drawn segment is cached. With an empty queue and erasing on, cached segments not
     * older than the reference are redrawn. A null prePoint gives -1 and disables erasing.
     */
    private void flushPendingPoints(boolean eraseToday) {
        if (mapView != null) {
            long lastTime = -1;
            if (prePoint != null) {
                lastTime = prePoint.getTime();
            }
            if (!pendingPoints.isEmpty()) {
                if (eraseToday && lastTime != -1) {
                    // drop segments older than the reference point, mark the one at the reference time as paused
                    Iterator<Map.Entry<TrackPoint, List<TrackPoint>>> rem = pendingPoints.entrySet().iterator();
                    while (rem.hasNext()) {
                        TrackPoint each = rem.next().getKey();
                        if (each.time < lastTime) {
                            rem.remove();
                        } else if (each.time == lastTime) {
                            each.autoPaused = true;
                        }
                    }
                }
                // start drawing
                TrackPoint point = null;
                List<TrackPoint> points = null;
                if (!pendingPoints.isEmpty()) {
                    Iterator<Map.Entry<TrackPoint, List<TrackPoint>>> pending = pendingPoints.entrySet().iterator();
                    while (pending.hasNext()) {
                        Map.Entry<TrackPoint, List<TrackPoint>> entry = pending.next();
                        point = entry.getKey();
                        points = entry.getValue();
                        drawPoints(point, points);
                    }
                }
                if (point != null && points != null) {
                    // put the last item in cache
                    cachedPoints.put(point, points);
                }
                pendingPoints.clear();
            } else if (eraseToday && lastTime != -1) {
                if (!cachedPoints.isEmpty()) {
                    // redraw the cached segments that are not older than the reference point
                    Iterator<Map.Entry<TrackPoint, List<TrackPoint>>> iter = cachedPoints.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<TrackPoint, List<TrackPoint>> entry = iter.next();
                        TrackPoint point = entry.getKey();
                        if (point.time < lastTime) {
                            iter.remove();
                        } else {
                            List<TrackPoint> points = entry.getValue();
                            drawPoints(point, points);
                        }
                    }
                }
            }
        }
    }

    /**
     * Colours each point by its speed on a 0.1 to 4.0 scale. The segment's own point uses colour 0
     * when paused. The colour buffer is reused and cleared on every call, so each cluster gets
     * exactly one colour per point. Map errors are swallowed.
     */
    private void drawPoints(TrackPoint point, List<TrackPoint> points) {
        try {
            if (mapView == null) {
                return;
            }
            if (pointColors == null) {
                pointColors = new CircularIntArray();
            }
            if (!pointColors.isEmpty()) {
                pointColors.clear();
            }
            for (TrackPoint each : points) {
                pointColors.addLast(pointColorPicker.pickColor(0.1, 4.0, each.speed));
            }
            int color = point.autoPaused ? 0 : pointColorPicker.pickColor(0.1, 4.0, point.speed);
            // a paused point is drawn without its own marker
            mapView.addCluster(point.autoPaused ? null : point, color, points, pointColors);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Saves the map's own state so the next onCreate can hand it back through savedState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.saveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Same guarded unbinding as onDestroy. Nulling the connection makes startRunService build a
     * new one next time.
     */
    private void unbindRunService() {
        if (runServiceConnection != null && serviceBound) {
            serviceBound = false;
            unbindService(runServiceConnection);
            runServiceConnection = null;
        }
    }

    /**
     * Registers the screen's listener with the service binder. Binders that are not a
     * ListenerBinder are ignored, leaving serviceBound false.
     */
    class RunServiceConnection implements ServiceConnection {
        ListenerBinder service = null;
        SportListener callback = null;

        public RunServiceConnection(SportListener callback_) {
            callback = callback_;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            if (binder instanceof ListenerBinder) {
                serviceBound = true;
                service = (ListenerBinder) binder;
                service.registerListener(callback);
                // serviceBound is already true here, so the replay posts the event and clears
                // pendingEvent.
                if (pendingEvent != null) {
                    dispatchEvent(pendingEvent);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Unregisters by passing null and drops both references. A later reconnect on this
            // same object would then register a null callback.
            serviceBound = false;
            if (service != null) {
                service.registerListener(null);
            }
            callback = null;
            service = null;
        }
    }

    /**
     * Back is ignored during a run, so the run can end only through the stop controls or a
     * "run_op" stop intent.
     */
    @Override
    public void onBackPressed() {
        try {
            if (running) {
                return;
            }
            super.onBackPressed();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Resets the app-running status that onCountDownFinished set, unbinds the service, and drops
     * the tracker and map. Unlike discardRun, it does not clear the tracker listener.
     */
    private void releaseResources() {
        AppConfig.getInstance().setAppRunningStatus(0);
        unbindRunService();
        if (locationTracker != null) {
            locationTracker.pause();
            locationTracker.release();
            locationTracker = null;
        }
        // 回收地图
        if (mapView != null) {
            mapView.onPause();
            mapView = null;
        }
    }

    /**
     * stop sports
     */
    public void stopRun() {
        // Releases resources, opens the home screen, then decides the run's fate. For example, 39
        // m gets a toast and a discard, while 40 m is completed. With no record only the toast
        // shows. The activity always finishes afterwards, even if an error was logged.
        try {
            releaseResources();

            Intent i = HomeRouter.getInstance().createIntent();
            startActivity(i);

            if (currentRun != null) {
                LogHelper.error(tag, "toFinishRun: " + currentRun.toString());
                boolean tooShort = sportDistance < 40;
                if (tooShort) {
                    Toast.makeText(this, R.string.string_254, Toast.LENGTH_LONG).show();
                    discardRun();
                } else {
                    completeRun();
                }
            } else {
                Toast.makeText(this, R.string.string_254, Toast.LENGTH_LONG).show();
            }
        } catch (Throwable e) {
            LogHelper.error(tag, " toFinishRun:" + (e.getMessage() != null ? e.getMessage() : " null "));
        }
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Back finishes, settings opens the settings screen with the tag list, outdoor start begins
     * the countdown, the location button requests a fix and re-applies the marker, and indoor
     * start tears down both layouts and hands over to the inner run screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            if (!isFinishing()) {
                finish();
            }
        } else if (id == R.id.btn_setup) {
            try {
                EventReporter.reportEvent(134, 2, 1, null);

                Intent intent = RunNavigator.getInstance().createSettingIntent(this, runType, idList);
                intent.putExtra("source", "running");

                if (AppConfig.getInstance().isRunningVoiceRedPoint()) {
                    intent.putIntegerArrayListExtra("idlist", idList);
                }
                startActivity(intent);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else if (id == R.id.btn_fragment_run_out_start2) {
            // Disabled before the countdown so a second tap cannot start another countdown.
            startButton.setEnabled(false);
            startCountDown();
        } else if (id == R.id.ll_sport_location) {
            requestLocation();
            if (mapView != null && lastPoint != null) {
                try {
                    mapView.setMarkerScale(lastPoint, lastPointAccuracy);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } else if (id == R.id.btn_inrun_start) {
            // Both layouts are removed and their references cleared before openMainAndFinish
            // closes the screen.
            backLayout.setVisibility(View.GONE);
            if (runOutLayout != null) {
                rootLayout.removeView(runOutLayout);
                runOutLayout = null;
                clearOutViews();
            }
            if (runInLayout != null) {
                rootLayout.removeView(runInLayout);
                runInLayout = null;
                clearInRunViews();
            }
            System.gc();
            openMainAndFinish();
        }
    }

    /**
     * start countdown to begin sports
     */
    private void startCountDown() {
        // Shows the running panels, discards any indoor layout, and lets initRunMode take the
        // pending record and build the pager before the countdown starts. The overlay's touch
        // listener consumes every touch, so nothing under it reacts until onCountDownFinished
        // hides it. Errors are swallowed.
        try {
            backLayout.setVisibility(View.GONE);
            // show panel
            showRunningViews();

            if (runInLayout != null) {
                runInLayout.setVisibility(View.GONE);
                clearInRunViews();
                rootLayout.removeView(runInLayout);
                runInLayout = null;
            }
            initRunMode();

            if (AndroidUtil.hasGyroscopeSensor() && AppConfig.getInstance().isVoiceShake()) {
                snakeTipsText.setVisibility(View.VISIBLE);
            } else {
                snakeTipsText.setVisibility(View.GONE);
            }

            countDownLayout.setVisibility(View.VISIBLE);
            countDownLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            countDownView.setVisibility(View.VISIBLE);
            updateSpeedType();
            countDownView.start();
        } catch (Throwable ignore) {

        }
    }

    /**
     * Pace comes from the current distance and seconds, not from a reported speed.
     */
    public String formatSportSpeed() {
        return RunFormatUtils.formatPace(sportDistance, (long) sportTime);
    }


    /**
     * set sports speed
     */
    public void setSpeed(float myspeed) {
        // The panel always shows the computed pace, so myspeed reaches only the external listener.
        detailLayout.setSportSpeed(formatSportSpeed());

        if (sRunCallback != null) {
            sRunCallback.onSpeedChanged(myspeed);
        }
    }

    public void setDistanceText(int distance) {
        // The text shows kilometres with two decimals, while the colour call gets the raw metres.
        detailLayout.setSportDistance(distanceFormat.format(distance / 1000.0f));
        detailLayout.setSportCol(distance);
    }

    /**
     * Skipped when the outdoor views were never bound or have been cleared.
     */
    public void showGpsWarning() {
        if (gpsTipsLayout != null) {
            gpsTipsLayout.setVisibility(View.VISIBLE);
            triangleView.setColor(R.color.nokia_theme);
        }
    }

    public void hideGpsWarning() {
        if (gpsTipsLayout != null) {
            gpsTipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Listener registered with the run service. initMapView, setupMap and the location listener
     * also call it directly, so its methods run both for service updates and for local map events.
     */
    private SportListener runCallback = new SportListener() {
        // Seconds added to every service reading, set by the service through setTimeBase.
        private int timeBase = 0;

        @Override
        public void onSecondsChanged(int second) {
            // A negative second breaks the ArgumentChecks rule, and 0 is ignored. The displayed
            // time is the service seconds plus the base set by setTimeBase. For example, base
            // 600 and second 15 give 615.
            ArgumentChecks.checkTrue(second >= 0);
            if (second > 0) {
                sportTime = second + timeBase;
                detailLayout.setSportTime(sportTime);
                AppConfig.getInstance().getVoiceBroRateType();
                notifyRunCallback();
            }
        }

        @Override
        public void onSpeedChanged(float speed) {
            setSpeed(speed);
        }

        // The long value is truncated to int.
        @Override
        public void setTimeBase(long time) {
            this.timeBase = (int) time;
        }

        @Override
        public int getPointCount() {
            return historyPointCount;
        }

        // Reports the elapsed seconds once per screen. For example, a start at 1,000,000 ms and a
        // finish at 1,065,000 ms report 65. Recovered runs have recordSent set already, so nothing
        // is reported for them.
        @Override
        public void onFinish() {
            if (!recordSent) {
                recordSent = true;
                try {
                    int costTime = (int) Math.abs((System.currentTimeMillis() - startTime)) / 1000;
                    EventReporter.reportEvent(145, 1, costTime, null);
                } catch (Exception ignore) {
                }
            }
        }

        // Saves the point even when the map cannot show it, so onResume and the map-loaded
        // callback can place it later.
        @Override
        public void onPointAdded(TrackPoint point, float speed) {
            // just record the track points
            lastPoint = point;
            lastPointAccuracy = speed;
            if (mapView != null && resumed && mapLoaded) {
                try {
                    mapView.setMarkerScale(point, speed);
                } catch (Throwable ignore) {
                }
            }
        }

        // A null point becomes a paused placeholder, drawn without a marker. Segments queue while
        // the screen is paused, the map is not loaded, or older segments are still waiting, which
        // keeps drawing in arrival order. While resumed, the queue is flushed at once, because
        // flushPendingPoints only needs a map view. A key equal to one already queued replaces its
        // segment without moving it.
        @Override
        public void onRouteUpdated(TrackPoint point, List<TrackPoint> data) {
            if (point == null) {
                point = new TrackPoint();
                point.autoPaused = true;
            }
            if (!resumed || (pendingPoints != null && !pendingPoints.isEmpty()) || !mapLoaded) {
                if (pendingPoints == null) {
                    pendingPoints = new LinkedHashMap<TrackPoint, List<TrackPoint>>();
                }
                pendingPoints.put(point, data);

                if (resumed) {
                    flushPendingPoints(false);
                }
            } else {
                drawPoints(point, data);
            }
        }

        // Shows only the first notice for an "on" state with code 3, 2 or 1. Each code has its own
        // string. After that, toastShown blocks every later notice for this screen.
        @Override
        public void onRunStateChanged(boolean on, int code) {
            if (!toastShown && on) {
                if (3 == code) {
                    toastShown = true;
                    postLongToast(getString(R.string.string_221));
                } else if (2 == code) {
                    toastShown = true;
                    postLongToast(getString(R.string.string_222));
                } else if (1 == code) {
                    toastShown = true;
                    postLongToast(getString(R.string.string_223));
                }
            }
        }

        // The cadence value is passed as the step argument, so the service's third progress value
        // reaches updateDistance there.
        @Override
        public void onProgress(int meter, float speed, int cadence) {
            updateDistance(meter, cadence);
            setSpeed(speed);
        }

        // Accuracy is truncated before the radius check, so 199.9 becomes 199 and passes the 200
        // rule.
        @Override
        public boolean checkGpsAccuracy(float accuracy) {
            LogHelper.error("hqs", new Object[]{"RunningActivity -> onGpsSignChanged radius : " + accuracy});
            return RunningActivity.this.checkGpsRadius((int) accuracy);
        }

        // Weak readings always request a new fix, but show the warning only when more than 30 s
        // have passed since the last good reading. Only good readings update lastChangeTime.
        // Example: good at 0 s, weak at 10 s shows nothing, weak at 40 s shows the warning.
        @Override
        public void setGpsWeak(boolean weak) {
            if (weak) {
                requestLocation();
                if ((System.currentTimeMillis() - lastChangeTime) > RUN_STATE_NOTIFY_TIME_INTERVAL_FOR_WARNING) {
                    showGpsWarning();
                    setGpsStrength(1);
                }
            } else {
                if ((System.currentTimeMillis() - lastChangeTime) > RUN_STATE_NOTIFY_TIME_INTERVAL_FOR_WARNING) {
                    hideGpsWarning();
                    setGpsStrength(3);
                }
                lastChangeTime = System.currentTimeMillis();
            }
        }

        // Sets the run flag info before saving, and the autoPause argument plays no part.
        @Override
        public void onRunFinished(boolean autoPause) {
            AppConfig.getInstance().setRunFlagInfo();
            saveRunRecord();
        }

        final static int RUN_STATE_NOTIFY_TIME_INTERVAL_FOR_WARNING = 30000;
        long lastChangeTime = 0;
    };

    /**
     * Set by recoverRun and by the first onFinish, so the duration is reported at most once per
     * screen.
     */
    boolean recordSent = false;
    /**
     * Once set, onRunStateChanged shows no further notices for this screen.
     */
    boolean toastShown = false;

    /**
     * Both location permissions are required. A missing tracker is created from the default sport
     * type's provider and put in the foreground before starting, while errors are only logged.
     */
    public void requestLocation() {
        boolean hasLocationPermission = PermissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionUtils.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (hasLocationPermission) {
            try {
                if (locationTracker == null) {
                    locationTracker = MapManager.getInstance().getLocationProvider(SportTypeSettings.getInstance().getDefaultSportType()).getService();
                    startLocationForeground();
                }
                if (locationTracker != null) {
                    locationTracker.start();
                }
            } catch (Throwable t) {
                LogHelper.error(tag, " init locatinMgr error");
            }
        } else {
            showLocationDenied();
        }
    }

    /**
     * Only the location request code is handled. A grant retries initLocation, and a denial shows
     * the same toast as requestLocation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionRequestCode
                .getCode(PermissionRequestCode.kRequestCodeLocation)) {
            if (PermissionUtils.isGranted(grantResults)) {
                initLocation();
            } else {
                LogHelper.error(tag, "onRequestPermissionsResult fail");
                showLocationDenied();
            }
        }
    }

    /**
     * Posted to the UI thread because callers include dialog handlers and permission results that
     * may not run there.
     */
    private void showLocationDenied() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RunningActivity.this, R.string.string_222, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears both lock-screen flags. onDestroy calls it, so a later screen does not inherit them.
     */
    private void clearWindowFlags() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Runs on the main thread through EventBus, so the window flag changes happen on the UI
     * thread. Any action other than OPEN clears the flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockScreenEvent event) {
        if (event.getAction() == LockScreenEvent.LockScreenAction.OPEN) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    /**
     * Called when the detail sheet collapses. Because closeMapView destroyed the previous map
     * view, reloadMap builds a new one.
     */
    private void openMapView() {
        LogHelper.error(tag, "openMapView");
        mapVisible = true;
        mapContainer.setVisibility(View.VISIBLE);
        gpsTopContainer.setVisibility(View.GONE);
        reloadMap();
    }

    /**
     * Called when the run starts and when the sheet expands. Clearing mapLoaded makes route
     * segments queue until the next map load. INVISIBLE keeps the container's layout space, and
     * the top-bar GPS indicator takes over from the map one.
     */
    private void closeMapView() {
        LogHelper.error(tag, "closeMapView");
        mapVisible = false;
        mapLoaded = false;
        mapContainer.setVisibility(View.INVISIBLE);
        hideGpsWarning();
        gpsTopContainer.setVisibility(View.VISIBLE);
        topBarLayout.setVisibility(View.VISIBLE);

        if (runOutLayout != null) {
            mapContainer.removeAllViews();
            // map recycling
            if (mapView != null) {
                mapView.removeAllViews();
                mapView.setOnMapLoadListener(null);
                mapView.onPause();
                mapView = null;
            }
        }
    }

    /**
     * Uses the default sport type's provider, which can differ from the mapType used by
     * initLocation. A failed prepare only logs and toasts.
     */
    private void reloadMap() {
        try {
            final LocationProvider provider = MapManager.getInstance().getLocationProvider(SportTypeSettings.getInstance().getDefaultSportType());
            if (provider != null) {
                if (!provider.isReady()) {
                    provider.prepare(new LocationProvider.PrepareCallback() {
                        @Override
                        public void onPrepareFinished(boolean result, String data) {
                            if (result) {
                                setupMap(provider);
                            } else {
                                LogHelper.error(tag, "map init error : " + data);
                                Toast.makeText(getApplicationContext(), "map init error : " + data, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                } else {
                    setupMap(provider);
                }

            }
        } catch (Throwable t) {
            LogHelper.error(tag, "initMapAgain:" + (t.getMessage() == null ? " null " : t.getMessage()));
        }
    }

    /**
     * Replaces locationTracker with the provider's service. When the map reports it has loaded,
     * history points are drawn and queued segments are flushed with erasing, using the prePoint
     * loadHistoryPoints just set as the reference. The marker is then restored from lastPoint,
     * else prePoint, else the default point.
     */
    private void setupMap(LocationProvider provider) {
        try {
            mapView = provider.createMapView(this);
            mapView.onRestore(savedState, true);
            locationTracker = provider.getService();
            mapContainer.addView(mapView);
            startLocationForeground();
            mapView.setOnMapLoadListener(new OnMapLoadListener() {
                @Override
                public void onMapLoaded() {
                    mapLoaded = true;
                    loadHistoryPoints();
                    flushPendingPoints(true);
                    if (lastPoint != null) {
                        runCallback.onPointAdded(lastPoint, lastPointAccuracy);
                    } else {
                        if (prePoint != null) {
                            runCallback.onPointAdded(prePoint, 0.0f);
                        } else {
                            runCallback.onPointAdded(getDefaultPoint(), 0.0f);
                        }
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            LogHelper.error(tag, "openInitMap Error: " + t.getMessage());
        }
    }

    /**
     * Ties the map to the sheet: collapsing builds the map, and expanding destroys it. The
     * mapVisible checks stop a repeated callback from rebuilding or closing the map twice.
     */
    private void initDetailListener() {
        detailLayout.setSheetListener(new RunningDetailLayout.SheetListener() {
            @Override
            public void onSheetCollapsed() {
                if (!mapVisible) {
                    openMapView();
                }
            }

            @Override
            public void onSheetExpanded() {
                if (mapVisible) {
                    closeMapView();
                }
            }
        });
    }
}
