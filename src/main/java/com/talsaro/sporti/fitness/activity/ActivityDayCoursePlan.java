/*
 * Shows one day of a user's exercise plan with a month date picker, and prepares that day's course
 * videos before opening the player. Creation loads the plan detail through ExercisePlanApi, and on
 * success showPlan stores it in planInfo, sets up the picker and shows either the day named by the
 * launch extra or today's date. Picking a date or paging months calls back into showDay and
 * updateDateArrows, which both read planInfo, and selectedDay holds the day the start button acts
 * on. Start builds a DownloadManager that either opens CourseVideoPlayerActivity or downloads with
 * progress shown on the button, while the downloading flag makes back press ask before leaving. A
 * CourseEvent from EventBus opens a bottom popup whose four choices send feedback for that course
 * and action.
 */
package com.talsaro.sporti.fitness.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.utils.NetUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.log.LogHelper;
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
import com.talsaro.sporti.fitness.controller.FitnessScienceController;
import com.talsaro.sporti.fitness.media.DownloadManager;
import com.talsaro.sporti.fitness.model.CourseEvent;
import com.talsaro.sporti.fitness.model.PlanHomepage;
import com.talsaro.sporti.fitness.model.UserPlan;
import com.talsaro.sporti.fitness.adapter.DayCourseItemAdapter;
import com.talsaro.sporti.fitness.widget.FitnessCourseDatePicker;
import com.talsaro.sporti.fitness.widget.fitnesscalendarview.dateutil.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityDayCoursePlan extends ActivitySportBase {
    private ImageView backIv;
    private TextView titleTv;
    private ImageView leftDatePageIv;
    private ImageView rightDatePageIv;
    private RecyclerView itemsRv;
    private DayCourseItemAdapter adapter;
    private FitnessCourseDatePicker datePicker;
    private SimpleDraweeView bannerBgSdv;
    private TextView dateTv;
    private TextView totalTimeTv;
    private TextView totalCalTv;
    private TextView todayCompleteCntTv;
    private TextView startTv;
    private ProgressBar downloadPb;

    private DownloadManager courseDownloader;
    /**
     * Set only by showPlan after a successful fetch. showDay, dayStartMillis and updateDateArrows
     * index planInfo.planInfos directly, so they must run only after it is set, and
     * updateDateArrows also expects at least one day.
     */
    private UserPlan planInfo;
    /**
     * The day the start button acts on, set by showDay or dayStartMillis when a plan day matches.
     * It keeps its old value when a later date matches no plan day.
     */
    private UserPlan.PlanDay selectedDay;

    private PopupWindow feedbackPopup;
    private int planId;
    /**
     * courseId and actionId stay zero until a CourseEvent arrives, and submitFeedback sends
     * nothing while either is zero.
     */
    private int courseId;
    private int actionId;

    private TextView feedback1Tv;
    private TextView feedback2Tv;
    private TextView feedback3Tv;
    private TextView feedback4Tv;

    /**
     * True from downloader.start() until onAllDone or onDownloadFailed. onBackPressed reads it to
     * decide whether to ask before leaving.
     */
    private boolean downloading = false;

    /**
     * Any non-zero result shows the server message as a toast. A zero result whose entity is not a
     * UserPlan leaves the screen unchanged, with the progress already dismissed.
     */
    private RequestCallback planCallback = new RequestCallback() {
        @Override
        public <T extends JsonEntity> void onRequest(int result, String msg, T entity, CancelAble obj) {
            dismissProgress();
            if (result == 0) {
                if (entity instanceof UserPlan) {
                    UserPlan planInfo = (UserPlan) entity;
                    showPlan(planInfo);
                }
            } else {
                ToastUtils.showShortToast(ActivityDayCoursePlan.this, msg);
            }
        }
    };

    /**
     * The operateUserPlan response from initData is only logged, and nothing on screen waits for
     * it.
     */
    private NetCallbacks.NetCallback netCallback = new NetCallbacks.NetCallback() {
        @Override
        public void onNetFinished(ApiResult apiResult) {
            LogHelper.debug("ActivityDayCoursePlan", "FitOperate.operUserPlan ydNetCallBack msg = " + apiResult.getMessage());
        }
    };
    /**
     * Read from the day_index extra, and -1 when the extra is absent, as with launchWithPlan. A
     * negative value makes showPlan open today's date.
     */
    private int dayIndex;

    /**
     * Fires when the user picks a date, and showDay redraws the title and details for that day.
     */
    private FitnessCourseDatePicker.OnDateChangedListener dateChangedListener =
            new FitnessCourseDatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(long millis) {
                    showDay(millis);
                }
            };

    private FitnessCourseDatePicker.OnMonthChangedListener monthChangedListener =
            new FitnessCourseDatePicker.OnMonthChangedListener() {
                @Override
                public void onMonthChanged(int year, int month) {
                    // The picker's month, 1 to 12, is passed on unchanged to
                    // CalendarUtils.toMillis. The resulting time is used only to compare year and
                    // month against the first and last plan days.
                    long calendar = CalendarUtils.toMillis(new int[]{year, month});
                    updateDateArrows(calendar);
                }
            };

    /**
     * Shared by the page's own views and by the feedback popup views bound in bindFeedbackViews,
     * so one switch on view id serves both.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.day_course_plan_back_iv:
                    onBackPressed();
                    break;
                case R.id.day_course_plan_left_datepage_iv:
                    datePicker.previousMonth();
                    break;
                case R.id.day_course_plan_right_datepage_iv:
                    datePicker.nextMonth();
                    break;
                case R.id.day_course_plan_start_tv:
                    // The start button does nothing until a plan day is selected. Checks run in
                    // order: the membership gate, then connectivity, and only then the spinner and
                    // startDownload, so the spinner is never shown for the first two exits.
                    if (selectedDay != null) {
                        if (PlanHomepage.getMemberFlag() == 0 && selectedDay.isFree == 1) {
                            ActivityFitnessVipPrivilege.launch(ActivityDayCoursePlan.this);
                            break;
                        }
                        if (!NetStatusObserver.getCurrentState().isConnected) {
                            showNoNetworkDialog();
                            break;
                        }
                        showProgress();
                        startDownload();
                    }
                    break;
                case R.id.fitness_quit_feedback_close_iv:
                    dismissFeedbackPopup();
                    break;
                case R.id.fitness_quit_feedback_1_tv:
                    // Each option highlights itself, submits its own label as the feedback text
                    // and reports its option number, 1 to 4, together with the plan id.
                    feedback1Tv.setBackgroundResource(R.drawable.shape_orange_17conner);
                    feedback1Tv.setTextColor(Color.WHITE);
                    TextView tv1 = (TextView) v;
                    submitFeedback(String.valueOf(tv1.getText()));
                    EventReporter.reportEvent(10158, planId, 1, null);
                    break;
                case R.id.fitness_quit_feedback_2_tv:
                    feedback2Tv.setBackgroundResource(R.drawable.shape_orange_17conner);
                    feedback2Tv.setTextColor(Color.WHITE);
                    TextView tv2 = (TextView) v;
                    submitFeedback(String.valueOf(tv2.getText()));
                    EventReporter.reportEvent(10158, planId, 2, null);
                    break;
                case R.id.fitness_quit_feedback_3_tv:
                    feedback3Tv.setBackgroundResource(R.drawable.shape_orange_17conner);
                    feedback3Tv.setTextColor(Color.WHITE);
                    TextView tv3 = (TextView) v;
                    submitFeedback(String.valueOf(tv3.getText()));
                    EventReporter.reportEvent(10158, planId, 3, null);
                    break;
                case R.id.fitness_quit_feedback_4_tv:
                    feedback4Tv.setBackgroundResource(R.drawable.shape_orange_17conner);
                    feedback4Tv.setTextColor(Color.WHITE);
                    TextView tv4 = (TextView) v;
                    submitFeedback(String.valueOf(tv4.getText()));
                    EventReporter.reportEvent(10158, planId, 4, null);
                    break;
            }
        }
    };

    /**
     * Drives the start button as a progress display. onProgress replaces its text and shows the
     * bar, and both onAllDone and onDownloadFailed restore the orange button and the start text,
     * hide the bar and clear downloading.
     */
    private DownloadManager.DownloadCallback downloadListener = new DownloadManager.DownloadCallback() {
        @Override
        public void onAllDone() {
            Log.d("ActivityDayCoursePlan", "onDownloadFinished: ");
            downloading = false;
            startTv.setBackgroundColor(getResources().getColor(R.color.orange_color));
            startTv.setText(getString(R.string.string_1313));
            downloadPb.setVisibility(View.GONE);
        }

        @Override
        public void onProgress(int currProgress, DownloadManager task) {
            int total = task.getTotalVideoSize();
            startTv.setBackgroundColor(Color.TRANSPARENT);
            // currProgress is on the bar's scale, and the shown amount is total * currProgress /
            // max in integer math: with total 200, progress 30 and max 100 it shows 60 of 200.
            // Above max only the bar is updated, not the text.
            if (currProgress <= downloadPb.getMax()) {
                startTv.setText(String.format(getString(R.string.string_1344),
                        String.valueOf(total * currProgress / downloadPb.getMax()), String.valueOf(total)));
            }
            downloadPb.setVisibility(View.VISIBLE);
            downloadPb.setProgress(currProgress);
        }

        @Override
        public void onDownloadFailed(DownloadManager task) {
            Log.d("ActivityDayCoursePlan", "onDownloadFail: ");
            downloading = false;
            startTv.setBackgroundColor(getResources().getColor(R.color.orange_color));
            startTv.setText(getString(R.string.string_1313));
            downloadPb.setVisibility(View.GONE);
            // No retry dialog is shown while the activity is finishing.
            if (!isFinishing()) {
                showDownloadFailDialog(task);
            }
        }
    };

    /**
     * Opens the screen without a day_index extra, so initData reads -1 and the plan opens on
     * today's date. A false hasPlan makes initData also call operateUserPlan with add.
     */
    public static void launchWithPlan(Context context, int planId, boolean hasPlan) {
        Intent intent = new Intent(context, ActivityDayCoursePlan.class);
        intent.putExtra("plan_id", planId);
        intent.putExtra("has_plan", hasPlan);
        context.startActivity(intent);
    }

    /**
     * Like launchWithPlan, but showPlan jumps to the plan day whose dayIndex matches. If none
     * matches, today's date is used.
     */
    public static void launchWithDay(Context context, int planId, int dayIndex, boolean hasPlan) {
        Intent intent = new Intent(context, ActivityDayCoursePlan.class);
        intent.putExtra("plan_id", planId);
        intent.putExtra("day_index", dayIndex);
        intent.putExtra("has_plan", hasPlan);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_day_course_plan);
        // Registration pairs with the unregister in onDestroy. initViews must run before initData,
        // which attaches listeners to the views initViews finds.
        EventBus.getDefault().register(this);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // While a download runs, back goes through showQuitDialog, which cancels the download
        // before asking.
        if (downloading) {
            showQuitDialog();
        } else {
            if (!isFinishing()) {
                super.onBackPressed();
            }
        }
    }

    private void initViews() {
        backIv = (ImageView) findViewById(R.id.day_course_plan_back_iv);
        titleTv = (TextView) findViewById(R.id.day_course_plan_title_tv);
        leftDatePageIv = (ImageView) findViewById(R.id.day_course_plan_left_datepage_iv);
        rightDatePageIv = (ImageView) findViewById(R.id.day_course_plan_right_datepage_iv);
        itemsRv = (RecyclerView) findViewById(R.id.day_course_plan_items_rv);
        adapter = new DayCourseItemAdapter(this);
        itemsRv.setLayoutManager(new LinearLayoutManager(this));
        itemsRv.setAdapter(adapter);
        datePicker = (FitnessCourseDatePicker) findViewById(R.id.day_course_plan_date_fcdp);
        bannerBgSdv = (SimpleDraweeView) findViewById(R.id.day_course_plan_banner_bg_sdv);
        dateTv = (TextView) findViewById(R.id.day_course_plan_date_tv);
        totalTimeTv = (TextView) findViewById(R.id.day_course_plan_total_time_tv);
        totalCalTv = (TextView) findViewById(R.id.day_course_plan_total_cal_tv);
        todayCompleteCntTv = (TextView) findViewById(R.id.day_course_plan_today_complete_cnt_tv);
        startTv = (TextView) findViewById(R.id.day_course_plan_start_tv);
        downloadPb = (ProgressBar) findViewById(R.id.day_course_plan_download_pb);
    }

    /**
     * Listeners go on the fixed views first. The plan request then runs with the spinner up until
     * planCallback dismisses it. With a null intent nothing is fetched and the screen stays empty.
     */
    private void initData() {
        backIv.setOnClickListener(clickListener);
        leftDatePageIv.setOnClickListener(clickListener);
        rightDatePageIv.setOnClickListener(clickListener);
        startTv.setOnClickListener(clickListener);

        Intent intent = getIntent();
        if (intent != null) {

            planId = intent.getIntExtra("plan_id", 0);
            dayIndex = intent.getIntExtra("day_index", -1);

            showProgress();

            ExercisePlanApi.fetchPlanDetail(planId, planCallback);

            // A missing has_plan extra counts as false, so the add request is sent.
            if (!intent.getBooleanExtra("has_plan", false)) {
                ExercisePlanApi.operateUserPlan(planId, "add", netCallback);
            }
        }
    }

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Notifies FitnessScienceController with false on every destroy, and unregisters from
        // EventBus to match the registration in onCreate.
        FitnessScienceController.getInstance().notifyScienceChanged(false);

        EventBus.getDefault().unregister(this);
    }

    /**
     * The picker is first built around the current time, so the arrows reflect the current month.
     * The shown day then comes from dayIndex. dayStartMillis already fills the details for the
     * indexed day, and showDay fills them again by date and moves the picker to that day.
     */
    private void showPlan(UserPlan pi) {
        planInfo = pi;

        long in = System.currentTimeMillis();
        refreshDatePicker(in);
        long dayMillis;
        if(dayIndex < 0){
            dayMillis = System.currentTimeMillis();
        } else {
            dayMillis =dayStartMillis(dayIndex);
        }

        showDay(dayMillis);
    }

    /**
     * Listeners are set before setupCalendar, so picks and month changes after setup reach this
     * activity. updateDateArrows then marks the arrows for the month of in.
     */
    private void refreshDatePicker(long in) {
        datePicker.setVisibility(View.VISIBLE);
        datePicker.setDateChangedListener(dateChangedListener);
        datePicker.setMonthChangedListener(monthChangedListener);
        datePicker.setInTimes(in);
        datePicker.setPlanDetailInfo(planInfo);
        datePicker.setupCalendar();

        updateDateArrows(in);
    }

    /**
     * Formats the title as yyyy/MM/dd in the default locale and time zone, moves the picker, then
     * takes the first plan day on the same calendar day. dayTime is scaled by 1000 before
     * comparing, to match the millisecond values used here. costTime and caloric use integer
     * division, so 1530 and 45300 show as 25min and 45Kcal. With no match the previous details and
     * selectedDay stay, and a fixed toast is shown.
     */
    private void showDay(long dayMillis) {
        SimpleDateFormat formator = new SimpleDateFormat("yyyy/MM/dd");
        this.titleTv.setText(formator.format(dayMillis));
        datePicker.setInTimes(dayMillis);
        datePicker.setupCalendar();
        boolean ok = false;
        for (int i = 0; i < planInfo.planInfos.size(); i++) {
            UserPlan.PlanDay plan = planInfo.planInfos.get(i);
            if (DateUtil.isSameDay(plan.dayTime * 1000L, dayMillis)) {
                ok = true;
                selectedDay = plan;
                bannerBgSdv.setImageURI(plan.imageUrl);
                dateTv.setText("DAY " + plan.dayIndex);
                totalTimeTv.setText(plan.costTime / 60L + "min");
                totalCalTv.setText(plan.caloric / 1000 + "Kcal");
                todayCompleteCntTv.setText(String.format(getString(R.string.string_1311), String.valueOf(plan.todayCompleteCnt)));
                adapter.setCourse(plan, plan.isFree, planId);
                break;
            }
        }
        if (!ok) {
            ToastUtils.showToastWithAppContext("当天没有计划");
        }
    }

    /**
     * Finds the plan day by dayIndex and fills the detail views as a side effect. Returns its
     * dayTime in milliseconds, or the current time when no day has that index.
     */
    private long dayStartMillis(int dayIndex){
        long dayMillis = System.currentTimeMillis();
        for (int i = 0; i < planInfo.planInfos.size(); i++) {
            UserPlan.PlanDay plan = planInfo.planInfos.get(i);
            if (plan.dayIndex == dayIndex) {
                selectedDay = plan;
                bannerBgSdv.setImageURI(plan.imageUrl);
                dateTv.setText("DAY " + plan.dayIndex);
                totalTimeTv.setText(plan.costTime / 60L + "min");
                totalCalTv.setText(plan.caloric / 1000 + "Kcal");
                todayCompleteCntTv.setText(String.format(getString(R.string.string_1311), String.valueOf(plan.todayCompleteCnt)));
                adapter.setCourse(plan, plan.isFree, planId);
                dayMillis = plan.dayTime * 1000L;
                break;
            }
        }
        return dayMillis;
    }

    /**
     * Greys out the left arrow when calendar falls in the first plan day's year and month, and the
     * right arrow for the last plan day's. These read planInfos in list order, so the first and
     * last entries must be the earliest and latest. Only the icons change; the click handler still
     * pages the picker.
     */
    private void updateDateArrows(long calendar) {
        UserPlan.PlanDay firstPlan = planInfo.planInfos.get(0);
        UserPlan.PlanDay lastPlan = planInfo.planInfos.get(planInfo.planInfos.size() - 1);
        if (DateUtil.isSameYearMonth(firstPlan.dayTime * 1000L, calendar)) {
            leftDatePageIv.setImageResource(R.mipmap.ic_datepage_left_untouch);
        } else {
            leftDatePageIv.setImageResource(R.mipmap.ic_datepage_left);
        }
        if (DateUtil.isSameYearMonth(lastPlan.dayTime * 1000L, calendar)) {
            rightDatePageIv.setImageResource(R.mipmap.ic_datepage_right_untouch);
        } else {
            rightDatePageIv.setImageResource(R.mipmap.ic_datepage_right);
        }
    }

    /**
     * Each call makes a new DownloadManager for the whole plan and replaces courseDownloader. The
     * result arrives in onDetailsLoaded, which dismisses the spinner shown by the caller.
     */
    private void startDownload() {
        if (planInfo != null) {
            courseDownloader = new DownloadManager(planInfo);
            courseDownloader.setDoneListener(new DownloadManager.DoneListener() {
                @Override
                public void onDetailsLoaded() {
                    // Once the manager has checked what is needed, missing files go through
                    // handleDownloader. With nothing missing, the player opens directly. Without a
                    // selected day, the screen closes instead.
                    dismissProgress();
                    if (courseDownloader.needsDownload()) {
                        handleDownloader(courseDownloader);
                    } else {
                        Intent intent = new Intent(ActivityDayCoursePlan.this, CourseVideoPlayerActivity.class);
                        if (selectedDay != null) {
                            intent.putExtra("plan_info_all", selectedDay);
                            startActivity(intent);
                            Map<String, Object> param = new HashMap<String, Object>();
                            param.put("event_value2", 1012);
                            EventReporter.reportEvent(10155, planId,
                                    selectedDay.dayIndex, param);
                        } else {
                            finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Attaches downloadListener before any start, so progress reaches the button. With storage
     * permission granted, a non-Wi-Fi connection asks first through showDownloadConfirmDialog,
     * while Wi-Fi starts at once. When checkPermission returns false nothing starts here. The
     * event report runs whenever a day is selected, whichever branch was taken.
     */
    private void handleDownloader(DownloadManager downloader) {
        downloader.setCallback(downloadListener);

        if (PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.getCode(PermissionRequestCode.kRequestCodeStorage))) {

            if (!NetUtil.isWifiConnected(this)) {
                showDownloadConfirmDialog(downloader);
            } else {
                downloader.start();
                downloading = true;
            }
        }

        if (selectedDay != null) {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("event_value2", 1);
            EventReporter.reportEvent(10155, planId,
                    selectedDay.dayIndex, param);
        }
    }

    private void showNoNetworkDialog() {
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

    private void showDownloadConfirmDialog(final DownloadManager downloader) {
        final ConfirmInfoDialog dialog = new ConfirmInfoDialog(this);
        // The size in the title comes from courseDownloader, the same object that every shown
        // caller passes to handleDownloader.
        dialog.setTitleText(String.format(getString(R.string.string_1370), String.valueOf(courseDownloader.getTotalVideoSize())));
        dialog.setConfirmText(getString(R.string.string_1375));
        dialog.setCancelText(getString(R.string.string_1374));
        dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirm starts the download and sets downloading. Cancel only closes the dialog
                // and leaves the button unchanged.
                if (downloader != null) {
                    downloader.start();
                    downloading = true;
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
        // Shown only while the activity is not finishing.
        if (!isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Retry does not reuse the failed manager. After a connectivity check it goes back through
     * startDownload, which builds a new one.
     */
    private void showDownloadFailDialog(final DownloadManager downloader) {
        final ConfirmInfoDialog dialog = new ConfirmInfoDialog(this);
        dialog.setTitleText(getString(R.string.string_1373));
        dialog.setConfirmText(getString(R.string.string_1381));
        dialog.setCancelText(getString(R.string.string_1374));
        dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (!NetStatusObserver.getCurrentState().isConnected) {
                    showNoNetworkDialog();
                } else {
                    showProgress();
                    startDownload();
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
     * The download is cancelled as soon as the dialog opens, before the user answers. Confirm
     * closes the screen. Cancel hands courseDownloader to handleDownloader again, which repeats
     * the permission and Wi-Fi checks before starting.
     */
    private void showQuitDialog() {
        if (courseDownloader != null) {
            courseDownloader.cancel();
        }

        final ConfirmInfoDialog dialog = new ConfirmInfoDialog(this);
        dialog.setTitleText(getString(R.string.string_1371));
        dialog.setConfirmText(getString(R.string.string_1382));
        dialog.setCancelText(getString(R.string.string_1374));
        dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                handleDownloader(courseDownloader);
            }
        });
        dialog.show();
    }

    private void submitFeedback(String feedback) {
        // All three ids must be non-zero. courseId and actionId come only from a CourseEvent.
        // Otherwise nothing is sent and the popup stays open.
        if (courseId == 0 || planId == 0 || actionId == 0) {
            return;
        }
        showProgress();
        // The popup closes and the spinner is dismissed on any response, success or not.
        ExercisePlanApi.sendFeedback(courseId, planId, actionId, feedback, new NetCallbacks.NetCallback() {
            @Override
            public void onNetFinished(ApiResult apiResult) {
                dismissProgress();
                dismissFeedbackPopup();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only events named ActivityDayCoursePlanEVENT are handled, on the main thread. They store the
     * course and action ids for submitFeedback and open the popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CourseEvent event) {
        if (event != null && "ActivityDayCoursePlanEVENT".equals(event.getEventName())) {
            courseId = event.getCourseId();
            actionId = event.getActionId();
            showFeedbackPopup();
        }
    }

    /**
     * Each call inflates a new popup and rebinds the four feedback fields, so those fields point
     * at the latest popup. The popup is full screen width and 330dp tall, pinned to the bottom,
     * with outside touch turned off.
     */
    private void showFeedbackPopup() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.layout_fitness_quit_feedback_popuwindow, getRootView(), false);
        bindFeedbackViews(view);
        feedbackPopup = new PopupWindow(view);
        feedbackPopup.setWidth(DisplayUtils.getScreenWidth(this));
        feedbackPopup.setHeight(DisplayUtils.dp2px(this, 330.0F));
        feedbackPopup.getContentView().setFocusable(true);
        feedbackPopup.getContentView().setFocusableInTouchMode(true);
        feedbackPopup.setOutsideTouchable(false);
        feedbackPopup.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
    }

    private void bindFeedbackViews(View root) {
        ImageView closeIv = (ImageView) root.findViewById(R.id.fitness_quit_feedback_close_iv);
        feedback1Tv = (TextView) root.findViewById(R.id.fitness_quit_feedback_1_tv);
        feedback2Tv = (TextView) root.findViewById(R.id.fitness_quit_feedback_2_tv);
        feedback3Tv = (TextView) root.findViewById(R.id.fitness_quit_feedback_3_tv);
        feedback4Tv = (TextView) root.findViewById(R.id.fitness_quit_feedback_4_tv);
        closeIv.setOnClickListener(clickListener);
        feedback1Tv.setOnClickListener(clickListener);
        feedback2Tv.setOnClickListener(clickListener);
        feedback3Tv.setOnClickListener(clickListener);
        feedback4Tv.setOnClickListener(clickListener);
    }

    /**
     * Closes only the most recent popup, since feedbackPopup holds the last one created.
     */
    private void dismissFeedbackPopup() {
        if (feedbackPopup != null) {
            feedbackPopup.dismiss();
        }
    }
}
