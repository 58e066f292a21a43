/*
 * Shows one fitness course's title, description and action rows, lets the user play it, and
 * collects feedback after the user quits. launch puts the ids into the intent. onCreate binds the
 * views and requests the course detail, and courseLoadCallback passes the result to showCourse.
 * The start button and each action row pass the same access check, then build a DownloadManager
 * whose done listener either starts a download through startDownload or opens a player.
 * downloadListener drives the button text, the progress bar and isDownloading, which changes what
 * the back key does. A CourseEvent arriving over EventBus opens a feedback popup whose options
 * call submitFeedback.
 */
package com.talsaro.sporti.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.NetUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.base.permission.PermissionRequestCode;
import com.talsaro.sport.health.base.permission.PermissionUtils;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.fitness.ExercisePlanApi;
import com.talsaro.sporti.fitness.media.DownloadManager;
import com.talsaro.sporti.fitness.model.CourseAction;
import com.talsaro.sporti.fitness.model.CourseDetail;
import com.talsaro.sporti.fitness.model.CourseEvent;
import com.talsaro.sporti.fitness.model.CourseInfo;
import com.talsaro.sporti.fitness.model.PlanHomepage;
import com.talsaro.sporti.fitness.viewholder.CourseDetailActionHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityFitnessCourse extends ActivitySportBase {
    private ImageView backButton;

    private  TextView titleView ;
    private  TextView descView;
    private  LinearLayout actionContainer ;

    private TextView startButton;
    private ProgressBar downloadBar;

    /**
     * Starts as the launch intent's value, but onEvent overwrites it with the CourseEvent's course
     * id, so any later download or feedback uses the event's id.
     */
    private int courseId ;
    /**
     * Part of the access check: playback proceeds when this is 0 or the member flag is 1.
     * readIntentExtras defaults it to 1 when the extra is absent, so a missing extra means
     * membership is required.
     */
    private int isFree;
    private int dayIndex;
    /**
     * Set only by a successful detail load, and passed whole to the player by openVideoPlayer.
     */
    private CourseDetail courseInfo ;
    /**
     * True from the moment a download is started until onAllDone or onDownloadFailed; while it is
     * true the back key opens the quit dialog instead of leaving.
     */
    private boolean isDownloading = false;

    /**
     * Rebound by bindFeedbackViews each time a popup is inflated, so clickListener always
     * highlights the views of the popup currently shown.
     */
    private TextView feedbackView1 ;
    private TextView feedbackView2 ;
    private TextView feedbackView3 ;
    private TextView feedbackView4 ;
    private PopupWindow feedbackPopup ;

    /**
     * planId comes from the intent; actionId is set only by a CourseEvent. submitFeedback needs
     * both to be non-zero.
     */
    private int planId ;
    private int actionId ;

    /**
     * Replaced on every start or action tap. The quit dialog cancels and restarts whichever
     * instance was created last.
     */
    private DownloadManager downloadTask ;

    /**
     * The extra keys written here must match the ones readIntentExtras reads back.
     */
    public static void launch(Context context, int courseId, int isFree, int dayIndex, int planId) {
        Intent intent = new Intent(context, ActivityFitnessCourse.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("is_free", isFree);
        intent.putExtra("dayIndex", dayIndex);
        intent.putExtra("plan_id", planId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fitness_course);
        // Registered until onDestroy, so a CourseEvent is delivered whenever it arrives during
        // that span.
        EventBus.getDefault().register(this);
        // The views must exist before readIntentExtras fires the request, because the callback
        // writes into them.
        initViews();
        readIntentExtras();
    }

    private void initViews() {
        backButton = findViewById(R.id.fitness_course_back_iv);
        backButton.setOnClickListener(clickListener);

        titleView = findViewById(R.id.fitness_course_title_tv);
        descView = findViewById(R.id.fitness_course_desc_tv);
        actionContainer = findViewById(R.id.fitness_course_action_container_ll);

        startButton = findViewById(R.id.fitness_course_start_tv);
        downloadBar = findViewById(R.id.fitness_course_download_pb);
    }

    private void readIntentExtras() {
        Intent intent = getIntent() ;
        courseId = intent.getIntExtra("course_id", 0 );
        isFree = intent.getIntExtra("is_free", 1);
        dayIndex = intent.getIntExtra("dayIndex", 0);
        planId = intent.getIntExtra("plan_id", 0);
        // The reply goes to courseLoadCallback. The start button gets its listener only in
        // showCourse, so it does nothing until this load succeeds.
        ExercisePlanApi.fetchCourseDetail(courseId, courseLoadCallback);
    }

    private RequestCallback courseLoadCallback = new RequestCallback() {
        @Override
        public <T extends JsonEntity> void onRequest(int statusCode, String message, T entity, CancelAble cancelAble) {
            // Status 0 means success. An entity of any other type is ignored without a message,
            // and a non-zero status shows the server message as a toast, leaving the screen empty.
            if ( statusCode == 0 ) {
                if ( entity instanceof CourseDetail) {
                    courseInfo = (CourseDetail) entity;
                    showCourse(courseInfo);
                }
            } else {
                // 请求失败
                ToastUtils.showShortToast(AppContext.getContext(), message);
            }

        }
    };

    /**
     * Only the first entry of courses supplies the title and description. removeAllViews clears
     * the container so a repeated load does not duplicate rows. Each row is bound with its
     * position i, which comes back as actionIndex in actionClickListener.
     */
    private void showCourse(CourseDetail courseDetail) {
        List<CourseInfo> course = courseDetail.courses ;
        CourseInfo courseInfo = course.get(0);
        titleView.setText(courseInfo.title);
        descView.setText(getString(R.string.string_1384) + courseInfo.description);
        List<CourseAction> actions = courseDetail.actionList.getActions() ;
        actionContainer.removeAllViews();
        for ( int i =0 ; i < actions.size(); i++) {
            CourseDetailActionHolder actionHolder = new CourseDetailActionHolder(this);
            actionHolder.bind(actions.get(i), i, actionClickListener );
            actionContainer.addView(actionHolder);
        }
        startButton.setOnClickListener(clickListener);
    }

    private CourseDetailActionHolder.OnActionClickListener actionClickListener = new CourseDetailActionHolder.OnActionClickListener() {
        @Override
        public void onActionClick(int actionIndex) {
            // Same access check as the start button: a member flag of 1 or an isFree of 0 lets the
            // user through, otherwise the VIP purchase screen opens.
            if (PlanHomepage.getMemberFlag() == 1 || isFree == 0) {
                downloadTask = new DownloadManager(courseId);
                // Decided once the course's files are known, as startCourse does. If media is still
                // pending the download starts instead of playback; the user taps again afterwards.
                downloadTask.setDoneListener(() -> {
                    if (downloadTask.needsDownload()) {
                        startDownload(downloadTask);
                    } else {
                        // The player receives courseId and the index the row was bound with in
                        // showCourse.
                        ActivityCourseDetailVideoPlayer.start(ActivityFitnessCourse.this, courseId, actionIndex);
                    }
                });
            }else {
                ActivityFitnessVipPrivilege.launch(ActivityFitnessCourse.this);
            }
        }
    };

    /**
     * One listener shared by the back and start buttons and, once bindFeedbackViews has run, by
     * the popup's close button and its four options.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch ( view.getId() ) {
                case R.id.fitness_course_start_tv:
                    if (PlanHomepage.getMemberFlag() == 1 || isFree == 0) {
                        startCourse();
                    }else {
                        ActivityFitnessVipPrivilege.launch(ActivityFitnessCourse.this);
                    }
                    break;
                case R.id.fitness_course_back_iv:
                    onBackPressed();
                    break;
                case R.id.fitness_quit_feedback_close_iv:
                    dismissFeedbackPopup();
                    break ;
                // Each option highlights itself, sends its own label as the remark and reports
                // event 10158 with planId and its position 1 to 4. The highlight is applied even
                // when submitFeedback returns early.
                case R.id.fitness_quit_feedback_1_tv:
                    feedbackView1.setBackgroundResource(R.drawable.shape_orange_17conner);
                    feedbackView1.setTextColor(Color.WHITE);
                    submitFeedback(String.valueOf(((TextView)view).getText()));
                    EventReporter.reportEvent(10158, planId, 1, null);
                    break ;
                case R.id.fitness_quit_feedback_2_tv:
                    feedbackView2.setBackgroundResource(R.drawable.shape_orange_17conner);
                    feedbackView2.setTextColor(Color.WHITE);
                    submitFeedback(String.valueOf(((TextView)view).getText()));
                    EventReporter.reportEvent(10158, planId, 2, null);
                    break ;
                case R.id.fitness_quit_feedback_3_tv:
                    feedbackView3.setBackgroundResource(R.drawable.shape_orange_17conner);
                    feedbackView3.setTextColor(Color.WHITE);
                    submitFeedback(String.valueOf(((TextView)view).getText()));
                    EventReporter.reportEvent(10158, planId, 3, null);
                    break ;
                case R.id.fitness_quit_feedback_4_tv:
                    feedbackView4.setBackgroundResource(R.drawable.shape_orange_17conner);
                    feedbackView4.setTextColor(Color.WHITE);
                    submitFeedback(String.valueOf(((TextView)view).getText()));
                    EventReporter.reportEvent(10158, planId, 4, null);
                    break ;
            }
        }
    };

    /**
     * Passes the whole CourseDetail. startCourse can only be reached after showCourse attaches the
     * start listener, so courseInfo is already set when this runs.
     */
    private void openVideoPlayer() {
        Intent intent = new Intent(this, CourseVideoPlayerActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseDetail", courseInfo);
        intent.putExtra("dayIndex", dayIndex);
        startActivity(intent);
    }

    /**
     * The progress indicator stays up until the done listener fires. The choice between download
     * and playback is the same as on the action-row path, but this path opens the course player
     * with the full detail.
     */
    private void startCourse() {
        downloadTask = new DownloadManager(courseId);
        showProgress();
        downloadTask.setDoneListener(new DownloadManager.DoneListener() {
            @Override
            public void onDetailsLoaded() {
                dismissProgress();
                // Media still missing after the done callback means playback waits
                // for the download.
                if (downloadTask.needsDownload()) {
                    startDownload(downloadTask);
                } else {
                    openVideoPlayer();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a download runs, back goes to showQuitDialog, which cancels the download first;
        // otherwise normal back handling applies unless the activity is already finishing.
        if ( isDownloading ) {
            showQuitDialog();
        } else {
            if (!isFinishing()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * The callback is attached before any check, so a download started from a dialog later still
     * reports to downloadListener. If checkPermission returns false, nothing else happens and the
     * user must tap again. With no connection only a notice is shown. On mobile data the user
     * confirms first. On Wi-Fi the download starts at once.
     */
    private void startDownload(DownloadManager mDownloadTask) {
        mDownloadTask.setCallback(downloadListener);
        if (PermissionUtils.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeStorage))) {
            if (!NetStatusObserver.getCurrentState().isConnected) {
                showNetworkDialog();
            }else {
                if (!NetUtil.isWifiConnected(this)){
                    showDownloadConfirm(mDownloadTask);
                }else {
                    mDownloadTask.start();
                    isDownloading = true;
                }
            }
        }
    }

    private DownloadManager.DownloadCallback downloadListener = new DownloadManager.DownloadCallback() {
        @Override
        public void onAllDone() {
            Log.d("ActivityFitnessCourse", "onDownloadFinished: ");
            isDownloading = false;
            startButton.setBackgroundColor(getResources().getColor(R.color.orange_color));
            startButton.setText(getString(R.string.string_1313));
            downloadBar.setVisibility(View.GONE) ;
        }

        @Override
        public void onProgress(int progressPosition, DownloadManager task) {
            // The amount shown is the total scaled by progress over the bar's maximum. For
            // example, a total of 200 with a bar maximum of 100 at position 25 gives 200 * 25 /
            // 100 = 50, shown with 200. The multiplication comes first, so integer division
            // truncates only the final value.
            int totalSize = task.getTotalVideoSize();
            startButton.setBackgroundColor(Color.TRANSPARENT);
            startButton.setText(String.format(getString(R.string.string_1344), String.valueOf(totalSize * progressPosition / downloadBar.getMax()), String.valueOf(totalSize)));
            downloadBar.setVisibility(View.VISIBLE);
            downloadBar.setProgress(progressPosition);
        }

        @Override
        public void onDownloadFailed(DownloadManager task) {
            Log.d("ActivityFitnessCourse", "onDownloadFail: ");
            isDownloading = false;
            startButton.setBackgroundColor(getResources().getColor(R.color.orange_color));
            startButton.setText(getString(R.string.string_1313));
            downloadBar.setVisibility(View.GONE) ;
            if ( !isFinishing() ) {
                showDownloadFailed(task);
            }
        }

    };

    /**
     * Single-button notice. No download is started, so the user has to tap start or a row again
     * once connected.
     */
    private void showNetworkDialog() {
        // display dialog
        final ConfirmInfoDialog dialog = new ConfirmInfoDialog(this);
        dialog.setTitleText(getString(R.string.string_1372));
        dialog.setConfirmText(getString(R.string.string_1375));
        dialog.hideCancelButton();
        dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirming starts the given manager and sets isDownloading. Cancelling only closes the
     * dialog, and no download runs.
     */
    private void showDownloadConfirm(final DownloadManager downloadManager) {
        // display dialog
        final ConfirmInfoDialog dialog = new ConfirmInfoDialog(this);
        // The title carries the size from getTotalVideoSize so the user sees the cost before using
        // mobile data.
        dialog.setTitleText(String.format(getString(R.string.string_1370), String.valueOf(downloadTask.getTotalVideoSize())));
        dialog.setConfirmText(getString(R.string.string_1375));
        dialog.setCancelText(getString(R.string.string_1374));
        dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if ( downloadManager != null ) {
                    downloadManager.start();
                    isDownloading = true;
                }
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Retry goes back through startDownload, so the permission and network checks run again before
     * anything starts.
     */
    private void showDownloadFailed(final DownloadManager downloadManager) {
        // display dialog
        final ConfirmInfoDialog dialog = new ConfirmInfoDialog(this);
        dialog.setTitleText(getString(R.string.string_1373));
        dialog.setConfirmText(getString(R.string.string_1381));
        dialog.setCancelText(getString(R.string.string_1374));
        dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                startDownload(downloadManager);
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * The download is cancelled before the dialog appears. Confirming finishes the activity, while
     * choosing to stay restarts the same manager through startDownload with all its checks.
     */
    private void showQuitDialog() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        // display dialog
        final ConfirmInfoDialog dialog = new ConfirmInfoDialog(this);
        dialog.setTitleText(getString(R.string.string_1371));
        dialog.setConfirmText(getString(R.string.string_1375));
        dialog.setCancelText(getString(R.string.string_1382));
        dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                ActivityFitnessCourse.this.finish();
            }
        });
        dialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                startDownload(downloadTask);
            }
        });
        dialog.show();
    }

    /**
     * Delivered on the main thread. Only events named ActivityFitnessCourseEvent count; they
     * replace courseId and supply actionId from getEventPlanId, both of which submitFeedback
     * sends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CourseEvent event) {
        if (event != null && "ActivityFitnessCourseEvent".equals(event.getEventName())) {
            courseId = event.getCourseId();
            actionId = event.getEventPlanId();
            showFeedbackPopup();
        }
    }

    /**
     * A new popup is built on each event: full screen width, 330 dp high, anchored to the bottom.
     * Outside touches do not close it, so it closes through the close button or after feedback is
     * sent.
     */
    private void showFeedbackPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_fitness_quit_feedback_popuwindow, getRootView(), false);
        bindFeedbackViews(contentView);
        feedbackPopup = new PopupWindow(contentView);
        feedbackPopup.setWidth(DisplayUtils.getScreenWidth(this));
        feedbackPopup.setHeight(DisplayUtils.dpToPx(this, 330.0F));
        feedbackPopup.getContentView().setFocusable(true);
        feedbackPopup.getContentView().setFocusableInTouchMode(true);
        feedbackPopup.setOutsideTouchable(false);
        feedbackPopup.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Points the four feedback fields at this popup's views and routes all five clicks to
     * clickListener.
     */
    private void bindFeedbackViews(View parentView) {
        ImageView closeView = parentView.findViewById(R.id.fitness_quit_feedback_close_iv) ;
        feedbackView1 = parentView.findViewById(R.id.fitness_quit_feedback_1_tv);
        feedbackView2 = parentView.findViewById(R.id.fitness_quit_feedback_2_tv);
        feedbackView3 = parentView.findViewById(R.id.fitness_quit_feedback_3_tv);
        feedbackView4 = parentView.findViewById(R.id.fitness_quit_feedback_4_tv);
        closeView.setOnClickListener(clickListener);
        feedbackView1.setOnClickListener(clickListener);
        feedbackView2.setOnClickListener(clickListener);
        feedbackView3.setOnClickListener(clickListener);
        feedbackView4.setOnClickListener(clickListener);
    }

    /**
     * The null check covers a close request made before any popup has been shown.
     */
    private void dismissFeedbackPopup() {
        if (feedbackPopup != null) {
            feedbackPopup.dismiss();
        }
    }

    private void submitFeedback(String remark) {
        // Nothing is sent unless all three ids are non-zero; actionId is set only by a
        // CourseEvent. In that case the popup stays open.
        if (courseId == 0 || planId == 0 || actionId == 0) {
            return;
        }
        showProgress();
        // Progress and the popup are both dismissed when the call finishes, whatever apiResult
        // reports.
        ExercisePlanApi.sendFeedback(courseId, planId, actionId, remark, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                dismissProgress();
                dismissFeedbackPopup();
            }
        });
    }

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the bus stops delivering CourseEvents to a
        // destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
