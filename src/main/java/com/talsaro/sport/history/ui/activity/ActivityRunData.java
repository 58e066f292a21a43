/*
 * Shows one finished run or ride on a sliding screen, with a map or indoor picture on top, summary
 * numbers and pace rows below, and buttons to toggle map layers, delete, appeal and share. The
 * static open overloads pack the record id (a local row or a remote id), the kind and the group
 * into the Intent. onCreate loads the record through prepareLocalData, then reads the remaining
 * extras, binds the views, starts the remote detail request and builds either the indoor image or
 * the map fragment. Both branches end in loadData, which loads the track points in the background
 * when needed and then fills the summary, draws the track and, through onMapDrawFinished, adds the
 * pace rows and the chart. Sharing snapshots the map and combines it with the data views into
 * bitmaps, which stay cached in mapBmp until a map toggle bumps changeMapTag; EventBus events
 * about the network and the record upload update a small status badge.
 */
package com.talsaro.sport.history.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.talsaro.sport.R;
import com.talsaro.sport.common.bitmap.BitmapRef;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.utils.ImageUtil;
import com.talsaro.sport.common.widget.NEImageView;
import com.talsaro.sport.health.activity.ActivitySlidingBase;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.holder.RecordHolder;
import com.talsaro.sport.health.base.entity.run.info.RunFeedItem;
import com.talsaro.sport.health.base.geo.TrackPoint;
import com.talsaro.sport.health.base.location.LocationProvider;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.map.OnShotMapListener;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.NetworkState;
import com.talsaro.sport.health.base.net.ReportRequests;
import com.talsaro.sport.health.base.net.RunnerRecordRequests;
import com.talsaro.sport.health.base.record.RunRecord;
import com.talsaro.sport.health.base.record.sync.EventDataSync;
import com.talsaro.sport.health.controller.MapManager;
import com.talsaro.sport.health.data.RunFormatUtils;
import com.talsaro.sport.health.data.RunType;
import com.talsaro.sport.health.util.RoundingDecimalFormat;
import com.talsaro.sport.health.util.TimeFormatter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.health.view.dialog.ActionDialog;
import com.talsaro.sport.health.view.dialog.ConfirmDialog;
import com.talsaro.sport.health.view.dialog.LeftRightClickListener;
import com.talsaro.sport.history.ui.view.outer.LayoutRunDetail;
import com.talsaro.sport.history.ui.view.outer.LayoutRunSpeed;
import com.talsaro.sport.history.ui.view.outer.NetworkStatusView;
import com.talsaro.sport.history.ui.view.outer.RunFinishDataView;
import com.talsaro.sport.map.line.LineObject;
import com.talsaro.sport.map.view.mapview.IFragmentMapView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for its own buttons, as the ActionDialog action handler and as the
 * map fragment's draw listener, whose onMapDrawFinished supplies the chart and segment data.
 */
public class ActivityRunData extends ActivitySlidingBase implements View.OnClickListener, ActionDialog.ActionClickListener, IFragmentMapView.MapDrawListener {
    private static String TAG = "RecordShare";
    /**
     * Intent extra keys. Each one is written by the open overloads and read back in
     * prepareLocalData or getIntentData, so both sides must agree on the key and on the extra's
     * type.
     */
    private static final String kWhoUserId = "who_user_id";
    private static final String kRecordRemoteId = "record_remote_id";
    private static final String kFromRemote = "from_remote";
    /**
     * Public, unlike the other keys; the open overloads store actId under it.
     */
    public static final String kOrderId = "order_id";

    private static final String kRecordRowId = "record_row_id";
    private static final String kRecordKindId = "kind_id";
    private static final String kGroupId = "groupId";
    private static final String kSportFrom = "sport";
    private static final String kShowStretch = "show_stretch";

    /**
     * Action id handled in onActionClicked. It leads to the same delete confirmation as the ib_del
     * button, but progress is not shown before the request.
     */
    private static final int kActionMoreDeleteRecord = 1;


    /**
     * Opens the screen for a local record row and sets "flag" to true along with the button title
     * and url, which getIntentData reads into flag2, btnTitle2 and btnUrl2.
     */
    public static void open(Context context, long recordRowId, int kindId, int groupId,
                            boolean showStretch, int ruleRunType, int simMode, String btntitle, String btnurl) {
        Intent intent = new Intent(context, ActivityRunData.class);
        intent.putExtra(kRecordRowId, recordRowId);
        intent.putExtra(kRecordKindId, kindId);
        intent.putExtra(kGroupId, groupId);
        intent.putExtra(kShowStretch, showStretch);
        intent.putExtra("flag", true);
        intent.putExtra("btntitle", btntitle);
        intent.putExtra("btnurl", btnurl);
        context.startActivity(intent);
    }

    /**
     * Same as the overload above, but also stores the activity id under kOrderId and the run
     * source string.
     */
    public static void open(Context context, long recordRowId, int kindId, int groupId,
                            boolean showStretch, String actId, String runSource, int runType, int simMode, String btntitle, String btnurl) {
        Intent intent = new Intent(context, ActivityRunData.class);
        intent.putExtra(kRecordRowId, recordRowId);
        intent.putExtra(kRecordKindId, kindId);
        intent.putExtra(kGroupId, groupId);
        intent.putExtra(kShowStretch, showStretch);
        intent.putExtra(kOrderId, actId);
        intent.putExtra("runSource", runSource);
        intent.putExtra("flag", true);
        intent.putExtra("btntitle", btntitle);
        intent.putExtra("btnurl", btnurl);
        context.startActivity(intent);
    }

    /**
     * Opens by local row id with an activity id and run source. "flag" is not set here, so
     * getIntentData leaves flag2 false and the button strings null.
     */
    public static void open(Context context, long recordRowId, int kindId, int groupId,
                            boolean showStretch, String actId, String runSource) {
        Intent intent = new Intent(context, ActivityRunData.class);
        intent.putExtra(kRecordRowId, recordRowId);
        intent.putExtra(kRecordKindId, kindId);
        intent.putExtra(kGroupId, groupId);
        intent.putExtra(kShowStretch, showStretch);
        intent.putExtra(kOrderId, actId);
        intent.putExtra("runSource", runSource);
        context.startActivity(intent);
    }

    /**
     * Opens by remote id. prepareLocalData then takes the fromRemote branch and loads the latest
     * stored record for kindId and remoteId instead of a local row.
     */
    public static void open(Context context, long remoteId, int kindId, int groupId,
                            boolean showStretch, boolean fromRemote) {
        Intent intent = new Intent(context, ActivityRunData.class);
        intent.putExtra(kRecordRemoteId, remoteId);
        intent.putExtra(kRecordKindId, kindId);
        intent.putExtra(kGroupId, groupId);
        intent.putExtra(kShowStretch, showStretch);
        intent.putExtra(kFromRemote, fromRemote);
        context.startActivity(intent);
    }

    /**
     * Opens by local row id. Any failure while building or starting the Intent is only printed, so
     * the caller never sees an error.
     */
    public static void open(Context context, long recordRowId, int kindId, int groupId,
                            boolean showStretch, String fromSport) {
        try {
            Intent intent = new Intent(context, ActivityRunData.class);
            intent.putExtra(kRecordRowId, recordRowId);
            intent.putExtra(kRecordKindId, kindId);
            intent.putExtra(kGroupId, groupId);
            intent.putExtra(kShowStretch, showStretch);
            intent.putExtra(kSportFrom, kSportFrom);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens by local row id for a given user. userId goes under kWhoUserId and is later sent as
     * who_user_id with the exercise detail request in initRemoteData.
     */
    public static void open(Context context, long recordRowId, int kindId, long groupId,
                            boolean showStretch, long userId) {
        Intent intent = new Intent(context, ActivityRunData.class);
        intent.putExtra(kRecordRowId, recordRowId);
        intent.putExtra(kRecordKindId, kindId);
        intent.putExtra(kGroupId, groupId);
        intent.putExtra(kShowStretch, showStretch);
        intent.putExtra(kWhoUserId, userId);
        context.startActivity(intent);
    }

    /**
     * Record kind read in prepareLocalData; it falls back to RunType.run.ordinal() when the extra
     * is missing.
     */
    private int kindId = 0;
    /**
     * Set from the "flag" extra in getIntentData and cleared in onDestroy.
     */
    boolean flag2 = false;

    private LinearLayout mapLinearLayout;
    private LinearLayout relativeLayoutTitle;
    private View contentLinearLayout;
    /**
     * Run Map
     */
    protected FrameLayout layoutContainer;
    /**
     * Control ImageButton
     */
    protected ImageButton showKmMarkerButton;
    protected ImageButton showMapButton;
    protected ImageButton deleteButton;
    private LinearLayout dataLinearLayout;

    private ImageButton backImageButton;
    private ImageView backImageView;
    protected RunFinishDataView runFinishDataView;

    protected NEImageView inDoorRunView;

    protected IFragmentMapView fragmentMap;
    private TextView cheatTextView;
    /**
     * Reference to the indoor picture decoded in initIndoorRunView.
     */
    private BitmapRef indoorRunBmp;
    /**
     * Last composite share image (map plus summary) built in toShareSelect. It is passed to the
     * share screen again while mapBmp is still cached.
     */
    private Bitmap commonBitMap;

    /**
     * Temporary JPEG file written from the composite image before the share screen opens.
     */
    private File mapBmpFile;
    /**
     * Long share image (map plus all data rows) built by buildLongBmp.
     */
    private Bitmap longBitmap2;
    File longMapBmpFile;
    /**
     * Logo bitmaps decoded once in onCreate and drawn into every share image by drawSportLogo.
     */
    Bitmap ridingBitmap;
    Bitmap runOutBitmap;

    /**
     * Passed unchanged to RunDataShareActivity.open on both share paths.
     */
    private boolean mbReward = false;
    /**
     * Cached reference to the composite share image. When it is non-null, toShareSelect reuses it
     * without a new snapshot. onDestroy releases it together with mapThumbnailBmp, and
     * clearMapBmpCache drops it.
     */
    private BitmapRef mapBmp;
    /**
     * Reference to the thumbnail that is decoded back from the JPEG copy of the raw map snapshot.
     */
    private BitmapRef mapThumbnailBmp;

    protected TextView recordTimeView;
    /**
     * Container for the pace rows and the detail view added in update. Its measured height also
     * sets the height of the long share image.
     */
    protected LinearLayout frameLayout;
    private ViewGroup lyRunSpeed;
    private LayoutRunSpeed speedLayout;
    private LayoutRunDetail runDetailLayout;

    /**
     * Map layer state toggled by showMapEvent. It starts false, so the first tap passes true to
     * setMapVisible and switches the button to the dismiss icon.
     */
    private boolean bShowPrivateMap = false;
    /**
     * Kilometre marker state toggled by showKmMarkerEvent. It starts true, so the first tap hides
     * the markers.
     */
    private boolean bShowKmMarker = true;

    /**
     * Counts map toggles since the last share. When it is above zero, toShareSelect drops the
     * cached share image, because that picture no longer matches the map. For example, two toggles
     * leave 2, and the next share resets it to 0 and takes a fresh snapshot.
     */
    private int changeMapTag = 0;

    private ImageView ivRunLogo;

    /**
     * Loaded in prepareLocalData. Every later step reads it without a null check, which works
     * because onCreate finishes the screen when loading fails.
     */
    private RunRecord record;

    private TextView labelAppeal;

    String btnUrl2;
    String btnTitle2;

    /**
     * User id from kWhoUserId, or -1 when the extra is absent; it is sent with the exercise detail
     * request.
     */
    private long who_user_id = -1;
    private boolean fromRemote = false;

    /**
     * Upload status badge. It is created on the first push-start event, updated by network and
     * push events, and removed three seconds after an upload ends with isup 2.
     */
    private NetworkStatusView statusView;

    /**
     * Appeal states. The last three are compared with the status value returned by queryAppeal in
     * getAppeal.
     */
    private final int NOT_APPEAL = 0;
    private final int IN_APPEAL = 1;
    private final int SUCCESS_APPEAL = 2;
    private final int FAIL_APPEAL = 3;
    /**
     * Changed only by getAppeal; the close handler in showCheatRecordView checks it for
     * SUCCESS_APPEAL.
     */
    private int currentStatus = NOT_APPEAL;

    /**
     * Released in onDestroy if it was set.
     */
    private BitmapRef mInDoorBmp = null;

    /**
     * Builds the screen in a fixed order. The record must load before anything else, because the
     * remote id fallback, the views and both map paths all read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three sliding parts are inflated without a parent and then handed to the sliding
        // base through the setSliding calls below.
        mapLinearLayout = (LinearLayout) View.inflate(this, R.layout.run_data_map, null);
        relativeLayoutTitle = (LinearLayout) View.inflate(this, R.layout.sliding_title, null);
        contentLinearLayout = View.inflate(this, R.layout.run_data_bottom, null);
        runOutBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_sport_outrun);
        ridingBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_sport_riding);

        setSlidingContentView(mapLinearLayout);
        setSlidingTitleView(relativeLayoutTitle);
        setSlidingBottomSheetView(contentLinearLayout);
        // Registered before the record is checked. If loading fails, finish still leads to
        // onDestroy, which unregisters it.
        EventBus.getDefault().register(this);

        if (!prepareLocalData()) {
            finish();
            return;
        }

        // When only a local row id was given, remoteId is still -1, so it is replaced by the
        // record's runner id and initRemoteData asks the server about the same run.
        if (remoteId == -1) {
            remoteId = record.getRunEntity().getRunnerId();
        }

        // getViews must run before initBaseView, because the indoor and map paths and the cheat
        // flag use the views it looks up.
        getIntentData();
        getViews();
        initRemoteData();
        initBaseView();
    }

    /**
     * Share action of the sliding base; it goes straight to toShareSelect.
     */
    @Override
    public void  onShareClick(){
        toShareSelect();
    }

    /**
     * Per-segment pace rows from the map fragment, set only by onMapDrawFinished. When this is
     * null or empty, update shows a single row for the whole run.
     */
    private List<LineObject> lenAdditional;

    /**
     * Fills in the rows and the detail view, then reports that the run detail data was shown.
     */
    private void addAllData() {
        update();
        ReportRequests.reportKeyValues("record_select_show", new Object[]{"run_detail_data"});
    }

    /**
     * 数据添加
     */
    private void update() {
        // Appends one LayoutRunSpeed row per segment to frameLayout and then the detail view. It
        // returns early without adding anything when the record has no run entity.
        if (speedLayout == null) {
            speedLayout = new LayoutRunSpeed(this, record.isRide());
        }

        com.talsaro.sport.health.base.entity.run.RunRecord runApi = record.getRunEntity();
        if (runApi == null) {
            return;
        }

        // With no segments, one row covers the whole run. Its label is the total distance in
        // kilometres to two decimals (for example, 5234 m gives "5.23"), its pace comes from
        // distance and cost time, and its index is 0.
        if (lenAdditional == null || lenAdditional.isEmpty()) {
            String pace = RunFormatUtils.formatPace((int)runApi.getDistance(), (long) runApi.getCostTime());
            LineObject lineObject = new LineObject();
            lineObject.setLabel(format0.format(runApi.getDistance() / 1000.0));
            lineObject.setKmPace(pace);
            lineObject.setCostTime(runApi.getCostTime());
            speedLayout = new LayoutRunSpeed(this, record.isRide());
            speedLayout.setData(lineObject, 0);
            frameLayout.addView(speedLayout);

        } else {
            // One row per segment, each with its index. The last segment's label is replaced by
            // the total distance, so the final row shows the full run length.
            for (int i = 0, len = lenAdditional.size(); i < len; i++) {
                if (i == len - 1) {
                    lenAdditional.get(i).setLabel(format0.format(runApi.getDistance() / 1000));
                }
                speedLayout = new LayoutRunSpeed(this, record.isRide());
                speedLayout.setData(lenAdditional.get(i), i);
                frameLayout.addView(speedLayout);
            }
        }
        if (runDetailLayout == null) {
            runDetailLayout = new LayoutRunDetail(this, record);
        }
        // The chart is filled only when all three lists exist. altitudes and lenAdditional are set
        // only by onMapDrawFinished, so the path without a map fragment adds the detail view
        // without chart data.
        if (speeds != null && altitudes != null && lenAdditional != null) {
            runDetailLayout.initChartView(speeds, altitudes, lenAdditional);
        }
        frameLayout.addView(runDetailLayout);
    }


    /**
     * Unregisters from EventBus and releases the share and indoor bitmap references. It also
     * removes a pending mFinish, so a delayed finish posted by deleteRunId does not run after
     * destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mapBmp != null) {
            mapBmp.release();
            mapThumbnailBmp.release();
            mapBmp = null;
            mapThumbnailBmp = null;
        }
        if (mInDoorBmp != null) {
            mInDoorBmp.release();
            mInDoorBmp = null;
        }
        mHandler.removeCallbacks(mFinish);
        this.flag2 = false;
    }

    /**
     * Reads the flag and button extras that only the first two open overloads set; with other
     * overloads flag2 stays false and both strings stay null.
     */
    private void getIntentData() {
        flag2 = getIntent().getBooleanExtra("flag", false);
        btnUrl2 = getIntent().getStringExtra("btnurl");
        btnTitle2 = getIntent().getStringExtra("btntitle");
    }

    /**
     * Network changes switch the upload badge between status 4 when disconnected and status 1 when
     * connected. Nothing happens before the badge exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final NetworkState state) {
        if (statusView == null) {
            return;
        }
        if (!state.isConnected) {
            statusView.changeStatus(4);
        } else {
            statusView.changeStatus(1);
        }
    }

    /**
     * Group id from the kGroupId extra, or 0 when it is absent; initRemoteData contacts the server
     * only for groups 0 and 3.
     */
    public int group_run_id;

    /**
     * Follows the record upload that pushRecord starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDataSync event) {
        switch (event.action) {
            // Adds the badge at the top right of the data container only once; later start events
            // keep the existing badge.
            case kPushRecordStart:
                if (statusView == null) {
                    try {
                        statusView = new NetworkStatusView(this);
                        FrameLayout container = (FrameLayout) mapLinearLayout.findViewById(R.id.vg_record_data_container);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = this.getResources().getDimensionPixelSize(R.dimen.record_review_net_op_margin_top);
                        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                        container.addView(statusView, layoutParams);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Success and failure are handled alike: the entity is reloaded and its isup value
            // picks the badge state. Value 2 is the same value for which updateViewByRecordData
            // skips pushing.
            case kPushRecordSuccess:
            case kPushRecordFail:
                record.reloadEntity();
                if (record.getRunEntity().getIsup() == 2L) {
                    if (statusView != null) {
                        statusView.changeStatus(2);
                    }
                    // The badge shows status 2 for 3000 ms before it is removed. new Handler()
                    // binds to the current looper, which is the main thread here because the
                    // subscriber uses ThreadMode.MAIN.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (statusView != null) {
                                try {
                                    FrameLayout container = (FrameLayout) mapLinearLayout.findViewById(R.id.vg_record_data_container);
                                    if (container != null) {
                                        container.removeView(statusView);
                                        statusView = null;
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 3000);
                } else {
                    // Any other isup value leaves the badge in place with status 3.
                    try {
                        if (statusView != null) {
                            statusView.changeStatus(3);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Only groups 0 and 3 fetch the server detail, and a remoteId of 0 skips the request. A
     * successful body is parsed into recordDetailInfo, and failed results change nothing.
     */
    private void initRemoteData() {
        if (group_run_id == 0 || group_run_id == 3) {
            if (remoteId == 0) return;
            RunnerRecordRequests.getExerciseDetail(who_user_id, remoteId, group_run_id, new NetCallbacks.NetCallback() {
                @Override
                public void onNetFinished(ApiResult result) {
                    if (result.isSuccess()) {
                        recordDetailInfo = new RunFeedItem();
                        recordDetailInfo.parseJson(result.getBody());
                    }
                }
            });
        }
    }

    /**
     * Looks up views in the three inflated parts and routes their clicks to onClick. The map
     * toggle and delete buttons start invisible.
     */
    private void getViews() {
        backImageView = (ImageView) relativeLayoutTitle.findViewById(R.id.iv_back);
        layoutContainer = (FrameLayout) mapLinearLayout.findViewById(R.id.review_container);
        backImageButton = (ImageButton) mapLinearLayout.findViewById(R.id.ib_map_back);
        labelAppeal = (TextView) mapLinearLayout.findViewById(R.id.btn_to_appeal);
        labelAppeal.setOnClickListener(this);

        runFinishDataView = (RunFinishDataView) contentLinearLayout.findViewById(R.id.vg_run_finished_data);
        dataLinearLayout = (LinearLayout) contentLinearLayout.findViewById(R.id.sv_data);

        showKmMarkerButton = (ImageButton) mapLinearLayout.findViewById(R.id.ib_show_km_marker);
        showKmMarkerButton.setOnClickListener(this);
        showMapButton = (ImageButton) mapLinearLayout.findViewById(R.id.ib_show_map);
        showMapButton.setOnClickListener(this);
        deleteButton = (ImageButton) mapLinearLayout.findViewById(R.id.ib_del);
        deleteButton.setOnClickListener(this);
        cheatTextView = (TextView) contentLinearLayout.findViewById(R.id.tv_cheat_content);

        recordTimeView = (TextView) mapLinearLayout.findViewById(R.id.tv_record_date);
        frameLayout = (LinearLayout) contentLinearLayout.findViewById(R.id.frame_layout);
        lyRunSpeed = (ViewGroup) contentLinearLayout.findViewById(R.id.ly_run_speed);
        ivRunLogo = (ImageView) contentLinearLayout.findViewById(R.id.iv_run_logo);

        backImageButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);

        showKmMarkerButton.setVisibility(View.INVISIBLE);
        showMapButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Used when record.isIndoorRun(). A decode failure is printed and leaves indoorRunBmp null,
     * and that null is still handed to the image view.
     */
    private void initIndoorRunView() {
        inDoorRunView = new NEImageView(this);
        inDoorRunView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try {
            indoorRunBmp = new BitmapRef(BitmapFactory.decodeResource(getResources(), R.drawable.indoor_run_image));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        inDoorRunView.setNeBitmap(indoorRunBmp);
        FrameLayout.LayoutParams user_interactionLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutContainer.addView(inDoorRunView, user_interactionLayoutParams);
        runFinishDataView.setRunType(RunFinishDataView.RunType.kIndoorRun);

        // The shadow made visible here is drawn into the share bitmaps too, under the same
        // isIndoorRun condition.
        mapLinearLayout.findViewById(R.id.view_shadow_in_review).setVisibility(View.VISIBLE);

        // Indoor runs have no map fragment, so loadData ends in the fallback path of
        // updateViewByRecordData.
        loadData();
    }

    /**
     * Picks the location provider for the SDK stored on the record and prepares it first if
     * needed. onMapPrepared runs in both cases, even when preparation reports failure.
     */
    private void initOutdoorRunView() {
        LocationProvider locationProvider = MapManager.getInstance().getLocationProvider(record.getRunEntity().getLocationSdk());
        if (!locationProvider.isReady()) {
            locationProvider.prepare(new LocationProvider.PrepareCallback() {
                @Override
                public void onPrepareFinished(boolean result, String msg) {
                    onMapPrepared();
                }
            });
        } else {
            onMapPrepared();
        }
    }

    /**
     * Adds the map fragment if IFragmentMapView.create returned one. commitAllowingStateLoss lets
     * this run from the prepare callback even after the state was saved. Without a fragment,
     * updateViewByRecordData takes its fallback path.
     */
    public void onMapPrepared() {
        fragmentMap = IFragmentMapView.create();
        if (fragmentMap != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.review_container, fragmentMap);
            transaction.commitAllowingStateLoss();
        }

        if (record.isRide()) {
            runFinishDataView.setRunType(RunFinishDataView.RunType.kRiding);
        } else {
            runFinishDataView.setRunType(RunFinishDataView.RunType.kRun);
        }
        // Deleted records get the hiking colour bar in the summary view.
        if (record.isDeleted()) {
            runFinishDataView.setColorfulBar(R.drawable.hiking_colorful_bar);
        }

        loadData();
    }

    /**
     * Shown only while AppConfig has no appeal recorded. It queries the appeal state. Closing the
     * flag saves the appeal as done only after a successful appeal, so in other states the flag
     * appears again on the next visit.
     */
    private void showCheatRecordView() {
        if (!AppConfig.getInstance().isRunDataAppealed()) {
            contentLinearLayout.findViewById(R.id.vg_cheat_record_flag_in_review).setVisibility(View.VISIBLE);
            getAppeal(record.getRunEntity().getRunnerId());

            contentLinearLayout.findViewById(R.id.bn_close_cheat_record_flag_in_review).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (currentStatus == SUCCESS_APPEAL) {
                                AppConfig.getInstance().setRunDataAppealStatus();
                            }
                            contentLinearLayout.findViewById(R.id.vg_cheat_record_flag_in_review).setVisibility(View.GONE);

                        }
                    }
            );
        }
    }

    private void initBaseView() {
        setTitle("");
        // isIndoorRun selects the indoor picture. Otherwise the outdoor map path is used.
        if (record.isIndoorRun()) {
            initIndoorRunView();
        } else {
            initOutdoorRunView();
        }

        // Any non-zero entity status shows the cheat flag and its appeal state.
        if (record.getRunEntity().getStatus() != 0) {
            showCheatRecordView();
        }
    }

    /**
     * Reads the id extras and loads the record. It returns false when the needed id or the kind is
     * negative or no record is found; for example, an Intent with neither id gives -1 and fails.
     */
    private boolean prepareLocalData() {
        Intent intent = getIntent();
        recordId = intent.getLongExtra(kRecordRowId, -1);
        group_run_id = getIntent().getIntExtra(kGroupId, 0);
        who_user_id = getIntent().getLongExtra(kWhoUserId, -1);
        fromRemote = intent.getBooleanExtra(kFromRemote, false);

        remoteId = intent.getLongExtra(kRecordRemoteId, -1);
        String fromSport = intent.getStringExtra(kSportFrom);
        // fromRemote selects the remote id and the latest record stored for it; otherwise the
        // local row id is used.
        if (fromRemote) {
            if (remoteId < 0) {
                return false;
            }
            int kindId = intent.getIntExtra(kRecordKindId, RunType.run.ordinal());
            if (kindId < 0) {
                return false;
            }
            this.kindId = kindId;
            record = RunRecord.loadLatestRecord(kindId, remoteId);
            if (record == null) {
                LogHelper.error(TAG, "record is null");
                return false;
            }
        } else {
            if (recordId < 0) {
                return false;
            }
            int kindId = intent.getIntExtra(kRecordKindId, RunType.run.ordinal());
            if (kindId < 0) {
                return false;
            }
            this.kindId = kindId;
            record = RunRecord.loadRecord(kindId, recordId);
            if (record == null) {
                LogHelper.error(TAG, "record is null");
                return false;
            }
        }

        return true;
    }

    /**
     * Points that are not loaded yet are read off the main thread while progress is shown;
     * otherwise the views update at once.
     */
    private void loadData() {
        if (record.isPointsUnloaded()) {
            showProgress();
            new TaskLoadData().execute();
        } else {
            updateViewByRecordData();
        }
    }

    /**
     * Runs record.loadPoints in doInBackground, then calls updateViewByRecordData in
     * onPostExecute.
     */
    private class TaskLoadData extends com.litesuits.a.a.f<Void> {

        @Override
        protected Void doInBackground() {
            record.loadPoints();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            updateViewByRecordData();
        }
    }


    protected void toShareSelect() {
        // Map toggles since the last share make the cached image stale, which forces the snapshot
        // branch below.
        if (changeMapTag > 0) {
            clearMapBmpCache();
        }

        // Reuses the cached images; retain() is called on each reference before it is passed to
        // the share screen.
        if (mapBmp != null) {
            LogHelper.error(TAG, "to share ui ");
            RunDataShareActivity.open(this, commonBitMap, longBitmap2, record, longMapBmpFile, mapBmpFile, mapBmp.retain(), mapThumbnailBmp.retain(), mbReward, traceBitmap);
        } else {
            try {
                // Takes a new map snapshot. The callback builds, caches and saves all share
                // images, then opens the share screen.
                fragmentMap.takeSnapshot(new OnShotMapListener() {
                    @Override
                    public void onShotMapFinished(Bitmap bitmap) {
                        dismissProgress();

                        // A null snapshot aborts with a toast and leaves the cache empty, so the
                        // next share tries again.
                        if (null == bitmap) {
                            ToastUtils.showShortToast(ActivityRunData.this, getString(R.string.string_312));
                            LogHelper.error(TAG, "buildShareBmp fragmentMap.shotMap null == bitmap");
                            return;
                        }
                        // An RGB_565 copy is kept as traceBitmap before buildLongBmp recycles the
                        // snapshot.
                        traceBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
                        if(traceBitmap.isRecycled()){
                            DebugLog.error("scaledBitmap","ActivityRunDataisRecycler");
                        }
                        // The raw snapshot is written as a JPEG at quality 100 and decoded back as
                        // the thumbnail.
                        File fileRoute = StoragePaths.getTmpPhotoFile();
                        ImageUtil.saveBitmap(bitmap, fileRoute, Bitmap.CompressFormat.JPEG, 100);
                        Bitmap mapThumbnailBitmap = BitmapFactory.decodeFile(fileRoute.getAbsolutePath());
                        Bitmap commonBitMap = null;
                        Bitmap longMapBitmap = null;

                        // buildRunOutBmp must run first, because buildLongBmp recycles the
                        // snapshot after drawing it.
                        try {
                            commonBitMap = buildRunOutBmp(bitmap);
                            longMapBitmap = buildLongBmp(bitmap);

                        } catch (Throwable e) {
                            e.printStackTrace();
                            ToastUtils.showShortToast(ActivityRunData.this, getString(R.string.string_312));
                            return;
                        }
                        // Cached so later shares skip the snapshot until a map toggle.
                        ActivityRunData.this.commonBitMap = commonBitMap;
                        ActivityRunData.this.longBitmap2 = longMapBitmap;
                        mapBmpFile = StoragePaths.getTmpPhotoFile();
                        longMapBmpFile = StoragePaths.getTmpLongPhotoFile();
                        mapBmp = new BitmapRef(commonBitMap);
                        mapThumbnailBmp = new BitmapRef(mapThumbnailBitmap);

                        ImageUtil.saveBitmap(commonBitMap, mapBmpFile, Bitmap.CompressFormat.JPEG, 100);
                        ImageUtil.saveBitmap(longMapBitmap, longMapBmpFile, Bitmap.CompressFormat.JPEG, 100);
                        RunDataShareActivity.open(ActivityRunData.this, commonBitMap, longMapBitmap, record, longMapBmpFile, mapBmpFile, mapBmp.retain(), mapThumbnailBmp.retain(), mbReward,traceBitmap);

                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
                LogHelper.error(TAG, "shotMap", t);
            }
        }
    }

    /**
     * Copy of the last map snapshot, passed to the share screen on both paths.
     */
    private Bitmap traceBitmap;
    /**
     * Draws the map above runFinishDataView at the data view's measured width. Equal widths draw
     * the map unscaled; otherwise it is scaled to that width with its aspect kept. For example, a
     * 540x400 snapshot with a data view 1080 wide and 300 high gives a 1080x1100 image with the
     * map in the top 1080x800. On failure the bitmap is recycled and null is returned.
     */
    private Bitmap buildRunOutBmp(Bitmap targetMapBitmap) {
        int dstwidth;
        int width = runFinishDataView.getMeasuredWidth();
        int height;
        int mapWidth = targetMapBitmap.getWidth();
        Rect src;
        Rect dst;
        if (width == mapWidth) {
            dstwidth = runFinishDataView.getMeasuredWidth();
            height = runFinishDataView.getMeasuredHeight() + targetMapBitmap.getHeight();
            dst = src = null;
        } else {
            dstwidth = runFinishDataView.getMeasuredWidth();
            height = (int) ((1f * dstwidth / targetMapBitmap.getWidth()) * targetMapBitmap.getHeight()) + runFinishDataView.getMeasuredHeight();

            src = new Rect(0, 0, targetMapBitmap.getWidth(), targetMapBitmap.getHeight());
            dst = new Rect(0, 0, dstwidth, height - runFinishDataView.getMeasuredHeight());
        }


        Bitmap bitmap = Bitmap.createBitmap(dstwidth, height, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            if (src != null) {
                canvas.drawBitmap(targetMapBitmap, src, dst, paint);
            } else {
                canvas.drawBitmap(targetMapBitmap, 0, 0, paint);
            }

            if (record.isIndoorRun()) {
                View mapsShadowView = mapLinearLayout.findViewById(R.id.view_shadow_in_review);
                mapsShadowView.draw(canvas);
            }

            drawSportLogo(canvas, paint);
            // The data view is drawn starting at the height of the drawn map area.
            canvas.translate(0, height - runFinishDataView.getMeasuredHeight());
            runFinishDataView.draw(canvas);
        } catch (Throwable e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
            e.printStackTrace();
            LogHelper.error(TAG, "buildShareBmp 1", e);
        }
        return bitmap;
    }

    private void drawSportLogo(Canvas canvas, Paint paint) {
        if (record.isRide()) {
            // The logo is drawn at (20,20), chosen by isRide in the same way as the run type set
            // in onMapPrepared.
            canvas.drawBitmap(ridingBitmap, 20, 20, paint);
        } else {
            canvas.drawBitmap(runOutBitmap, 20, 20, paint);
        }
    }

    /**
     * Uses the same map layout as buildRunOutBmp on a white background. It adds height equal to
     * the data view plus frameLayout minus 280 pixels, and draws the whole dataLinearLayout below
     * the map. It recycles the input snapshot, so callers must be done with it first.
     */
    private Bitmap buildLongBmp(Bitmap targetMapBitmap) {
        int dstwidth;
        int width = runFinishDataView.getMeasuredWidth();
        int height;
        int mapWidth = targetMapBitmap.getWidth();
        Rect src;
        Rect dst;
        if (width == mapWidth) {
            dstwidth = runFinishDataView.getMeasuredWidth();
            height = runFinishDataView.getMeasuredHeight() + targetMapBitmap.getHeight();
            dst = src = null;
        } else {
            dstwidth = runFinishDataView.getMeasuredWidth();
            height = (int) ((1f * dstwidth / targetMapBitmap.getWidth()) * targetMapBitmap.getHeight()) + runFinishDataView.getMeasuredHeight();

            src = new Rect(0, 0, targetMapBitmap.getWidth(), targetMapBitmap.getHeight());
            dst = new Rect(0, 0, dstwidth, height - runFinishDataView.getMeasuredHeight());
        }


        int dataHeight = runFinishDataView.getMeasuredHeight() + frameLayout.getMeasuredHeight() - 280;
        Bitmap bitmap = Bitmap.createBitmap(dstwidth, height + dataHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawColor(0xffffffff);
            if (src != null) {
                canvas.drawBitmap(targetMapBitmap, src, dst, paint);
            } else {
                canvas.drawBitmap(targetMapBitmap, 0, 0, paint);
            }

            if (record.isIndoorRun()) {
                View mapsShadowView = mapLinearLayout.findViewById(R.id.view_shadow_in_review);
                mapsShadowView.draw(canvas);
            }


            drawSportLogo(canvas, paint);
            // Moves to where the map area ends, the same offset that buildRunOutBmp uses for the
            // data view.
            canvas.translate(0, height - runFinishDataView.getMeasuredHeight());
            dataLinearLayout.draw(canvas);
            targetMapBitmap.recycle();
        } catch (Throwable e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
            e.printStackTrace();
            LogHelper.error(TAG, "buildShareBmp 1", e);
        }
        return bitmap;
    }


    /**
     * Dispatches by view id. Both back controls finish the screen, and the appeal label submits an
     * appeal for the record's runner id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // ib_del is the button held in deleteButton. It clears the map drawing and then asks for
        // confirmation before deleting.
        if (id == R.id.ib_del) {
            if (fragmentMap != null) {
                fragmentMap.clearMap();
            }
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.show();
            confirmDialog.hideTitle();
            confirmDialog.setMessage(getString(R.string.string_20000082));
            confirmDialog.showLeftButton(getString(R.string.string_647));
            confirmDialog.showRightButton(getString(R.string.string_10000039));
            confirmDialog.setClickListener(new LeftRightClickListener() {
                @Override
                public void onLeftClick() {
                }

                // Progress is shown here; deleteRunId dismisses it when the request finishes.
                @Override
                public void onRightClick() {
                    showProgress();
                    deleteRunId();
                }
            });
        } else if (id == R.id.ib_show_km_marker) {
            showKmMarkerEvent();
        } else if (id == R.id.ib_show_map) {
            showMapEvent();
        } else if (id == R.id.iv_back || id == R.id.ib_map_back) {
            finish();
        } else if (id == R.id.btn_to_appeal) {
            toAppeal(record.getRunEntity().getRunnerId());
        }
    }

    /**
     * Toggles the map layer, bumps changeMapTag so the next share retakes the snapshot, and swaps
     * the button icon.
     */
    private void showMapEvent() {
        bShowPrivateMap = !bShowPrivateMap;
        changeMapTag++;

        if (null != fragmentMap) {
            fragmentMap.setMapVisible(bShowPrivateMap);
        }

        if (!bShowPrivateMap) {
            showMapButton.setBackgroundResource(R.mipmap.ic_map_show);
        } else {
            showMapButton.setBackgroundResource(R.mipmap.dismiss_map_show);
        }

    }

    /**
     * On success, hides the appeal label and shows the in-appeal text. Failed requests change
     * nothing.
     */
    private void toAppeal(long runnerId) {
        RunnerRecordRequests.submitAppeal(runnerId, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                if (result.isSuccess()) {
                    labelAppeal.setVisibility(View.GONE);
                    cheatTextView.setText(getString(R.string.string_20000069));
                }
            }
        });
    }

    /**
     * Maps the server status to the cheat text. 0 shows the appeal label; 1 to 3 set the matching
     * text, and 2 and 3 also update currentStatus. Other values and failed requests change
     * nothing.
     */
    private void getAppeal(long runnerId) {
        RunnerRecordRequests.queryAppeal(runnerId, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                if (result.isSuccess() && result.getBody() != null) {
                    int status = result.getBody().optInt("status");
                    if (status == 0) {
                        labelAppeal.setVisibility(View.VISIBLE);
                    } else if (status == IN_APPEAL) {
                        cheatTextView.setText(getString(R.string.string_20000069));
                    } else if (status == SUCCESS_APPEAL) {
                        currentStatus = SUCCESS_APPEAL;
                        cheatTextView.setText(getString(R.string.string_20000070));
                    } else if (status == FAIL_APPEAL) {
                        currentStatus = 3;
                        cheatTextView.setText(getString(R.string.string_20000071));
                    }

                }
            }
        });
    }

    /**
     * Toggles the kilometre markers, bumps changeMapTag so a cached share image is rebuilt, and
     * swaps the button icon.
     */
    private void showKmMarkerEvent() {
        bShowKmMarker = !bShowKmMarker;
        changeMapTag++;

        if (null != fragmentMap) {
            fragmentMap.setKmMarkersVisible(bShowKmMarker);
        }

        if (bShowKmMarker) {
            showKmMarkerButton.setBackgroundResource(R.mipmap.ic_map_km);
        } else {
            showKmMarkerButton.setBackgroundResource(R.mipmap.dismiss_map_km);
        }
    }

    /**
     * Resets the toggle count and drops the cached image reference, so toShareSelect takes a new
     * snapshot.
     */
    private void clearMapBmpCache() {
        changeMapTag = 0;
        if (null != mapBmp) {
            mapBmp = null;
        }
    }

    /**
     * Main-thread handler for the delayed finish after a delete; onDestroy removes its pending
     * callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Chart data from the map fragment. The fallback path in updateViewByRecordData fills speeds
     * itself.
     */
    private LinkedList<Float> speeds;
    private LinkedList<Float> altitudes;

    /**
     * Called by the map fragment after drawTrack. It stores the three lists, dismisses progress
     * and builds the rows and chart.
     */
    @Override
    public void onMapDrawFinished(LinkedList<Float> speeds, LinkedList<Float> altitudes, List<LineObject> lenAdditional) {
        dismissProgress();
        this.speeds = speeds;
        this.altitudes = altitudes;
        this.lenAdditional = lenAdditional;
        addAllData();
    }

    /**
     * format0 gives two decimals for distances in kilometres; format1 gives one decimal for climb.
     */
    private DecimalFormat format0 = new RoundingDecimalFormat("#0.00");
    private DecimalFormat format1 = new RoundingDecimalFormat("#0.0");


    /**
     * Copies distance (stored in metres, shown in km), pace, duration, climb and calories into the
     * summary view. The nick is the first name joined to the family name with no separator.
     */
    private void updateRunValue() {
        runFinishDataView.setDistance(format0.format(record.getDistance() / 1000.0));
        runFinishDataView.setTwoText(TimeFormatter.formatMinutesSeconds(record.getPace()));
        runFinishDataView.setOneText(TimeFormatter.formatHoursMinutesSeconds(record.getDuration()));
        runFinishDataView.setThreeText(format1.format(record.getClimb()));
        runFinishDataView.setFourText(String.valueOf(record.getCalories()));
        runFinishDataView.setNick(AccountHelper.getAccount().getUserInfo().first_name + AccountHelper.getAccount().getUserInfo().family_name);
        LogHelper.error(TAG, "dist : " + record.getDistance());
    }

    /**
     * With a map fragment, the track is drawn and onMapDrawFinished continues later. Without one,
     * progress is dismissed and speeds is built here before the rows are added. In both cases a
     * record whose isup is not 2 is pushed.
     */
    private void updateViewByRecordData() {
        updateRunValue();

        if (fragmentMap != null) {
            fragmentMap.drawTrack(record.getPoints(), false, this, record.getRunEntity().getKindId());
        } else {
            dismissProgress();
            LinkedList<Float> speedList = new LinkedList<Float>();
            List<TrackPoint> points = record.getPoints();
            int pointSize = (points == null) ? 0 : points.size();
            TrackPoint lastPoint = null;
            float speed = 0;
            // Each value compares a point with the one before it, so n points give n-1 values. A
            // zero time difference repeats the previous value, or 0 for the first pair.
            for (int i = 0; i < pointSize; i++) {
                TrackPoint trackPoint = points.get(i);
                if (lastPoint != null) {
                    double spanLon = (trackPoint.longitude - lastPoint.longitude) * 1E06;

                    long timeDiff = trackPoint.time - lastPoint.time;
                    if (timeDiff != 0) {
                        speed = (float) (spanLon / timeDiff);
                    }

                    speedList.add(speed);
                }
                lastPoint = trackPoint;
            }
            speeds = speedList;
            addAllData();
        }
        if (record.getRunEntity().getIsup() != 2L) {
            pushRecord();
        }
    }

    /**
     * Asks the push manager to upload; the progress comes back as EventDataSync events handled in
     * onEvent.
     */
    public void pushRecord() {
        DataSyncManager.getPushMgr().tryPushRecord();
    }


    /**
     * Handles the more-actions dialog. Only the delete action is handled: it confirms, then calls
     * deleteRunId.
     */
    @Override
    public void onActionClicked(int actionId) {
        switch (actionId) {

            case kActionMoreDeleteRecord: {
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.show();
                confirmDialog.hideTitle();
                confirmDialog.setMessage(getString(R.string.string_20000082));
                confirmDialog.showLeftButton(getString(R.string.string_647));
                confirmDialog.showRightButton(getString(R.string.string_10000039));
                confirmDialog.setClickListener(new LeftRightClickListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        deleteRunId();
                    }
                });
            }
            break;
        }
    }

    /**
     * Sends the delete request for the record's runner id with the current user id. On success,
     * the local record is deleted, a flag is set in AppConfig, a RecordHolder event is posted and
     * the screen closes after 1000 ms. On failure, the server message is shown as a toast and the
     * screen stays open.
     */
    public void deleteRunId() {
        String url3 = AppConfig.getBaseUrl() + "delete_runner_info";
        ApiClient.getInstance().execute(url3, ParamMap.of("user_id", AccountHelper.getUid(), "runner_id", record.getRunEntity().getRunnerId()), new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult result) {
                dismissProgress();
                if (result.isSuccess()) {
                    record.deleteLocal();
                    AppConfig.getInstance().setRunFlagInfo();
                    EventBus.getDefault().post(new RecordHolder(record));
                    mHandler.postDelayed(mFinish, 1000);

                } else {
                    ToastUtils.showShortToast(ActivityRunData.this, result.getMessage());
                }
            }
        });
    }

    /**
     * Posted with a delay by deleteRunId and removed in onDestroy.
     */
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Server detail parsed in initRemoteData.
     */
    private RunFeedItem recordDetailInfo;


    /**
     * Local row id from kRecordRowId, or -1 when the extra is absent.
     */
    public long recordId;
    /**
     * Remote id from kRecordRemoteId. When it is -1, onCreate replaces it with the record's runner
     * id.
     */
    public long remoteId;

}
