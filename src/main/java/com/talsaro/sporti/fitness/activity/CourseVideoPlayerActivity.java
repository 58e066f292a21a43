/*
 * Runs a guided workout. It plays a course's clips in order on a SurfaceView through a muted
 * MediaPlayer, plays looping background music on a second player, counts down each action and
 * counts total elapsed seconds. Setup goes onCreate, initIntentData, findViews, initPlaybackState,
 * and the surface callback then prepares and starts the clip at videoCursor. The end of a clip and
 * the countdown's last second both post MSG_COMPLETE to the main-thread handler, whose
 * onCompletion moves videoCursor, changes action through setActionCursor (which may open a break
 * screen) or finishes the course. In plan mode, advance and reStart load the next course of the
 * day into this same activity.
 */
package com.talsaro.sporti.fitness.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.record.sync.DataUploadListener;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.fitness.ExercisePlanApi;
import com.talsaro.sporti.fitness.adapter.ActionDesAdapter;
import com.talsaro.sporti.fitness.controller.FitnessScienceController;
import com.talsaro.sporti.fitness.dialog.StartCourseDialog;
import com.talsaro.sporti.fitness.media.DownloadManager2;
import com.talsaro.sporti.fitness.model.CourseAction;
import com.talsaro.sporti.fitness.model.CourseDetail;
import com.talsaro.sporti.fitness.model.CourseEvent;
import com.talsaro.sporti.fitness.model.CourseInfo;
import com.talsaro.sporti.fitness.model.UserPlan;
import com.talsaro.sporti.fitness.model.VideoInfo;
import com.talsaro.sporti.fitness.model.VideoList;
import com.talsaro.sporti.fitness.timer.CountdownTimer;
import com.talsaro.sporti.fitness.timer.RepeatTimer;
import com.talsaro.sporti.fitness.widget.FitnessVideoCircleProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements SurfaceHolder.Callback so video playback follows the life of the surface,
 * View.OnClickListener so the switch in onClick handles every control wired in findViews, and
 * DataUploadListener for the upload result callbacks.
 */
public class CourseVideoPlayerActivity extends ActivitySportBase implements SurfaceHolder.Callback, View.OnClickListener, DataUploadListener {

    /**
     * Handler message codes on the main looper: MSG_START_PLAYBACK runs onFinishCountDialog and
     * MSG_COMPLETE runs onCompletion.
     */
    private static final int MSG_START_PLAYBACK = 1;
    private static final int MSG_COMPLETE = 2;
    /**
     * Set by setActionCursor whenever the action changes. While true, initCountTimer resumes the
     * countdown right after restarting it.
     */
    private boolean mbActionStartPending = false;
    /**
     * Counts updateAllUiWithRemains calls so the head progress bar is not refreshed on every tick.
     */
    private int mProgressUpdateCount = 0;
    private TextView mTitleText;
    private FrameLayout mActionBarLayout;
    private ImageView mSoundImg;
    private SurfaceView mVideoPlayerSurface;
    private SurfaceHolder mVideoSurfaceHolder;
    private FrameLayout mResetView;
    private TextView mPlayOrPauseBtn;
    private TextView mOtherActionBtn;
    private TextView mNextActionBtn;
    private TextView mVideoControlPlayOrPauseBtn;
    private TextView mScreenChangeBtn;
    private TextView mScreenChangeBtnFull;
    private TextView mActionNameText;
    private TextView mActionNameTextFull;
    private TextView mActionNumText;
    private TextView mActionNumTextFull;

    private RecyclerView mActionDesListView;
    private TextView mProgressText;
    private TextView mAllTimeText;
    private FitnessVideoCircleProgressBar mCircleProgressBar;

    private LinearLayout mControlLayout;
    private RelativeLayout mPauseLayout;
    private RelativeLayout mPauseLayoutFull;
    private RelativeLayout mFullScreenInvisibleLayout;
    private FitnessVideoCircleProgressBar mFullScreenProgress;
    private TextView mFullScreenProgressText;
    private TextView mPlayPauseBtnFull;
    private FrameLayout mVideoSuraceControl;
    private TextView mOtherActionBtnFull;
    private TextView mNextActionBtnFull;
    private SimpleDraweeView mVideoBackgroundImage;
    private ActionDesAdapter mActionListAdapter;
    private StartCourseDialog mStartCountdownDialog;
    private TextView mCheckDetailText;
    /**
     * The video player is set to volume 0, so the sound comes from mMusicPlayer and the course
     * audios played through mCourseController.
     */
    private MediaPlayer mVideoPlayer;
    private MediaPlayer mMusicPlayer;
    private Display mDefaultDisplay;
    private int mScreenWidth;
    private int mScreenHeight;
    private boolean isPortrait = true;
    /**
     * Set in onPause when a player exists and the course is not finished. onResume clears it and
     * restarts video, timers and music.
     */
    private boolean mbPause = false;
    private List<VideoInfo> mVideoInfolist;
    /**
     * True from startBreakScreen until the break activity returns result 100. While it is true,
     * onCompletion still updates the action but does not start the next clip.
     */
    private boolean mbBreaking = false;

    private int mCourseId;

    private SimpleDraweeView mMusicBtnSimple;
    private SimpleDraweeView mMusicBtnSimpleFull;
    private ProgressBar mHeadProgressBar;
    private LinearLayout mActionInfoLayoutHead;
    private LinearLayout mActionInfoLayoutHead1;
    /**
     * One-based id of the action being counted down, compared with each clip's getActionId() in
     * setActionCursor. getCurrentTotal treats list position i as action id i + 1.
     */
    private int mCurrentActionId = 1;
    private boolean mIsPause = false; // 用于节目正常进行过程中的暂停或继续
    private int mActionTotal;
    private int perActionLeftTime;
    private TextView mActionCountText;
    private CourseDetail mCourseDetail;
    private TextView mCourseTitle;
    private TextView mAllTimeCostText; //用于显示消耗的总时间
    private DownloadManager2 mCourseController;
    private ImageView mVideoBackgroundAlphaImg;
    /**
     * Index into mVideoInfolist of the clip being played. Several clips may share one action,
     * which is why the action id is tracked separately.
     */
    private int videoCursor = 0;
    /**
     * Action id of the clip at videoCursor, written by setActionCursor and read by
     * getCurrentAction and showPauseLayout.
     */
    private int mActionCursor = 1;
    private boolean mbFullScreen = false;
    /**
     * Elapsed seconds counted by CountSecondTimer. It is shown in mAllTimeCostText, passed to the
     * finish dialog and the next-course pause screen, and reset by reStart.
     */
    private int allSeconds = 0;
    private int mSurfaceViewPosition = 0;
    /**
     * Playback position in ms saved by onPause or surfaceDestroyed. surfaceCreated seeks to it
     * after preparing and then clears it.
     */
    private int mSurfaceViewSeek = 0;
    /**
     * Sum of costTime over the course's actions, in ms, recomputed by showActionInfo. It is the
     * base of the head progress percentage and of the duration sent by uploadSectionRecord.
     */
    private long mAllDuration;

    private boolean skipBreak = false;//跳过休息


    /**
     * Passes true for isLightColorNavBar whatever value the caller gives.
     */
    @Override
    protected void adaptImmersion(View rootView, boolean isLightColorNavBar) {
        super.adaptImmersion(rootView, true);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, true, true);
        setRootViewColor(Color.WHITE);
    }

    /**
     * Number of courses in the day plan, 0 when there is no plan.
     */
    private int getPlanCourseCount(UserPlan.PlanDay dayPlan) {
        return dayPlan == null ? 0 : dayPlan.courses.size();
    }

    /**
     * Without a plan every index maps to mCourseId, so single-course mode can reuse the plan
     * helpers. With a plan, index must be below the course count or get throws.
     */
    private int getPlanCourseId(UserPlan.PlanDay day, int index) {
        return day == null ? mCourseId : day.courses.get(index).courseId;
    }

    /**
     * Without a plan it returns getCourseDurationSec of the given detail. With a plan it ignores
     * that detail, loads each course's detail from cache, adds getCourseDurationSec of each (a
     * course missing from the cache adds 0) and divides the sum by 1000 with integer division.
     */
    private int getPlanTotalSeconds(UserPlan.PlanDay dayPlan, CourseDetail courseDetail) {
        if (dayPlan == null) return getCourseDurationSec(courseDetail);

        List<UserPlan.PlanCourse> course_infos = dayPlan.courses;
        int totalNum = 0;
        for (UserPlan.PlanCourse planCourse : course_infos) {
            if (planCourse == null) continue;
            CourseDetail courseDetail2 = CourseDetail.loadFromCache(planCourse.courseId);
            totalNum = totalNum + getCourseDurationSec(courseDetail2);
        }
        Log.d("peng", "totalNum" + totalNum + "course_infos" + course_infos.size());
        return totalNum / 1000;
    }

    /**
     * Linear search by action id, not by list position; returns null when no action has that id.
     * mCourseActions must have been loaded by initData.
     */
    public CourseAction findActionById(int index) {
        CourseAction action = null;
        for (CourseAction courseAction : mCourseActions) {
            if (index == courseAction.getActionId()) {
                action = courseAction;
                break;
            }
        }
        return action;
    }

    /**
     * Adds the caloric field of every non-null CourseInfo and divides by 1000 with integer
     * division, so 90000 + 30000 gives 120. A null detail gives 0.
     */
    private int getCourseDurationSec(CourseDetail CourseDetail) {
        if (CourseDetail == null) return 0;
        int duration = 0;
        for (CourseInfo info : CourseDetail.courses) {
            if (info == null) continue;
            duration += info.caloric;
        }
        return duration / 1000;
    }

    /**
     * True only when a plan exists and index is below its course count; with no plan the count is
     * 0, so the result is false. advance uses it to decide whether another course follows.
     */
    private boolean hasPlanCourseAt(UserPlan.PlanDay dayPlan, int index) {
        int num = getPlanCourseCount(dayPlan);
        if (num == 0) return false;

        if (index < num) return true;
        return false;
    }

    /**
     * Reads the launch extras. A day plan in plan_info_all overrides courseId and courseDetail:
     * its first course is chosen and its detail loaded from cache, and initData dereferences that
     * detail, so the course must already be cached.
     */
    private void initIntentData() {
        Intent launchIntent = getIntent();

        Intent intent = getIntent();
        mUserPlan = (UserPlan.PlanDay) intent.getSerializableExtra("plan_info_all");
        mCourseId = intent.getIntExtra("courseId", 0);
        mCourseDetail = (CourseDetail) intent.getSerializableExtra("courseDetail");
        mDayIndex = intent.getIntExtra("dayIndex", 0);


        // come_from defaults to 256. Only other values normalise plan_time below.
        mComeFrom = launchIntent.getIntExtra("come_from", 256);
        mbFromDownLoad = launchIntent.getBooleanExtra("isfrom_download", false);

        mPlanTime = launchIntent.getLongExtra("plan_time", 0);
        // With come_from 256, plan_time is kept as given. Otherwise a nonzero value is replaced by
        // DateUtil.getDayStart of it divided by 1000, and 0 stays 0. Any negative result is then
        // clamped to 0.
        if ((mComeFrom) == 256) {
            Log.d("peng", "time=" + mPlanTime);
        } else {
            long dayStart = mPlanTime;
            if (dayStart != 0) {
                dayStart = DateUtil.getDayStart(dayStart) / 1000;
            }
            mPlanTime = dayStart;
        }
        if (mPlanTime < 0) {
            mPlanTime = 0;
        }
        // nDay restarts at 0 so advance and reStart walk the plan from its first course.
        if (mUserPlan != null) {
            nDay = 0;
            mCourseId = getPlanCourseId(mUserPlan, 0);
            mCourseDetail = CourseDetail.loadFromCache(mCourseId);
        }
    }

    /**
     * Order matters. Intent data is read before the layout. findViews must run before
     * initPlaybackState because initData and the music setup write into the views. initSurface
     * inside findViews lets surfaceCreated start the first clip once the surface exists. Portrait
     * is requested and recorded in currentOrientation so setLayoutVisable and onResume start from
     * the portrait layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().register(this);
        initIntentData();
        int layoutId = R.layout.activity_sport_video_player;
        setContentView(layoutId);
        //默认设置方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        currentOrientation = Configuration.ORIENTATION_PORTRAIT;
        findViews();
        initPlaybackState();
    }

    /**
     * surfaceDestroyed clears surfaceCreated when the activity goes to the background. Registering
     * the callback again lets surfaceCreated re-prepare the clip and seek to the saved position.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!surfaceCreated) {
            initSurface();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Nothing resumes once the course has finished. Otherwise any countdown dialog is resumed, and
     * after a lifecycle pause (mbPause) the video, both timers and, if loaded and enabled, the
     * music restart, with all play buttons shown as playing. The surface is then rescaled for
     * currentOrientation.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mbFinish) return;
        // 切回Activity 时尝试重新显示Dialog
        if (mStartCountdownDialog != null) {
            mStartCountdownDialog.resume();
        }
        Log.d("peng", "mbPause" + mbPause);
        if (mbPause) {
            mbPause = false;
            mIsPause = true;
            resumeVideo();
            if (mVideoPlayCountSec != null) {
                mVideoPlayCountSec.resume();
            }
            if (mCountSecond != null) {
                mCountSecond.start();
            }
            mIsPause = false;

            mPlayOrPauseBtn.setSelected(false);
            mPlayPauseBtnFull.setSelected(false);
            mVideoControlPlayOrPauseBtn.setSelected(false);
            if (mMusicLoaded && mIsMusicConfig) {
                resumeBackgroundMusic();
            }
        }
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            setVideoViewScale(false);
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            setVideoViewScale(true);
        }
    }

    /**
     * Pauses everything even after the course has finished. The position is saved and mbPause set
     * so onResume restarts. At position 0 nothing has played yet, so the audios are stopped as
     * well.
     */
    @Override
    protected void onPause() {
        super.onPause();
        onPauseVideo();
        if (mStartCountdownDialog != null) {
            mStartCountdownDialog.pause();
        }
        if (mbFinish) return;
        if (mVideoPlayer != null) {
            mSurfaceViewSeek = mVideoPlayer.getCurrentPosition();
            mbPause = true;
            if (mSurfaceViewSeek == 0) {
                if (mCourseController != null) {
                    mCourseController.stopAudios();
                }
                if (mVideoPlayCountSec != null && mVideoPlayCountSec.isStarted()) {
                    mVideoPlayCountSec.pause();
                }
                if (mCountSecond != null) {
                    mCountSecond.stop();
                }
            }
        }
    }

    /**
     * releaseAllTimer stops and releases both players and the timers. Unregistering balances the
     * register call in onCreate, so no further CourseEvent reaches this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppConfig.getInstance().loggedIn = true;
        releaseAllTimer();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Last orientation from onCreate or onConfigurationChanged. setLayoutVisable and onResume
     * choose the portrait or landscape layout from it.
     */
    private int currentOrientation;

    /**
     * On a configuration change the overlay controls are hidden with INVISIBLE and the surface is
     * resized for the new orientation. Any exception is swallowed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            currentOrientation = newConfig.orientation;
            setLayoutVisable(currentOrientation, View.INVISIBLE);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isPortrait = false;
                setVideoViewScale(false);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
                setVideoViewScale(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up every view and routes all clickable ones to onClick. The RecyclerView gets its
     * layout manager before the adapter is attached. The screen size is read once here and is
     * later used by setVideoViewScale for the landscape buffer.
     */
    private void findViews() {
        mActionBarLayout = (FrameLayout) findViewById(R.id.layout_action_bar);

        mFullScreenInvisibleLayout = (RelativeLayout) findViewById(R.id.layout_full_screen_invisible);
        mPauseLayout = (RelativeLayout) findViewById(R.id.layout_progress);
        mResetView = (FrameLayout) findViewById(R.id.tv_back);
        mTitleText = (TextView) findViewById(R.id.tv_course_title);
        mPlayOrPauseBtn = (TextView) findViewById(R.id.btn_play_pause);

        // 视频播放
        mVideoPlayerSurface = (SurfaceView) findViewById(R.id.surface_video_play);
        mOtherActionBtn = (TextView) findViewById(R.id.btn_previous_action);
        mNextActionBtn = (TextView) findViewById(R.id.btn_next_action);
        mVideoControlPlayOrPauseBtn = (TextView) findViewById(R.id.btn_video_play);
        mScreenChangeBtn = (TextView) findViewById(R.id.btn_screen_size_change);
        mScreenChangeBtnFull = (TextView) findViewById(R.id.btn_screen_size_change_full);
        mMusicBtnSimple = (SimpleDraweeView) findViewById(R.id.btn_music_config);
        mMusicBtnSimpleFull = (SimpleDraweeView) findViewById(R.id.btn_music_config_full);
        mActionNameText = (TextView) findViewById(R.id.tv_action_name);
        mActionNameTextFull = (TextView) findViewById(R.id.tv_action_name_full);
        mActionNumText = (TextView) findViewById(R.id.action_num);
        mActionNumTextFull = (TextView) findViewById(R.id.action_num_full);
        mActionDesListView = (RecyclerView) findViewById(R.id.rv_action_key);
        mActionDesListView.setLayoutManager(new LinearLayoutManager(this));

        mProgressText = (TextView) findViewById(R.id.tv_video_progress);
        mAllTimeText = (TextView) findViewById(R.id.tv_all_time);
        mCircleProgressBar = (FitnessVideoCircleProgressBar) findViewById(R.id.cir_progress);
        mControlLayout = (LinearLayout) findViewById(R.id.layout_control_full);
        mPauseLayoutFull = (RelativeLayout) findViewById(R.id.layout_progress_full);
        mFullScreenProgress = (FitnessVideoCircleProgressBar) findViewById(R.id.cir_full_screen);
        mFullScreenProgressText = (TextView) findViewById(R.id.tv_video_progress_full_screen);
        mPlayPauseBtnFull = (TextView) findViewById(R.id.btn_play_pause_full_screen);

        mVideoSuraceControl = (FrameLayout) findViewById(R.id.surface_video_full_control);

        mOtherActionBtnFull = (TextView) findViewById(R.id.btn_previous_action_full);
        mNextActionBtnFull = (TextView) findViewById(R.id.btn_next_action_full);
        mVideoBackgroundImage = (SimpleDraweeView) findViewById(R.id.layout_video_background);
        mSoundImg = (ImageView) findViewById(R.id.circle_point_img);
        mVideoBackgroundAlphaImg = (ImageView) findViewById(R.id.circle_point_img_full_screen);
        mActionCountText = (TextView) findViewById(R.id.action_count);
        mCourseTitle = (TextView) findViewById(R.id.course_title);
        mAllTimeCostText = (TextView) findViewById(R.id.tv_all_time_cost);


        mCheckDetailText = (TextView) findViewById(R.id.fitness_video_player_check_detail);
        mHeadProgressBar = (ProgressBar) findViewById(R.id.head_progresseBar);
        mActionInfoLayoutHead = (LinearLayout) findViewById(R.id.head_action_info);
        mActionInfoLayoutHead1 = (LinearLayout) findViewById(R.id.head_action_info_full);

        // Needs mVideoPlayerSurface, which is found above.
        initSurface();

        mDefaultDisplay = getWindowManager().getDefaultDisplay();
        mScreenWidth = mDefaultDisplay.getWidth();
        mScreenHeight = mDefaultDisplay.getHeight();

        mActionListAdapter = new ActionDesAdapter(this, true);
        mActionDesListView.setAdapter(mActionListAdapter);

        mResetView.setOnClickListener(this);
        mVideoPlayerSurface.setOnClickListener(this);
        mPlayOrPauseBtn.setOnClickListener(this);
        mPlayPauseBtnFull.setOnClickListener(this);
        mOtherActionBtn.setOnClickListener(this);
        mOtherActionBtnFull.setOnClickListener(this);
        mNextActionBtn.setOnClickListener(this);
        mNextActionBtnFull.setOnClickListener(this);
        mScreenChangeBtn.setOnClickListener(this);
        mScreenChangeBtnFull.setOnClickListener(this);
        mMusicBtnSimple.setOnClickListener(this);
        mMusicBtnSimpleFull.setOnClickListener(this);
        mVideoControlPlayOrPauseBtn.setOnClickListener(this);
        mCheckDetailText.setOnClickListener(this);
        mCircleProgressBar.setOnClickListener(this);
        mFullScreenProgress.setOnClickListener(this);
    }

    /**
     * Registers this activity for surface events and sets the portrait buffer size of 320 by 220,
     * the same size that setVideoViewScale(true) applies.
     */
    private void initSurface() {
        mVideoSurfaceHolder = mVideoPlayerSurface.getHolder();
        mVideoSurfaceHolder.addCallback(this);
        mVideoSurfaceHolder.setFixedSize(320, 220);
    }

    /**
     * Shared by onCreate and reStart. It reads the music preference (default on), mirrors it in
     * the selected state of both music buttons, loads the course, and then starts the countdown
     * flow and background music unless initData finished the activity.
     */
    private void initPlaybackState() {

        mIsMusicConfig = DataSyncManager.getPrefs("audio_config").getBoolean("music_config", true);

        GenericDraweeHierarchy hierarchy = mMusicBtnSimple.getHierarchy();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        hierarchy.setPlaceholderImage(R.drawable.selector_fitness_music);
        GenericDraweeHierarchy hierarchy1 = mMusicBtnSimpleFull.getHierarchy();
        hierarchy1.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        hierarchy1.setPlaceholderImage(R.drawable.selector_fitness_music);
        if (mIsMusicConfig) {
            mMusicBtnSimple.setSelected(true);
            mMusicBtnSimpleFull.setSelected(true);
        } else {
            mMusicBtnSimple.setSelected(false);
            mMusicBtnSimpleFull.setSelected(false);
        }
        initData();
        // initData calls finish() when the course has no actions, and playback must not start in
        // that case.
        if (isFinishing()) return;
        startPlayVideo();
        startBgmusic();
    }

    /**
     * Music preference from the audio_config prefs. toggleMusicConfig flips it and persists it.
     */
    private boolean mIsMusicConfig;

    /**
     * Gets the DownloadManager2 instance for mCourseId, which plays and stops the course audios.
     * It then loads the actions and the playlist and shows action 1. The background image is the
     * first action's large picture, and a bad URL only logs.
     */
    private void initData() {
        mCourseController = DownloadManager2.getInstance(mCourseId);

        mCourseActions = mCourseDetail.getActions();
        if (mCourseActions == null || mCourseActions.isEmpty()) { // exception case
            finish();
            return;
        }
        mVideoInfolist = mCourseDetail.getPlayList();
        showActionInfo(1);
        try {
            mVideoBackgroundImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            mVideoBackgroundImage.setImageURI(Uri.parse(mCourseDetail.getActions().get(0).getPicUrlBig()));
        } catch (Throwable th) {
            Log.e("CourseVideoPlayer", th.getMessage());
        }
    }

    /**
     * The 200 ms MSG_START_PLAYBACK (or the dialog) is queued first, and both timers are created
     * right after, before that message can run. CountSecondTimer ticks every second. The countdown
     * is loaded for action 1 through initCountTimer, which resumes it only when
     * mbActionStartPending is set.
     */
    private void startPlayVideo() {
        showStartCountdown();
        this.mCountSecond = new CountSecondTimer(1000, true);
        this.mVideoPlayCountSec = new VideoPlayCountTimer();
        initCountTimer(1);
    }

    /**
     * Actions of the current course, filled by initData and read by findActionById, getAllDuration
     * and getCurrentTotal.
     */
    List<CourseAction> mCourseActions;

    /**
     * string_1378 must contain a space. The first token formats the action count and the second
     * formats mAllDuration, in milliseconds, as whole minutes. The title falls back to the action
     * name when the first CourseInfo has no title. An action without hints still shows one blank
     * row.
     */
    private void showActionInfo(int actionID) {

        // With an empty playlist nothing is updated, not even mAllDuration.
        if (mVideoInfolist == null || mVideoInfolist.size() == 0) {
            return;
        }
        mAllDuration = getAllDuration();
        Log.d("peng", "totalDetailCourseDuration" + mAllDuration);
        String string1378 = getString(R.string.string_1378);
        String[] split = string1378.split(" ");
        // Example: an mAllDuration of 754000 ms gives 754000 / 60000 = 12 whole minutes.
        mAllTimeText.setText(String.format(split[1], String.valueOf(mAllDuration / 60000)));
        int total = mCourseActions.size();
        CourseAction actionBean = findActionById(actionID);

        List<CourseAction.DescInfo> action_hints = null;
        if (actionBean != null) {
            String action_name = actionBean.description;
            // mActionTotal drives updateNextButtonVisible, so it must be set before the button
            // update below.
            mActionTotal = total;
            mActionNumText.setText(Html.fromHtml(getString(R.string.course_action_num_with_color,
                    actionBean.getActionId(), total)));
            mActionCountText.setText(String.format(split[0], String.valueOf(total)));
            mActionName = action_name;
            mActionNameText.setText(action_name);
            mActionNumTextFull.setText(Html.fromHtml(getString(R.string.course_action_num_with_color,
                    actionBean.getActionId(), total)));
            mActionNameTextFull.setText(action_name);
            updatePreButtonVisible();
            updateNextButtonVisible();
            CourseInfo courseinfo = null;
            if (mCourseDetail != null && mCourseDetail.courses != null && mCourseDetail.courses.size() > 0) {
                courseinfo = mCourseDetail.courses.get(0);
            }
            if (courseinfo != null && !TextUtils.isEmpty(courseinfo.title) ) {
                mCourseTitle.setText(courseinfo.title);
            } else {
                mCourseTitle.setText(action_name);
            }
            action_hints = actionBean.getDescInfos();
        }

        if (action_hints != null) {
            mActionListAdapter.setItems(action_hints);
        } else {
            List<CourseAction.DescInfo> action_hints2 = new ArrayList<>();
            CourseAction.DescInfo descInfo = new CourseAction.DescInfo();
            descInfo.title = "";
            action_hints2.add(descInfo);
            mActionListAdapter.setItems(action_hints2);
        }
    }

    /**
     * Opens the pause screen for the current action with request code 110. It loads the detail of
     * the course at nDay from cache (mCourseId without a plan) and passes its action count, the
     * costTime total in ms and a zero-based action_index. It opens nothing when that course is not
     * cached or when mActionCursor matches no action.
     */
    private void showPauseLayout() {
        CourseDetail f1 = CourseDetail.loadFromCache(getPlanCourseId(mUserPlan, nDay));
        if (f1 == null) return;

        CourseAction action_bean = getCurrentAction();
        if (action_bean == null) return;


        Intent intent = new Intent(this, ActivityCoursePause.class);
        intent.putExtra("orientation", currentOrientation);
        intent.putExtra("break_action_title99999", action_bean.title);

        intent.putExtra("break_action_img_num", f1.getActions().size());
        intent.putExtra("break_action_img_time", getActionsDuration(f1));

        intent.putExtra("from", true);
        intent.putExtra("course_detail", f1);
        intent.putExtra("pause_action_img_url", action_bean.picUrl);
        intent.putExtra("course_id", action_bean.courseId);
        intent.putExtra("action_index", mCurrentActionId - 1);
        startActivityForResult(intent, 110);

    }

    /**
     * Called from advance after nDay has moved, so it describes the next plan course, and it opens
     * only in plan mode with nDay in range. The screen gets that course's first title (or an empty
     * one), its action count and costTime total, the plan total from getPlanTotalSeconds,
     * allSeconds and mLeft. from=false makes onActivityResult choose reStart when the result is 2.
     */
    private void showNextPauseLayout() {
        if (mUserPlan == null) return;
        if (nDay >= mUserPlan.courses.size()) return;

        CourseDetail f1 = CourseDetail.loadFromCache(getPlanCourseId(mUserPlan, nDay));
        if (f1 == null) return;

        String carolyAll = String.valueOf(getPlanTotalSeconds(mUserPlan, f1));

        Intent intent = new Intent(this, ActivityCoursePause.class);
        intent.putExtra("orientation", currentOrientation);
        String trim = f1.courses.isEmpty() ? "" : f1.courses.get(0).title;
        intent.putExtra("break_action_title99999", trim);

        intent.putExtra("break_action_img_num", f1.getActions().size());
        long nextTotalTime = getActionsDuration(f1);
        Log.d("peng", "nextTotalTime" + nextTotalTime);
        intent.putExtra("break_action_img_time", nextTotalTime);
        intent.putExtra("from", false);
        if (mUserPlan != null) {
            intent.putExtra("caroly_all", carolyAll);
            intent.putExtra("caroly_all_cost_time", allSeconds);
            intent.putExtra("caroly_all_has_course", mLeft);
        }
        startActivityForResult(intent, 110);
    }

    /**
     * When mbShowCountdown is false, which is its initial value, no countdown dialog appears.
     * onFinishCountDialog runs through MSG_START_PLAYBACK after 200 ms. When it is true, back on the
     * dialog releases everything and closes the activity, and finishing the dialog starts
     * playback.
     */
    private void showStartCountdown() {
        if (mbShowCountdown) {
            mStartCountdownDialog = StartCourseDialog.getInstance(this);
            mStartCountdownDialog.setOnBackPressedListener(new StartCourseDialog.OnBackPressedListener() {
                @Override
                public void onBack() {
                    try {
                        if (mStartCountdownDialog != null) {
                            mStartCountdownDialog.dismiss();
                            mStartCountdownDialog = null;
                        }
                        releaseAllTimer();
                        finish();
                    } catch (Exception e) {
                        Log.e("CourseVideoPlayer", e.getMessage());
                    }
                }
            });
            mStartCountdownDialog.setOnFinishListener(new StartCourseDialog.OnFinishListener() {
                @Override
                public void onFinish() {
                    if (mStartCountdownDialog != null) {
                        mStartCountdownDialog.dismiss();
                        mStartCountdownDialog = null;
                    }
                    onFinishCountDialog();
                }
            });
            playBeginAudios();
            mStartCountdownDialog.show();
            mStartCountdownDialog.setRemainingSeconds(mCourseDetail.getCountdownSeconds());

        } else {
            mHandler.sendEmptyMessageDelayed(MSG_START_PLAYBACK, 200);
        }
    }


    /**
     * A CourseEvent named finishVideoPlay closes this activity; other names are ignored. Events
     * are delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CourseEvent event) {
        Log.d("peng", " onEvent eventName=" + event.getEventName());
        if (event != null && "finishVideoPlay".equals(event.getEventName())) {
            finish();
        }
    }

    /**
     * Starts timed playback. With an empty playlist it logs and stops. If a player exists but is
     * not playing, the video and background music start; otherwise only the timers and the UI
     * change. Both paths start the elapsed timer, resume the countdown, show the playing state,
     * hide the controls and record actionStartTime in epoch seconds for uploadSectionRecord.
     */
    private void onFinishCountDialog() {
        if (mVideoInfolist == null || mVideoInfolist.isEmpty()) {
            LogHelper.error("video", " prepare play list is empty");
            return;
        }
        try {
            Log.e("peng", "onFinishCountDialog  videoPlayer" + mVideoPlayer);
            mVideoBackgroundImage.setVisibility(View.GONE);
            if (mVideoPlayer != null && !mVideoPlayer.isPlaying()) {
                Log.e("peng", "onFinishCountDialog  videoPlayer  isPlaying");
                resumeVideo();
                mCountSecond.start();
                mVideoPlayCountSec.resume();
                mIsPause = false;
                mPlayOrPauseBtn.setSelected(false);
                mPlayPauseBtnFull.setSelected(false);
                mVideoControlPlayOrPauseBtn.setSelected(false);
                setLayoutVisable(currentOrientation, View.GONE);
                actionStartTime = System.currentTimeMillis() / 1000;

                resumeBackgroundMusic();
            } else {
                mCountSecond.start();
                mVideoPlayCountSec.resume();
                mIsPause = false;
                mPlayOrPauseBtn.setSelected(false);
                mPlayPauseBtnFull.setSelected(false);
                mVideoControlPlayOrPauseBtn.setSelected(false);
                setLayoutVisable(currentOrientation, View.GONE);
                actionStartTime = System.currentTimeMillis() / 1000;
            }

            // mLeft is still true after advance found a following plan course. In that case
            // nextActionByManual(true) runs, which moves videoCursor with findPrevIndex.
            if (mLeft) {
                nextActionByManual(true);
            }
        } catch (Throwable th) {
            Log.e("CourseVideoPlayer", th.getMessage());
        }
    }

    /**
     * skipBreak is a one-shot flag. Consuming it here means a manual skip never opens a break, and
     * the next automatic change will. A breakTime below 1 means the action has no break.
     * mbBreaking keeps onCompletion from playing on while the break activity is shown.
     */
    private void startBreakScreen(int index) {
        if (skipBreak) {
            skipBreak = false;
            return;
        }
        int breakTime;
        String healthTips, breakActionTitle, breakActionImgUrl;

        // The break time, tips, title and image come from the action that setActionCursor has just
        // switched to.
        CourseAction actionBean = findActionById(index);
        breakTime = actionBean.getBreakTime();
        healthTips = actionBean.getHealthAdvice();
        breakActionTitle = actionBean.description;
        breakActionImgUrl = actionBean.getPicUrlBig();
        if (breakTime < 1) { // 没有休息时间
            return;
        }
        // 进入休息界面
        mbBreaking = true;
        // Skipped when the user paused (mbPauseByUser) or the course is finished.
        if (!mbPauseByUser && !mbFinish) {
            try {
                // Pauses video, countdown and elapsed timer, then sets music to match mIsPause.
                // setMusicPaused(true) pauses the music and false resumes it.
                playPlayOrPause(true);
                if (mIsPause) {
                    setMusicPaused(false);
                } else {
                    setMusicPaused(true);
                }
            } catch (Throwable th) {
                Log.e("CourseVideoPlayer", th.getMessage());
            }
        }

        // Request 109: onActivityResult ends the break on result code 100 and plays the clip at
        // videoCursor.
        Intent intent = new Intent(this, ActivityCourseBreak.class);
        intent.putExtra("orientation", currentOrientation);

        intent.putExtra("break_time", breakTime);
        intent.putExtra("break_tips", healthTips);
        intent.putExtra("break_action_title", breakActionTitle);
        intent.putExtra("break_action_img_url", breakActionImgUrl);
        intent.putExtra("course_id", actionBean.courseId);
        Log.d("peng", "vidocuror==" + videoCursor + "actionBean.action_id==" + actionBean.actionId);
        intent.putExtra("action_index", actionBean.actionId);

        startActivityForResult(intent, 109);
    }

    /**
     * Handles the results of the break screen (109), the pause screens (110) and the detail screen
     * (111). Other result codes leave playback as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 109:
                // The break paused playback through playPlayOrPause, so calling it again resumes
                // the video and timers. playCurrentVideo then loads the clip that onCompletion
                // skipped while mbBreaking was set, and the returned orientation sets the surface
                // scale.
                if (resultCode == 100) {
                    mbBreaking = false;
                    playPlayOrPause(true);
                    setMusicPaused(false);
                    playCurrentVideo();
                    if (data != null) {
                        boolean isPortrait = data.getBooleanExtra("isPortrait", true);
                        setVideoViewScale(isPortrait);
                    }
                }

                break;
            case 110:
                // result defaults to 2. A result of 2 resumes when it comes from the action pause
                // screen (from=true) and loads the next plan course when it comes from
                // showNextPauseLayout (from=false). Any other result posts the plan event and
                // closes.
                if (resultCode == 110 && data != null) {
                    int result = data.getIntExtra("result", 2);
                    boolean fromPause = data.getBooleanExtra("from", true);
                    Log.d("peng", "fromPause" + fromPause);
                    if (result == 2) {
                        if (fromPause) {
                            onPauseClick();
                        } else {
                            reStart();
                        }
                    } else {
                        finishWithCoinResult();
                    }
                }
                break;
            case 111:
                // Result 99 from the detail screen resumes through onPauseClick, which toggles the
                // paused state.
                if (resultCode == 99) {
                    onPauseClick();
                }
                break;
            default:
                break;
        }


    }

    /**
     * Needs mCourseController from initData; releaseTimer sets it to null.
     */
    private void playBeginAudios() {
        mCourseController.playAudios(mCourseDetail.getBeginAudios());
    }

    /**
     * Loads the countdown for action id i from the real clip lengths. The integer division happens
     * before Math.round, so 12500 ms gives 12 s. When no action has id i, mRealCountDown keeps its
     * previous value. The timer restarts at that many seconds and runs at once only when
     * mbActionStartPending is set.
     */
    private void initCountTimer(int i) {
        CourseAction actionBean = null;
        actionBean = findActionById(i);
        if (actionBean != null) {
            long perActionTime = getActionMediaDuration(actionBean);//毫秒
            perActionLeftTime = Math.round(perActionTime / 1000L);//秒
            mRealCountDown = perActionLeftTime;
            Log.e("peng", "perActionLeftTime" + perActionLeftTime + "costtime:" + getActionDurationMs(actionBean));
        }
        if (mVideoPlayCountSec != null) {
            mVideoPlayCountSec.restart(mRealCountDown);
            if (mbActionStartPending) {
                mVideoPlayCountSec.resume();
            }
        }
    }

    /**
     * @param isVideoProgress true 直接取当前进度，false 只在进度增加时更新
     * @return
     */
    private int getProgress(boolean isVideoProgress) {
        // An mAllDuration of 0 (no actions, or showActionInfo has not run) gives 0 and leaves
        // progressIndex unchanged.
        if (mAllDuration > 0) {
            long acLong = getCurrentTotal();
            // Example: 60000 ms done of 120000 ms gives 50. With false the value never goes down.
            // With true it follows the current value, which the previous button and advance use.
            int progress = (int) (acLong * 100 / mAllDuration);

            if (isVideoProgress) {
                progressIndex = progress;
            } else {
                if (progress > progressIndex) {
                    progressIndex = progress;
                }
            }
            return (int) progressIndex;
        }
        return 0;
    }

    /**
     * Last head-bar percentage returned by getProgress; reStart resets it to 0.
     */
    private long progressIndex = 0;
    /**
     * Sum of costTime over a detail's actions, in ms, sent to the pause screens.
     */
    private long getActionsDuration(CourseDetail courseDetail) {
        long current = 0;
        for (CourseAction action : courseDetail.getActions()) {
            current += getActionDurationMs(action);
        }
        return current;
    }

    /**
     * costTime is in seconds. Multiplying by 1000L does the arithmetic in long, so large values do
     * not overflow int.
     */
    private long getActionDurationMs(CourseAction action) {
        return action.costTime * 1000L;
    }

    /**
     * Same sum as getActionsDuration, but over mCourseActions.
     */
    private long getAllDuration() {
        long currentTotal = 0;
        for (CourseAction actionBean : mCourseActions) {
            currentTotal += getActionDurationMs(actionBean);
        }
        return currentTotal;
    }


    /**
     * Milliseconds of the course done so far, measured by costTime. Every action before the
     * current one counts in full, and the current one counts costTime minus actionPlayed, the
     * seconds the countdown last reported as remaining. Example: costTimes 30, 40 and 50, current
     * id 2 and 10 s remaining give 30000 + 30000 = 60000. An id above the action count gives 0.
     */
    private long getCurrentTotal() {

        Log.d("peng", "videoCursor" + videoCursor + "currentActionId" + mCurrentActionId);
        long longCutActionRealT = 0;
        if (mCurrentActionId <= mCourseActions.size()) {
            for (int i = 0; i < mCurrentActionId; i++) {
                if (mCourseActions.size() == mCurrentActionId && (i + 1) == mCurrentActionId) {
                    longCutActionRealT = longCutActionRealT + (mCourseActions.get(i).costTime - actionPlayed) * 1000L;
                } else if ((i + 1) == mCurrentActionId) {
                    longCutActionRealT = longCutActionRealT + (mCourseActions.get(i).costTime - actionPlayed) * 1000L;
                } else {
                    longCutActionRealT = longCutActionRealT + getActionDurationMs(mCourseActions.get(i));
                }
            }
        }

        Log.d("peng", "totalLong" + longCutActionRealT);
        return longCutActionRealT;
    }

    /**
     * Returns the action's real length in milliseconds from the cached clips, not from costTime.
     * First, each hint clip's duration metadata is stored under its video id. A clip that cannot
     * be opened is skipped. Then the stored durations of cues with a positive getVideoId() are
     * summed, looked up by that value. A cue with no stored duration unboxes null and throws. The
     * outer catch then returns the total added so far.
     */
    private long getActionMediaDuration(CourseAction actionBean) {
        List<VideoInfo> hintlist = actionBean.getActionHints();
        Map<Integer, Long> hasMap = new HashMap<>();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            for (int i = 0; i < hintlist.size(); i++) {
                int state_id = hintlist.get(i).getVideoId();
                String videoPath = DownloadManager2.buildVideoPath(mCourseId, hintlist.get(i).getCachePath());
                try {
                    mmr.setDataSource(videoPath);
                } catch (Throwable th) {
                    th.printStackTrace();
                    continue;
                }
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // When the duration is missing, Long.valueOf throws and the outer catch ends this
                // loop, so later clips are not measured.
                long mUserPlantime = Long.valueOf(duration);
                hasMap.put(state_id, mUserPlantime);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        List<VideoList.VideoItem> cues = actionBean.getCues();
        long currentTotalTime = 0;
        try {
            for (int i = 0; i < cues.size(); i++) {
                if (cues.get(i).getVideoId() > 0) {
                    long nd = hasMap.get(cues.get(i).getVideoId());
                    currentTotalTime += nd;
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return currentTotalTime;
    }

    /**
     * Used by both navigation buttons. The previous buttons pass true, which moves with
     * findPrevIndex. The next buttons pass false, which uses findNextIndex. skipBreak makes the
     * action change in setActionCursor skip the break screen once. The audios are stopped only
     * when the new clip actually started.
     */
    private void nextActionByManual(boolean previous) {
        skipBreak = true;
        setActionEnd(videoCursor);
        if (previous) {
            videoCursor = DownloadManager2.findPrevIndex(videoCursor, mVideoInfolist);
        } else {
            videoCursor = DownloadManager2.findNextIndex(videoCursor, mVideoInfolist);
        }
        setActionCursor(videoCursor);
        VideoInfo videoInfo = mVideoInfolist.get(videoCursor);
        if (videoInfo != null) {
            String videoPath = DownloadManager2.buildVideoPath(mCourseId, videoInfo.getCachePath());
            // playVideo resets or creates the player and prepares the clip synchronously,
            // returning false on failure.
            boolean playVideoSuccess = this.playVideo(videoPath);
            if (playVideoSuccess) {
                if (mCourseController != null) {
                    mCourseController.stopAudios();
                }
            }
        }
    }

    /**
     * Per-action countdown. It is created in startPlayVideo, restarted in initCountTimer, paused
     * and resumed with the video, and set to null by releaseTimer.
     */
    private VideoPlayCountTimer mVideoPlayCountSec;

    /**
     * Each change of the remaining seconds drives the rings, the number labels and the head bar.
     * At 0 it fills the rings and stops itself.
     */
    class VideoPlayCountTimer extends CountdownTimer {

        @Override
        protected void onRemainingChanged(long remainingSecs) {
            LogHelper.error("CourseVideoPlayer", new Object[]{"remainSec==" + remainingSecs});
            if (remainingSecs <= 0) {
                resetAllUI();
            } else {
                updateAllUiWithRemains(remainingSecs);
            }
            // With one second left, MSG_COMPLETE is queued 800 ms ahead so the action ends on the
            // countdown rather than on the clip. Removing any pending MSG_COMPLETE first keeps a
            // single advance queued. lastSecondPlay makes onCompletion skip to the next action's
            // clips.
            if (remainingSecs == 1) {
                Log.e("peng", "remainSec == 1");
                mHandler.removeMessages(MSG_COMPLETE);
                lastSecondPlay = true;
                mHandler.sendEmptyMessageDelayed(MSG_COMPLETE,800);
            }
        }
    }
    /**
     * Set when the countdown queues MSG_COMPLETE one second before the end, so onCompletion jumps
     * videoCursor past the current action's clips. setActionCursor clears it on an action change.
     */
    private boolean lastSecondPlay;

    /**
     * End-of-countdown state: both rings full, both labels showing 0 and the countdown stopped.
     */
    private void resetAllUI() {
        mCircleProgressBar.setProgressWithAnimation(100, mSoundImg);
        mFullScreenProgress.setProgressWithAnimation(100, mVideoBackgroundAlphaImg);
        mProgressText.setText("0");
        mFullScreenProgressText.setText("0");
        mVideoPlayCountSec.stop();
    }

    /**
     * False until the first tick below mRealCountDown, and only then are the rings and labels
     * updated. setActionCursor clears it for each new action.
     */
    private boolean mbCountDownStart = false;
    /**
     * Countdown length in seconds for the current action, set by initCountTimer.
     */
    private int mRealCountDown = 0;
    /**
     * Latest remaining seconds reported by the countdown, which getCurrentTotal subtracts from
     * costTime.
     */
    private long actionPlayed = 0;

    /**
     * @param remainSec 秒 播放一段视频剩余的秒，倒计时，
     */
    private void updateAllUiWithRemains(long remainSec) {
        actionPlayed = remainSec;
        // The first tick below the full length latches that length into mCountDown and shows the
        // rings.
        if (remainSec < mRealCountDown) {
            mbCountDownStart = true;
            mCountDown = mRealCountDown;
            mPauseLayoutFull.setVisibility(View.VISIBLE);
            mCircleProgressBar.setVisibility(View.VISIBLE);
        }
        if (mbCountDownStart) {
            long i = mCountDown;
            int j = 0;
            if (i != 0) {
                // The percentage counts the current second as done. With mCountDown 30, remainSec
                // 29 gives (30 - 29 + 1) * 100 / 30 = 6, and remainSec 1 gives 100.
                j = (int) ((i - remainSec + 1) * 100 / i);
            }
            if (j >= 0) {
                int i1 = (int) remainSec;
                mCircleProgressBar.setRemainSec(i1);
                mFullScreenProgress.setRemainSec(i1);
                mCircleProgressBar.setProgressWithAnimation(j, mSoundImg);
                mFullScreenProgress.setProgressWithAnimation(j, mVideoBackgroundAlphaImg);
            }
            mProgressText.setText(Long.toString(remainSec));
            mFullScreenProgressText.setText(Long.toString(remainSec));
        }

        // 每三次回调刷新一次顶部进度条
        if (mProgressUpdateCount == 2) {

            int percent = getProgress(false);

            mHeadProgressBar.setProgress(percent);

            // The counter starts at 0, so the first refresh comes on the third call. It is reset
            // to 0 and then incremented in that same call, so later refreshes come on every second
            // call.
            mProgressUpdateCount = 0;
        }
        mProgressUpdateCount++;
    }

    private void setActionEnd(int preIndex) {
    }


    /**
     * Used when the pause screen returns a result other than 2, and by the quit dialog's cancel
     * path in plan mode.
     */
    private void finishWithCoinResult() {
        EventBus.getDefault().post(new CourseEvent("ActivityDayCoursePlanEVENT", mLeft, mCourseId, mCurrentActionId));
        finish();
    }

    /**
     * One handler for every view registered in findViews. The portrait and full-screen twins of a
     * button share a case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                try {
                    onBackPressed();
                } catch (Throwable th) {
                    Log.e("CourseVideoPlayer", th.getMessage());
                }
                break;
            case R.id.btn_music_config_full:
            case R.id.btn_music_config:
                enterMusicConfig();
                break;
            case R.id.btn_play_pause: // 底部播放暂停进度条的暂停按钮
                if (!mIsPause) {
                    showPauseLayout(); //未暂停时点击，进入暂停页
                }
                // When already paused this only resumes. Otherwise the pause screen opens and
                // playback pauses underneath it. toggleMusic then flips the music from its own
                // playing state.
                playPlayOrPause(true);
                toggleMusic();
                break;
            case R.id.fitness_video_player_check_detail:
                // Request 111: result 99 resumes through onPauseClick. action_index is zero-based.
                Intent intent = new Intent(this, ActivityCourseDetailVideoPlayer.class);
                intent.putExtra("course_id", mCourseId);
                intent.putExtra("action_index", mCurrentActionId - 1);
                startActivityForResult(intent,111);
                break;
            case R.id.surface_video_play: // 视频区域
                // The controls count as shown when mScreenChangeBtn is visible, and tapping the
                // video toggles them.
                if (mScreenChangeBtn.getVisibility() == View.VISIBLE) {
                    setLayoutVisable(currentOrientation, View.GONE);
                } else {
                    setLayoutVisable(currentOrientation, View.VISIBLE);
                }
                break;
            case R.id.btn_next_action_full:
            case R.id.btn_next_action:
                // Advances only while the current clip's getActionIndex() is below the action count
                // minus 1.
                if (mVideoInfolist.get(videoCursor).getActionIndex() < mCourseActions.size() - 1) {
                    nextActionByManual(false);
                }
                // false keeps the head bar from moving backwards.
                mHeadProgressBar.setProgress(getProgress(false));
                break;

            case R.id.btn_video_play: // 视频中的暂停或播放键
                playPlayOrPause(true);
                toggleMusic();

                break;
            case R.id.btn_screen_size_change:
            case R.id.btn_screen_size_change_full:  //全屏切换
                // Only the orientation is requested here. onConfigurationChanged then resizes the
                // surface and sets the controls.
                if (mbFullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mbFullScreen = false;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mbFullScreen = true;
                }
                break;
            case R.id.cir_progress:
                // The portrait progress ring works like the bottom play-pause button.
                if (!mIsPause) {
                    showPauseLayout(); //未暂停时点击，进入暂停页
                }
                playPlayOrPause(true);
                toggleMusic();
                break;
            case R.id.btn_previous_action_full:
            case R.id.btn_previous_action:

                // Steps back only when the current clip's getActionIndex() is not 0. Passing true lets
                // the head bar move backwards.
                if (mVideoInfolist.get(videoCursor).getActionIndex() != 0) {
                    nextActionByManual(true);
                }
                mHeadProgressBar.setProgress(getProgress(true));
                break;
            default:
                break;
        }
    }

    private void enterMusicConfig() {
        toggleMusicConfig();
    }

    /**
     * Flips the music preference, updates both buttons, saves it with apply and reports event
     * 10161 with 2 for off and 1 for on. Turning music on only resumes music that startMusic has
     * already prepared, because resumeBackgroundMusic requires mMusicLoaded.
     */
    private void toggleMusicConfig() {
        if (mIsMusicConfig) {
            mMusicBtnSimple.setSelected(false);
            mMusicBtnSimpleFull.setSelected(false);
            mIsMusicConfig = false;
            DataSyncManager.getPrefs("audio_config").edit().putBoolean("music_config", false).apply();
            pauseBackgroundMusic();
            EventReporter.reportEvent(10161, 1, 2, null);
        } else {
            mMusicBtnSimple.setSelected(true);
            mMusicBtnSimpleFull.setSelected(true);
            mIsMusicConfig = true;
            DataSyncManager.getPrefs("audio_config").edit().putBoolean("music_config", true).apply();

            EventReporter.reportEvent(10161, 1, 1, null);
            resumeBackgroundMusic();
        }
    }

    /**
     * Lifecycle pause called from onPause. It stops the music, video, countdown and elapsed timer
     * and shows the controls. It also marks the pause as user-made with its start time, so
     * startBreakScreen does not toggle playback while that mark stays set.
     */
    private void onPauseVideo() {

        pauseBackgroundMusic();
        if (mVideoPlayer != null) {
            mIsPause = true;
            pauseVideoPlay();
        }
        if (mVideoPlayCountSec != null && mVideoPlayCountSec.isStarted()) {
            mVideoPlayCountSec.pause();
        }
        if (mCountSecond != null) {
            mCountSecond.stop();
        }
        mPlayOrPauseBtn.setSelected(true);
        mPlayPauseBtnFull.setSelected(true);
        mVideoControlPlayOrPauseBtn.setSelected(true);
        setLayoutVisable(currentOrientation, View.VISIBLE);
        mbPauseByUser = true;
        mPauseStartTime = System.currentTimeMillis();
    }

    /**
     * Main-looper handler that serialises the start and completion steps. The countdown removes a
     * queued MSG_COMPLETE before it queues its own.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_START_PLAYBACK) {
                onFinishCountDialog();
            } else if (msg.what == MSG_COMPLETE) {
                Log.d("peng", "MSG_COMPLETE2");
                onCompletion();
            }
        }
    };


    private boolean mbShowCountdown = false;

    // 控制栏显示后自动隐藏
    private RepeatTimer mAutoHideTimer = new RepeatTimer(2000L, false) {
        // Fires once, 2000 ms after setLayoutVisable starts it, and hides the controls for the
        // current orientation.
        @Override
        protected void onTick() {
            setLayoutVisable(currentOrientation, View.GONE);
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
        }
    };

    /**
     * Both the end of a clip and the countdown's last second go through MSG_COMPLETE, so
     * onCompletion runs from the main handler.
     */
    private MediaPlayer.OnCompletionListener videoCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.e("peng", "onCompletion  MediaPlayer " + mp);
            mHandler.sendEmptyMessage(MSG_COMPLETE);
        }
    };

    /**
     * Reloads the clip at videoCursor synchronously and starts it. When music is enabled it
     * restarts the music from 0 through startMusic, which resets the music player. Returning true
     * marks the error as handled, so MediaPlayer does not call the completion listener. Failures
     * in here are only printed.
     */
    private MediaPlayer.OnErrorListener onVideoErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e("peng", "onVideoErrorListener extra" + extra);
            String path = mVideoInfolist.size() != 0 ? DownloadManager2.buildVideoPath(mCourseId, mVideoInfolist.get(videoCursor).getCachePath()) : null;
            if (mVideoInfolist.size() != 0) {
                try {
                    mVideoPlayer.reset();
                    mVideoPlayer.setDataSource(path);
                    mVideoPlayer.prepare();
                    mVideoPlayer.start();
                    if (mIsMusicConfig) {
                        startMusic(0, DownloadManager2.buildMusicPath(mCourseId, mCourseDetail.musicUrl), true);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            return true;
        }
    };

    /**
     * Shown by onBackPressed after it has paused playback. The confirm button resumes video and
     * music and stays in the course. The cancel button leaves: without a plan it posts
     * ActivityFitnessCourseEvent, and with one it goes through finishWithCoinResult.
     */
    private void showQuitConfirmDialog() {
        ConfirmInfoDialog dialog = new ConfirmInfoDialog(this);
        dialog.setTitleText(getString(R.string.string_1320));
        dialog.setConfirmText(getString(R.string.string_1322));
        dialog.setCancelText(getString(R.string.string_1321));
        dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                playPlayOrPause(true);
                toggleMusic();
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                if (mUserPlan == null) {
                    EventBus.getDefault().post(new CourseEvent("ActivityFitnessCourseEvent", mLeft, mCourseId, mCurrentActionId));
                    finish();
                } else {
                    finishWithCoinResult();
                }
            }
        });
        dialog.show();
    }


    /**
     * Reused between calls; showFinishAllDialog creates it once.
     */
    ConfirmInfoDialog mFinishDialog;

    /**
     * cost_time is in seconds and is split into minutes and remaining seconds for string_1330, so
     * 125 gives 2 and 5; onceMore is the third argument. Confirm, cancel and close each dismiss
     * the dialog and finish. The dialog is shown only when it is not already showing.
     */
    private void showFinishAllDialog(int cost_time, String onceMore) {
        if (mFinishDialog == null) {
            mFinishDialog = new ConfirmInfoDialog(this);
        }
        String tips = onceMore;
        String total = String.format(getString(R.string.string_1330),
                String.valueOf(cost_time / 60),
                String.valueOf(cost_time % 60), tips);
        mFinishDialog.setTitleText(total);
        mFinishDialog.setConfirmText(getString(R.string.string_1331));
        mFinishDialog.setCancelText(getString(R.string.string_1331));
        mFinishDialog.hideCancelButton();
        mFinishDialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                mFinishDialog.dismiss();
                finish();
            }
        });
        mFinishDialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
            @Override
            public void onCancel() {
                mFinishDialog.dismiss();
                finish();
            }
        });
        mFinishDialog.setCloseListener(new ConfirmInfoDialog.CloseListener() {
            @Override
            public void onClose() {
                mFinishDialog.dismiss();
                finish();
            }
        });
        if (mFinishDialog != null && !mFinishDialog.isShowing()) {
            mFinishDialog.show();
        }
    }

    private void dismissFinishAllDialog() {
        if (mFinishDialog != null && mFinishDialog.isShowing()) {
            mFinishDialog.dismiss();
        }
    }

    /**
     * Toggles between playing and paused from mIsPause, moving the video, countdown, elapsed timer
     * and all three play buttons together. byUser also records the state in mbPauseByUser.
     * mPauseStartTime marks when a pause began, and on resume mPauseTimeControl gets its length:
     * paused at 10000 and resumed at 14000 gives 4000 ms. Music is left to the caller, and nothing
     * happens without a video player.
     */
    private void playPlayOrPause(boolean byUser) {
        if (mVideoPlayer == null) {
            return;
        }

        if (mIsPause) {
            resumeVideo();
            if (mVideoPlayCountSec != null){
                mVideoPlayCountSec.resume();
            }
            if (mCountSecond != null) {
                mCountSecond.start();
            }

            mIsPause = false;
            mPlayOrPauseBtn.setSelected(false);
            mPlayPauseBtnFull.setSelected(false);
            mVideoControlPlayOrPauseBtn.setSelected(false);
            if (byUser) {
                mbPauseByUser = false;
            }
            mPauseTimeControl = System.currentTimeMillis() - mPauseStartTime;
            mPauseStartTime = 0;
        } else {
            mIsPause = true;
            pauseVideoPlay();
            if (mVideoPlayCountSec != null && mVideoPlayCountSec.isStarted()) {
                mVideoPlayCountSec.pause();
            }
            if (mCountSecond != null) mCountSecond.stop();
            mPlayOrPauseBtn.setSelected(true);
            mPlayPauseBtnFull.setSelected(true);
            mVideoControlPlayOrPauseBtn.setSelected(true);

            if (byUser) {
                mbPauseByUser = true;
            }
            mPauseStartTime = System.currentTimeMillis();
        }
    }


    /**
     * The previous buttons hide on action 1.
     */
    private void updatePreButtonVisible() {
        if (mCurrentActionId == 1) {
            mOtherActionBtn.setVisibility(View.INVISIBLE);
            mOtherActionBtnFull.setVisibility(View.INVISIBLE);
        } else {
            mOtherActionBtn.setVisibility(View.VISIBLE);
            mOtherActionBtnFull.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The next buttons hide on the last action. This needs mActionTotal from showActionInfo.
     */
    private void updateNextButtonVisible() {
        if (mCurrentActionId == mActionTotal) {
            mNextActionBtn.setVisibility(View.INVISIBLE);
            mNextActionBtnFull.setVisibility(View.INVISIBLE);
        } else {
            mNextActionBtn.setVisibility(View.VISIBLE);
            mNextActionBtnFull.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when mActionCursor matches no action.
     */
    private CourseAction getCurrentAction() {
        CourseAction actionBean = findActionById(mActionCursor);
        return actionBean;
    }

    /**
     * Returns one past the last playlist index whose actionIndex matches, which is the index of the
     * first clip after that action. Example: matches at 3 and 4 give 5. With no match it returns
     * 1.
     */
    private int findActionIndex(int actionIndex) {
        int index = 0;
        for (int i = 0; i < mVideoInfolist.size(); i++) {
            if (actionIndex == mVideoInfolist.get(i).getActionIndex()) {
                index = i;
            }
        }
        return index + 1;
    }

    /**
     * Epoch ms when the current pause began, reset to 0 on resume.
     */
    private long mPauseStartTime = 0;
    /**
     * Length in ms of the last pause, set on resume by playPlayOrPause.
     */
    private long mPauseTimeControl = 0;

    private boolean mbPauseByUser = false; // true : 主动点击暂停  false : 回到首页时暂停

    /**
     * Called after videoCursor moves. When the clip's action id differs from mCurrentActionId, it
     * starts the new action: reloads the countdown, updates the labels, opens the break screen if
     * the action has one, resets the rings to 0 and clears mbCountDownStart. initCountTimer runs
     * before startBreakScreen, which may pause the countdown it just started. Clips of the same
     * action only refresh the buttons.
     */
    private void setActionCursor(int cursor) {
        mActionCursor = mVideoInfolist.get(cursor).getActionId();
        if (mActionCursor != mCurrentActionId) {
            Log.d("peng", "setActionCursor != actionCursor=" + mActionCursor + "currentActionId=" + mCurrentActionId);
            mCurrentActionId = mActionCursor;
            mbActionStartPending = true;
            lastSecondPlay = false;
            initCountTimer(mCurrentActionId);
            showActionInfo(mActionCursor);

            startBreakScreen(mActionCursor);
            mCircleProgressBar.setProgressWithAnimation(0, mSoundImg);
            mFullScreenProgress.setProgressWithAnimation(0, mVideoBackgroundAlphaImg);
            mPauseLayout.setVisibility(View.GONE);
            mCircleProgressBar.setVisibility(View.VISIBLE);
            mbCountDownStart = false;
        } else {
            Log.d("peng", "setActionCursor ==== actionCursor=" + mActionCursor + "currentActionId=" + mCurrentActionId);
        }
        updatePreButtonVisible();
        updateNextButtonVisible();
    }

    /**
     * In landscape the title and action bar stay hidden, the play button and surface control
     * follow visable, and the full-screen control bar does the opposite. In portrait the title,
     * action bar, music button and screen button follow visable. Both branches end by applying the
     * first/last rule to the previous and next buttons again. Showing starts the 2 s auto-hide
     * timer.
     */
    private void setLayoutVisable(int orientation, int visable) {

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTitleText.setVisibility(View.INVISIBLE);
            mActionBarLayout.setVisibility(View.INVISIBLE);
            mScreenChangeBtn.setSelected(true);
            mVideoControlPlayOrPauseBtn.setVisibility(visable);
            mVideoSuraceControl.setVisibility(visable);
            mMusicBtnSimple.setVisibility(View.GONE);
            mScreenChangeBtn.setVisibility(View.GONE);
            if (visable == View.VISIBLE) {
                mControlLayout.setVisibility(View.INVISIBLE);
            } else {
                mControlLayout.setVisibility(View.VISIBLE);
            }
            updatePreButtonVisible();
            updateNextButtonVisible();

        } else {
            mTitleText.setVisibility(visable);
            mActionBarLayout.setVisibility(visable);
            mNextActionBtnFull.setVisibility(View.INVISIBLE);
            mOtherActionBtnFull.setVisibility(View.INVISIBLE);
            mScreenChangeBtn.setSelected(false);
            mVideoControlPlayOrPauseBtn.setVisibility(View.INVISIBLE);
            mVideoSuraceControl.setVisibility(View.GONE);
            mMusicBtnSimple.setVisibility(visable);
            mScreenChangeBtn.setVisibility(visable);
            updatePreButtonVisible();
            updateNextButtonVisible();
        }

        if (visable == View.VISIBLE) {
            mAutoHideTimer.start();
        }
    }

    private boolean isPlaying() {
        if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * Only a playing player is paused, so repeated calls do nothing.
     */
    private void pauseVideoPlay() {
        if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
        }
    }

    /**
     * Starts the player whenever it exists and is not playing, so it must already be prepared.
     */
    private void resumeVideo() {
        if (mVideoPlayer != null && !mVideoPlayer.isPlaying()) {
            mVideoPlayer.start();
        }
    }

    /**
     * A stopped MediaPlayer needs prepare again, which surfaceCreated does after its reset.
     */
    private void stopVideoPlay() {
        if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
            mVideoPlayer.stop();
        }
    }

    /**
     * Loads another clip into the existing player: stop, reset, set the source, prepare
     * synchronously, start. Errors are printed and not rethrown. Nothing happens before a player
     * exists.
     */
    private void switchVideo(String path) {
        if (mVideoPlayer == null) return;
        try {
            mVideoPlayer.stop();
            mVideoPlayer.reset();
            mVideoPlayer.setDataSource(path);
            mVideoPlayer.prepare();
            mVideoPlayer.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Like switchVideo, but it can create the player, sets its volume to 0, shows the playing
     * state on all buttons and returns whether the clip started. Failures go to
     * handlePlayVideoError and return false.
     */
    private boolean  playVideo(String path) {
        boolean success = false;
        try {
            if (mVideoPlayer == null) {
                mVideoPlayer = new MediaPlayer();
            } else {
                mVideoPlayer.reset();
            }
            mVideoPlayer.setDataSource(path);
            mVideoPlayer.prepare();
            mVideoPlayer.setVolume(0, 0);
            Log.d("peng", "playVideoPathSource duration==" + getVideoPlayerDuration());
            mVideoPlayer.start();
            mPlayOrPauseBtn.setSelected(false);
            mPlayPauseBtnFull.setSelected(false);
            mVideoControlPlayOrPauseBtn.setSelected(false);

            mIsPause = false;
            success = true;
        } catch (Throwable th) {
            handlePlayVideoError(path);
        }
        return success;
    }

    private void handlePlayVideoError(String path) {
    }

    private void seekToPosition(int seekto) {
        if (mVideoPlayer != null) {
            mVideoPlayer.seekTo(seekto);
        }
    }

    private int getVideoPlayerPosition() {
        if (mVideoPlayer == null) return 0;
        return mVideoPlayer.getCurrentPosition();
    }

    private int getVideoPlayerDuration() {
        if (mVideoPlayer == null) return 0;
        return mVideoPlayer.getDuration();
    }

    /**
     * Cleared in surfaceDestroyed. onRestart registers the callback again while it is false.
     */
    private boolean surfaceCreated = false;

    /**
     * Builds or resets the video player for the new surface and attaches the display, volume 0 and
     * the listeners. It prepares the clip at videoCursor and seeks to the position saved on the
     * way out. It then starts the video, countdown and elapsed timer and, if loaded and enabled,
     * the music. After the course has finished nothing is prepared.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("peng", "surfaceCreated");
        surfaceCreated = true;
        if (mbFinish) return;
        if (mVideoPlayer == null) {
            mVideoPlayer = new MediaPlayer();
        } else
            mVideoPlayer.reset();

        mVideoPlayer.setDisplay(mVideoSurfaceHolder);
        mVideoPlayer.setVolume(0, 0);
        mVideoPlayer.setOnCompletionListener(videoCompletionListener);
        mVideoPlayer.setOnErrorListener(onVideoErrorListener);
        mVideoPlayer.setOnPreparedListener(preparedListener);
        String path = mVideoInfolist.size() != 0 ? DownloadManager2.buildVideoPath(mCourseId, mVideoInfolist.get(videoCursor).getCachePath()) : null;
        try {
            if (mVideoInfolist.size() != 0) {
                mVideoPlayer.setDataSource(path);
                mVideoPlayer.prepare();
            }
            if (mSurfaceViewSeek != 0) {
                seekToPosition(mSurfaceViewSeek);
                mSurfaceViewSeek = 0;
            }
            mIsPause = true;

            resumeVideo();
            if (mVideoPlayCountSec != null) {
                mVideoPlayCountSec.resume();
            }
            if (mCountSecond != null) {
                mCountSecond.start();
            }
            mIsPause = false;

            mPlayOrPauseBtn.setSelected(false);
            mPlayPauseBtnFull.setSelected(false);
            mVideoControlPlayOrPauseBtn.setSelected(false);
            if (mMusicLoaded && mIsMusicConfig) {
                resumeBackgroundMusic();
            }
        } catch (Throwable th) {
            handlePlayVideoError(path);
        }
    }

    private int nDay = 0;
    private boolean mLeft;

    /**
     * Runs from MSG_COMPLETE and does nothing while paused. It moves videoCursor to the next clip.
     * When the countdown ended the action (lastSecondPlay), it instead jumps to the clip after the
     * current action's last clip. Within range it changes the action if needed and plays the clip
     * unless a break opened; past the end it finishes the course. Example: with six clips,
     * videoCursor 5 becomes 6 and onFinishMain runs.
     */
    private void onCompletion() {
        if (mIsPause) return;
        setActionEnd(videoCursor);
        videoCursor++;
        Log.d("peng", "videoPlayerCompletion" + videoCursor + "prepare" + mVideoInfolist.size());

        if (videoCursor < mVideoInfolist.size()) {
            if (lastSecondPlay) {
                videoCursor = findActionIndex(mCurrentActionId - 1);
                Log.d("peng", "nextActionCursor==" + videoCursor);
            }
            if (videoCursor < mVideoInfolist.size()) {
                setActionCursor(videoCursor);
                Log.d("peng", "videoPlayerCompletion" + mbBreaking);
                if (!mbBreaking) {
                    playCurrentVideo();
                }
                mHeadProgressBar.setProgress(getProgress(false));

            } else {
                onFinishMain();
            }
        } else {
            onFinishMain();
        }
    }

    /**
     * Ends the course. The music stops and mbFinish is set so lifecycle callbacks stop resuming.
     * videoCursor steps back from its past-the-end value to the last clip. advance then decides
     * what follows, the training record is uploaded, and the timers and audio manager are
     * released.
     */
    private void onFinishMain() {
        stopBgmusic();
        mbFinish = true;
        mLeft = false;
        videoCursor = videoCursor - 1;

        mPlayOrPauseBtn.setSelected(true);
        mPlayPauseBtnFull.setSelected(true);
        mVideoControlPlayOrPauseBtn.setSelected(true);

        advance();
        uploadSectionRecord();
        releaseTimer();
    }

    /**
     * Matches the buffer to the new surface size, replacing the fixed size set by
     * setVideoViewScale.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //设置变化的View的高度宽度等等
        holder.setFixedSize(width, height);
    }

    /**
     * Saves the position of a playing clip for surfaceCreated and stops it. A paused clip's
     * position comes from onPause instead.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceCreated = false;
        if (isPlaying()) {
            mSurfaceViewSeek = getVideoPlayerPosition();
            stopVideoPlay();
        }

    }

    /**
     * Full teardown of the dialog, timers and both players, used by onDestroy and by back on the
     * countdown dialog.
     */
    private void releaseAllTimer() {
        dismissFinishAllDialog();
        releaseTimer();
        releaseCompletionPlayer();
    }

    /**
     * onFinishMain also calls this alone and keeps the players. It sets mCourseController and both
     * timers to null, so later playback needs initData and startPlayVideo again, which reStart
     * runs through initPlaybackState.
     */
    protected void releaseTimer() {
        if (mStartCountdownDialog != null) {
            mStartCountdownDialog.dismiss();
            mStartCountdownDialog = null;
        }
        if (mCourseController != null) {
            mCourseController.stopAudios();
            mCourseController = null;
        }
        if (mCircleProgressBar != null) {
            mCircleProgressBar.setProgressWithAnimation(100, mSoundImg);
            mProgressText.setText("0");
        }
        if (mFullScreenProgress != null) {
            mFullScreenProgress.setProgressWithAnimation(100, mVideoBackgroundAlphaImg);
            mFullScreenProgressText.setText("0");
        }
        if (mVideoPlayCountSec != null) {
            mVideoPlayCountSec.stop();
            mVideoPlayCountSec = null;
        }
        if (mCountSecond != null) {
            mCountSecond.stop();
            mCountSecond = null;
        }
    }

    /**
     * Stops and releases both players and clears the fields.
     */
    private void releaseCompletionPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        if (mMusicPlayer != null) {
            mMusicPlayer.stop();
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
    }

    /**
     * true is portrait: a 200 dp surface with a 320 by 220 buffer and the portrait info header
     * shown. false fills the parent with a buffer mScreenHeight wide at the same 220/320 ratio and
     * shows the full-screen control bar; for example, 1080 gives 1080 by 1080 * 220 / 320 = 742.
     */
    private void setVideoViewScale(boolean scale) {//参数决定是竖屏还是横屏
        if (scale) {
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(this, 200.0F));
            mVideoPlayerSurface.setLayoutParams(lp);
            mVideoSurfaceHolder.setFixedSize(320, 220);
            mFullScreenInvisibleLayout.setVisibility(View.VISIBLE);
            mControlLayout.setVisibility(View.INVISIBLE);
            mMusicBtnSimple.setVisibility(View.GONE);
            mVideoControlPlayOrPauseBtn.setVisibility(View.GONE);
            mActionInfoLayoutHead.setVisibility(View.VISIBLE);
            mVideoSuraceControl.setVisibility(View.GONE);
        } else {
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mVideoPlayerSurface.setLayoutParams(lp);
            mVideoSurfaceHolder.setFixedSize(mScreenHeight, mScreenHeight * 220 / 320);
            mFullScreenInvisibleLayout.setVisibility(View.GONE);
            mControlLayout.setVisibility(View.VISIBLE);
            mVideoControlPlayOrPauseBtn.setVisibility(View.GONE);
            mMusicBtnSimple.setVisibility(View.GONE);
            mActionInfoLayoutHead.setVisibility(View.GONE);
            mVideoSuraceControl.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the clip at videoCursor through switchVideo and clears mIsPause.
     */
    private void playCurrentVideo() {
        VideoInfo videoInfo = mVideoInfolist.get(videoCursor);
        String videoPath = DownloadManager2.buildVideoPath(mCourseId, videoInfo.getCachePath());
        try {
            switchVideo(videoPath);
            mIsPause = false;
        } catch (Throwable th) {
            handlePlayVideoError(videoPath);
        }
    }

    /**
     * Reports the finished course. The day index comes from the plan or the intent. Start
     * (actionStartTime) and end (now) are both in epoch seconds, and mAllDuration is sent in whole
     * seconds, so 754000 ms is sent as 754. The result goes to ydNetCallBack.
     */
    private void uploadSectionRecord() {
        int dayIndex = 0;
        if (mUserPlan != null) {
            dayIndex = mUserPlan.dayIndex;
        } else {
            dayIndex = mDayIndex;
        }
        Log.e("peng", "courseId==" + mCourseId + "currentActionId==" + mCurrentActionId + "day_index=" + dayIndex);
        long start_time = actionStartTime;
        long end_time = System.currentTimeMillis() / 1000;
        ExercisePlanApi.reportTrainInfo(ydNetCallBack, mCourseId, mCurrentActionId, (int) (mAllDuration / 1000), 20, start_time, end_time, dayIndex);
    }

    /**
     * Epoch seconds when timed playback starts in onFinishCountDialog; reStart clears it.
     */
    private long actionStartTime = 0;
    private long mPlanTime;
    private int mComeFrom;
    private String mActionName;
    /**
     * Set by onFinishMain. It stops onResume, the state saving in onPause and surfaceCreated from
     * restarting playback; reStart clears it.
     */
    private boolean mbFinish = false;
    /**
     * Day plan from the intent, or null for a single course. Many branches depend on whether it is
     * null.
     */
    private UserPlan.PlanDay mUserPlan;
    private int mDayIndex;
    private boolean mbFromDownLoad = false;

    /**
     * On success it flags FitnessScienceController for a refresh; a failure is only logged.
     */
    private NetCallbacks.NetCallback ydNetCallBack = new NetCallbacks.NetCallback() {

        @Override
        public void onNetFinished(ApiResult result) {
            if (result.isSuccess()) {
                Log.d("peng", "onNetFinished  ydNetCallBack======");
                FitnessScienceController.getInstance().setNeedRefresh(true);
            } else {
                Log.d("peng", "onNetFinished  !!!!!======" + result.getMessage());
            }
        }
    };

    /**
     * Moves nDay to the next plan course and sets mLeft by whether that course exists. Example: a
     * three-course plan at nDay 1 moves to 2 with mLeft true, and at 2 moves to 3 with mLeft
     * false. With none left it reports event 10159 for plans and shows the finish dialog with the
     * elapsed seconds. showNextPauseLayout then returns at once without a plan or past the last
     * course.
     */
    private void advance() {
        nDay++;
        if (!hasPlanCourseAt(mUserPlan, nDay)) mLeft = false;
        else {
            mLeft = true;
            mHeadProgressBar.setProgress(getProgress(true));
        }

        if (!mLeft) {
            if (mUserPlan != null) {
                EventReporter.reportEvent(10159, 1, 2, null);
            }
            String courseAll = String.valueOf(getPlanTotalSeconds(mUserPlan, mCourseDetail));
            showFinishAllDialog(allSeconds, courseAll);
        }

        showNextPauseLayout();
    }

    /**
     * Loads the plan course at nDay into both mCourseId and mCourseDetail from cache. It resets
     * the cursors, elapsed time, start stamp, mbFinish and head bar, then runs initPlaybackState
     * again to rebuild the course, timers and music in this activity.
     */
    private void reStart() {
        mCourseDetail = CourseDetail.loadFromCache(mCourseId = getPlanCourseId(mUserPlan, nDay));
        videoCursor = 0;
        mActionCursor = 1;
        allSeconds = 0;
        actionStartTime = 0;
        mbFinish = false;
        progressIndex = 0;

        initPlaybackState();

    }

    /**
     * Upload results from DataUploadListener: success hides the progress, and failure also shows a
     * toast and closes.
     */
    @Override
    public void onUploadSuccess() {
        dismissProgress();
        onSyncDone();
    }

    @Override
    public void onUploadFail() {
        dismissProgress();
        showToast("网络环境较差，同步失败!");
        finish();
    }

    private void onSyncDone() {
    }

    /**
     * Length of the current countdown latched by updateAllUiWithRemains, used as the denominator
     * of the ring percentage.
     */
    private long mCountDown;
    /**
     * Ticks every intervalMillis while started and counts allSeconds. Under an hour it shows m:ss,
     * so 125 gives 2:05; from 3600 on it shows h:mm:ss, so 3725 gives 1:02:05.
     */
    class CountSecondTimer extends RepeatTimer {
        public CountSecondTimer(long intervalMillis, boolean isRepeat) {
            super(intervalMillis, isRepeat);
        }

        @Override
        protected void onTick() {
            allSeconds++;
            if (allSeconds < 3600) {
                String formatTime = String.format("%1$01d:%2$02d", allSeconds / 60, allSeconds % 60);
                mAllTimeCostText.setText(formatTime);
            } else {
                String formatTime = String.format("%1$01d:%2$02d:%3$02d",
                        allSeconds / 3600, allSeconds % 3600 / 60, allSeconds % 60);
                mAllTimeCostText.setText(formatTime);
            }
        }
    }

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }

    /**
     * Back never closes the activity directly: it pauses and asks through showQuitConfirmDialog.
     * Errors are swallowed.
     */
    @Override
    public void onBackPressed() {
        try {
            onPauseClick();
            showQuitConfirmDialog();
        } catch (Throwable th) {
        }
    }

    /**
     * Toggles playback, then pauses music that is playing or resumes music that is not, the same
     * way toggleMusic does.
     */
    private void onPauseClick() {
        playPlayOrPause(true);
        if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
            setMusicPaused(true);
        } else {
            setMusicPaused(false);
        }
    }

    /**
     * Flips the music by the music player's own playing state, not by mIsPause.
     */
    private void toggleMusic() {
        if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
            setMusicPaused(true);
        } else {
            setMusicPaused(false);
        }
    }

    /**
     * Stops only a playing player. A stopped MediaPlayer needs prepare again, which the reset path
     * of startMusic provides.
     */
    private void stopBgmusic() {
        if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
            mMusicPlayer.stop();
        }
    }

    /**
     * Set in the music player's onPrepared. resumeBackgroundMusic and the resume paths require it.
     */
    private boolean mMusicLoaded = false;

    /**
     * true pauses the background music and false
     * resumes it. Nothing happens before the music player exists.
     */
    private void setMusicPaused(boolean paused) {
        try {
            if (mMusicPlayer != null) {

                if (paused) {
                    pauseBackgroundMusic();
                } else {
                    resumeBackgroundMusic();
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void pauseBackgroundMusic() {
        if (mMusicPlayer != null) {
            mMusicPlayer.pause();
        }
    }

    /**
     * Plays only after the music has been prepared and while the preference is on.
     */
    private void resumeBackgroundMusic() {
        if (mMusicLoaded && mIsMusicConfig) {
            mMusicPlayer.start();
        }
    }

    /**
     * Creates the music player once and reuses it for later plan courses. Music starts only when
     * the course has a music URL and the preference is on, and passing true resets a reused player
     * first.
     */
    private void startBgmusic() {
        if (mMusicPlayer == null) {
            mMusicPlayer = new MediaPlayer();
        }
        if (!TextUtils.isEmpty(mCourseDetail.musicUrl) && mIsMusicConfig) {
            startMusic(0, DownloadManager2.buildMusicPath(mCourseId, mCourseDetail.musicUrl), true);
        }
    }

    /**
     * Elapsed-seconds timer, stopped on every pause and set to null by releaseTimer.
     */
    private CountSecondTimer mCountSecond;

    /**
     * isDataSourceUrl true is for a player that has already been used (error recovery, or the
     * next plan course) and must be reset before setDataSource. The listeners are set after
     * prepareAsync. This player is created on the main thread, so the prepared callback arrives
     * through its looper after this method returns. The music loops. mMusicLoaded becomes true
     * only once prepared, and resumeBackgroundMusic depends on that. Failures are ignored.
     */
    private void startMusic(final int seekTo, final String musicUrl, boolean isDataSourceUrl) {
        try {
            if (isDataSourceUrl) {
                mMusicPlayer.reset();
            }
            mMusicPlayer.setDataSource(musicUrl);
            mMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mMusicPlayer.setVolume(1, 1);
            mMusicPlayer.setLooping(true);
            mMusicPlayer.prepareAsync();
            mMusicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMusicLoaded = true;
                    // seekTo is applied here because a MediaPlayer can seek only once it is
                    // prepared.
                    mMusicPlayer.seekTo(seekTo);
                    mMusicPlayer.start();
                }
            });
            mMusicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("peng", "PlayMusic   onError==" + extra + "what==" + what);
                    return false;
                }
            });
        } catch (Throwable throwable) {
        }
    }
}
