/*
 * Shows one exercise plan fetched by id. start() passes the id as an intent extra, onCreate binds
 * the views, and initData requests the plan detail while a progress indicator is shown. The
 * request callback hands a successful UserPlan to showPlan, which sets up the date picker, fills
 * the summary texts and reveals the sign-up button; any other response code shows the server
 * message. Picking a date, and the first call made for today, looks up that day in the plan's day
 * list and passes its courses to the list adapter. The plan field must be set by showPlan before
 * any date lookup runs.
 */
package com.talsaro.sporti.health.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.ExercisePlanApi;
import com.talsaro.sporti.fitness.activity.ActivityDayCoursePlan;
import com.talsaro.sporti.fitness.activity.ActivityFitnessVipPrivilege;
import com.talsaro.sporti.fitness.adapter.DayCourseItemAdapter;
import com.talsaro.sporti.fitness.model.PlanHomepage;
import com.talsaro.sporti.fitness.model.UserPlan;
import com.talsaro.sporti.fitness.widget.FitnessCourseDatePicker;

import java.text.DecimalFormat;

public class HealthSportPlanActivity extends ActivitySportBase {
    private TextView titleView;  //title
    private ImageView topbarBackView;
    private TextView retestView;  //重新测试

    private TextView goalView;
    private TextView periodView;
    private TextView avgTimeView;
    private TextView calView;

    private FrameLayout datePickerContainer;
    private FitnessCourseDatePicker datePicker;
    private RecyclerView courseRecyclerView;
    private DayCourseItemAdapter courseAdapter;

    private TextView signUpView;

    private int planId;
    private UserPlan plan;

    /**
     * The "plan_id" key must match the one initData reads; if the extra is missing it reads back
     * as 0.
     */
    public static void start(int plan_id, Context context) {
        Intent intent = new Intent(context, HealthSportPlanActivity.class);
        intent.putExtra("plan_id", plan_id);
        context.startActivity(intent);
    }

    //data
    private RequestCallback planResultCallback = new RequestCallback() {
        @Override
        public <T extends JsonEntity> void onRequest(int code, String msg, T jsonObject, CancelAble task) {
            dismissProgress();
            if (code == 0) {
                if (jsonObject instanceof UserPlan) {
                    UserPlan plan = (UserPlan) jsonObject;
                    showPlan(plan);
                }
            } else {
                ToastUtils.showShortToast(HealthSportPlanActivity.this, msg);
            }
        }
    };

    /**
     * Forwards picker selections to the private onDateChanged. It is attached only inside
     * showPlan, once the plan that the lookup reads has been stored.
     */
    private FitnessCourseDatePicker.OnDateChangedListener dateChangedListener = new FitnessCourseDatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(long newDate) {
            HealthSportPlanActivity.this.onDateChanged(newDate);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.health_sport_plan_topbar_back_iv:
                    finish();
                    break;

                // Retest opens the user-info form and finishes this screen, so this screen is no
                // longer on the back stack behind the form.
                case R.id.health_sport_plan_retest_tv:
                    HealthUserInfoActivity.start(HealthSportPlanActivity.this);
                    finish();
                    break;
                case R.id.health_sport_plan_sign_up_tv:
                    // A member flag of 1 opens the day course plan for this planId; any other
                    // value opens the membership purchase screen.
                    if (PlanHomepage.getMemberFlag() == 1) {
                        //代表会员用户可以开启课程页
                        ActivityDayCoursePlan.launchWithPlan(HealthSportPlanActivity.this, planId, false);
                    } else {
                        //跳转购买会员页面
                        ActivityFitnessVipPrivilege.launch(HealthSportPlanActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_sport_plan);
        setTitle(R.string.string_1358);
        initViews();
        initData();
    }

    private void initViews() {
        topbarBackView = findViewById(R.id.health_sport_plan_topbar_back_iv);
        titleView = findViewById(R.id.health_sport_plan_title_tv);
        retestView = findViewById(R.id.health_sport_plan_retest_tv);
        goalView = findViewById(R.id.health_sport_plan_goal_tv);
        periodView = findViewById(R.id.health_sport_plan_period_tv);
        avgTimeView = findViewById(R.id.health_sport_plan_avg_time_tv);
        calView = findViewById(R.id.health_sport_plan_cal_tv);
        datePickerContainer = findViewById(R.id.health_sport_plan_datepicker_fl);
        datePicker = findViewById(R.id.health_sport_plan_datepicker);
        courseRecyclerView = findViewById(R.id.health_sport_plan_course_rv);
        courseAdapter = new DayCourseItemAdapter(this);
        courseRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        courseRecyclerView.setAdapter(courseAdapter);
        signUpView = findViewById(R.id.health_sport_plan_sign_up_tv);
    }

    /**
     * Only back and retest get listeners here. Sign-up gets its listener in showPlan, so tapping
     * it before a plan has loaded does nothing.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent, and the request is still sent with that id.
            planId = intent.getIntExtra("plan_id", 0);
            showProgress();
            ExercisePlanApi.fetchPlanDetail(planId, planResultCallback);
        }
        topbarBackView.setOnClickListener(clickListener);
        retestView.setOnClickListener(clickListener);
    }

    /**
     * The plan field is stored first because the onDateChanged call below reads plan.planInfos.
     * The picker gets its listener, the current time and the plan before setupCalendar is called.
     */
    private void showPlan(UserPlan plan) {
        this.plan = plan;

        datePickerContainer.setVisibility(View.VISIBLE);
        datePicker.setDateChangedListener(dateChangedListener);
        datePicker.setInTimes(System.currentTimeMillis());
        datePicker.setPlanDetailInfo(plan);
        datePicker.setupCalendar();
        //默认选中当天
        onDateChanged(System.currentTimeMillis());
        titleView.setText(plan.planTitle);
        if (plan.extraInfo != null) {
            goalView.setText(plan.extraInfo.planAim);
            // The period is totalDays followed by a unit string.
            periodView.setText(String.valueOf(plan.extraInfo.totalDays) + getString(R.string.string_887));
            // avgDayTime is divided by 60 and shown as minutes, so 1800 becomes 30.
            avgTimeView.setText(String.valueOf(plan.extraInfo.avgDayTime / 60L) + getString(R.string.string_10000045)); //分钟
            // The calorie figure is allCalories / 1000, and the weight estimate divides that by
            // 9000 and keeps one decimal. For example, allCalories 18000000 gives 18000, shown as
            // "18000Kcal" and "2.0kg".
            double total = plan.extraInfo.allCalories / 1000;
            DecimalFormat format = new DecimalFormat("#0.0");
            calView.setText(String.format(getString(R.string.string_1379), plan.extraInfo.allCalories / 1000 + "Kcal", format.format(total / 9000.0) + "kg"));
        }

        signUpView.setVisibility(View.VISIBLE);
        signUpView.setOnClickListener(clickListener);
    }

    /**
     * Scans plan.planInfos in order for the first day whose dayTime, multiplied by 1000 to compare
     * with millisecond timestamps, falls on the same day as newDate. That day's courses, its free
     * flag and planId go to the adapter. If nothing matches, the adapter keeps its previous
     * content and a toast is shown.
     */
    private void onDateChanged(final long newDate) {
        boolean find = false;
        //计算所属的天
        for (int i = 0; i < plan.planInfos.size(); i++) {
            UserPlan.PlanDay day = plan.planInfos.get(i);
            if (DateUtil.isSameDay(day.dayTime * 1000L, newDate)) {
                //展现那一天的课程
                courseAdapter.setCourse(day, day.isFree, planId);
                find = true;
                break;
            }
        }
        if (!find) {
            ToastUtils.showToastWithAppContext("当天没有计划");
        }
    }

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }
}
