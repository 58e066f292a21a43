/*
 * Shows one health-test result (heart rate, blood pressure, blood viscosity, blood oxygen) and
 * then routes the user onward from the share button. onCreate binds the views and sets up the
 * pulse wave, and every onResume reloads the report: first from the local database by id,
 * otherwise through HealthApi, whose reply comes back in onNetFinished. Both paths end in
 * showReport, which writes each value's text and slides a marker along a three-band axis. Markers
 * and item layouts appear in sequence through animationIndex and itemIndex, which keep counting
 * across the whole Activity. scrollHandler then waits until the content is taller than the visible
 * bottom and animates a slow scroll down.
 */
package com.talsaro.sporti.health.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.AppConfig;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.data2.HealthApi;
import com.talsaro.sporti.health.data2.HealthLevels;
import com.talsaro.sporti.health.database.HealthDatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HealthResultActivity extends ActivitySportBase implements View.OnClickListener, NetCallbacks.NetCallback {

    private Context context;
    private String reportId;
    private FrameLayout resultLayout;
    private TextView heartRateNumberTv, bloodPressureNumberTv, bloodViscosityNumberTv, bloodOxygenNumberTv, heartRatePositionTv, lowPressurePositionTv, highPressurePositionTv, bloodViscosityPositionTv, bloodOxygenPositionTv, shareTv, bvLowTv, bvHighTv;
    private XPulseView pulseView;
    private HealthReport report;
    private String reportJson;
    /**
     * Axis width in pixels; 0 means not yet measured, and ensureAxisLength fills it on first use.
     */
    private int axisLength = 0;//坐标轴总长
    private LinearLayout itemLayout1, itemLayout2, itemLayout3, itemLayout4;
    private ScrollView scrollView;
    private RelativeLayout rootLayout;

    /**
     * Polls layout size: while the content is no taller than the visible bottom, it re-sends
     * message 0 to itself; once it is taller, it scrolls from the top to the content height after
     * 1.5 s.
     */
    private final Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                final int measuredHeight = scrollView.getChildAt(0).getMeasuredHeight();//测量scrollView内容高度

                //可视区域底部 = 当前滚动位置 + ScrollView高度
                int finalY = scrollView.getScrollY() + scrollView.getHeight();

                // A height of 0 means the child has not been measured yet, so this falls through
                // to the re-send branch and tries again.
                if (measuredHeight > 0 && measuredHeight >= finalY) {
                    //1.5秒后执行滚动动画
                    scrollHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollAnimation(0, measuredHeight);
                            scrollHandler.removeCallbacks(null);
                        }
                    }, 1500);
                } else {
                    scrollHandler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The field is assigned before super.onCreate so it is already set for any code that runs
        // during base-class setup.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_result);
        initViews();
        initData();
    }

    /**
     * A null context does nothing. The id goes in the "reportId" extra, which initData reads back.
     */
    public static void start(Context context, String str) {
        if (context == null)
            return;
        Intent intent = new Intent(context, HealthResultActivity.class);
        intent.putExtra("reportId", str);
        context.startActivity(intent);
    }

    public void initViews() {
        setTitle(R.string.string_1167);
        navigationBar().setRightImage(R.mipmap.icon_health_feedback);

        resultLayout = (FrameLayout) findViewById(R.id.ll_activity_health_result);
        //测试结果值
        heartRateNumberTv = (TextView) findViewById(R.id.tv_heart_rate_number_activity_health_result);
        bloodPressureNumberTv = (TextView) findViewById(R.id.tv_blood_pressure_number_activity_health_result);
        bloodViscosityNumberTv = (TextView) findViewById(R.id.tv_blood_viscosity_number_activity_health_result);
        bloodOxygenNumberTv = (TextView) findViewById(R.id.tv_blood_oxygen_number_activity_health_result);

        //测试结果位置、圈标
        heartRatePositionTv = (TextView) findViewById(R.id.tv_heart_rate_position_activity_health_result);
        highPressurePositionTv = (TextView) findViewById(R.id.tv_blood_pressure_position_activity_health_result);
        lowPressurePositionTv = (TextView) findViewById(R.id.tv_blood_pressure_2_position_activity_health_result);
        bloodViscosityPositionTv = (TextView) findViewById(R.id.tv_blood_viscosity_position_activity_health_result);
        bloodOxygenPositionTv = (TextView) findViewById(R.id.tv_blood_oxygen_position_activity_health_result);
        pulseView = (XPulseView) findViewById(R.id.pulse_view_activity_health_result);

        shareTv = (TextView) findViewById(R.id.tv_share_activity_result);

        //血液粘度范围、数字
        bvLowTv = (TextView) findViewById(R.id.tv_bv_low_activity_health_result);
        bvHighTv = (TextView) findViewById(R.id.tv_bv_height_activity_health_result);

        itemLayout1 = (LinearLayout) findViewById(R.id.lin_item1);
        itemLayout2 = (LinearLayout) findViewById(R.id.lin_item2);
        itemLayout3 = (LinearLayout) findViewById(R.id.lin_item3);
        itemLayout4 = (LinearLayout) findViewById(R.id.lin_item4);
        scrollView = (ScrollView) findViewById(R.id.activity_health_sv);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_health_rl);

    }

    /**
     * A "test_from_type" of 2 in the account cache changes the share button's text here and its
     * target in onClick.
     */
    public void initData() {
        reportId = getIntent().getStringExtra("reportId");
        // 来自运动方案时，修改按钮文字并隐藏完成按钮
        if (AccountHelper.getCache().getInt("test_from_type", 0) == 2) {
            shareTv.setText(getString(R.string.string_1346));
            navigationBar().setNaviCompleteVisibility(View.GONE);
        }

        shareTv.setOnClickListener(this);

        //设置脉搏波动画
        initPulseView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        //获取记录
        loadReport();
    }


    /**
     * 获取记录值（优先从缓存中取）
     */

    private void loadReport() {
        // reportId must be a numeric string, because Long.parseLong throws on null or non-digits.
        // A report found in the database skips the network call and the progress dialog.
        HealthReport cached = HealthDatabaseManager.getInstance(this).getRecordByReportId(Long.parseLong(reportId));
        report = cached;
        if (report != null) {
            showReport(cached);
        } else {
            showProgress();
            HealthApi.getRecordDetail(this, reportId);
        }
    }


    /**
     * Results after the Activity has begun finishing are dropped. On success, data.user_health is
     * parsed into a new report, and the whole data object is kept as JSON text in reportJson.
     */
    @Override
    public void onNetFinished(ApiResult apiResult) {
        if (isFinishing()) return;
        dismissProgress();
        if (apiResult.isSuccess()) {
            report = new HealthReport();
            JSONObject body = apiResult.getBody();
            JSONObject data = body.optJSONObject("data");
            reportJson = data.toString();
            JSONObject user_health = data.optJSONObject("user_health");
            report.parseJson(user_health);
            showReport(report);
        } else {
            ToastUtils.showToastWithAppContext(apiResult.getMessage());
        }
    }

    /**
     * Called on every resume, so the marker and item counters keep counting and the scroll poll
     * starts again each time.
     */
    public void showReport(HealthReport mData) {
        if (mData == null) return;
        if (isFinishing()) return;
        dismissProgress();
        showHeartRate(mData.getHeartRate());//心率
        showBloodPressure(mData.getDiastolicPressure(), mData.getSystolicPressure());//血压
        showBloodViscosity(mData.getBloodViscosity());//血液粘度
        showBloodOxygen(mData.getBloodOxygen());//血氧

        // 此处增加获焦，延时测量可以滑动范围，慢慢向下滚动
        rootLayout.setFocusable(true);
        // Starts the scrollHandler poll; the scroll itself waits until layout has given the
        // content its height.
        scrollHandler.sendEmptyMessage(0);

    }

    /**
     * 滚动动画
     *
     * @param startY 开始y坐标
     * @param endY   结束y坐标
     */
    private void scrollAnimation(int startY, int endY) {
        // Each animated value calls smoothScrollTo, so over 2 s the view moves from startY to
        // endY.
        ValueAnimator animator = ValueAnimator.ofInt(startY, endY);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                scrollView.smoothScrollTo(0, animatedValue);
            }
        });
        animator.start();
    }


    @Override
    public void onClick(View view) {
        // Reports the event, then chooses the next screen: test_from_type 2 goes to the sport-info
        // form; otherwise a VIP account goes straight to the report detail. Non-VIP accounts go to
        // the VIP page when payPoint.detailedReport is 1, and to the plain report page otherwise.
        if (view.getId() == R.id.tv_share_activity_result) {
            // 事件统计
            EventReporter.reportEvent(148, 6, 1, null);

            // 来自运动方案，进入运动信息填写页面
            if (AccountHelper.getCache().getInt("test_from_type", 0) == 2) {
                HealthSportInfoActivity.start(reportId, this);
            } else {
                if (AccountHelper.getAccount().vip() == 1) { // 已开通VIP直接跳转到数据报告详情页面
                    HealthReportDetailActivity.start(this, reportId);
                } else {
                    // With no payPoint configured, it returns here without navigating and without
                    // finishing.
                    if (AppConfig.getInstance().payPoint == null) return;
                    if (AppConfig.getInstance().payPoint.detailedReport == 1) { // 跳转到V+
                        HealthVipPrivilegeActivity.start(this, 2);
                    } else { // 否则跳转到数据报告
                        HealthReportActivity.start(this, reportId);
                    }
                }
            }

            // Closes this screen after any of the navigations above.
            finish();
        }
    }

    /**
     * The axis is split into equal thirds: under 60, 60 to 99, and 100 to 180, with anything above
     * 180 pinned near the end. Example: a 990 px axis gives 330 px bands, and 80 bpm maps to 330 *
     * (20 / 40) + 330 = 495 px.
     */
    private void showHeartRate(int heartRate) {
        ensureAxisLength();//滚动条总长度
        String pulse = context.getString(R.string.string_1168) + " " + heartRate + " " + context.getString(R.string.unit_bpm);
        heartRateNumberTv.setText(pulse);
        int mTotalLength = axisLength / 3;//滚动条三等分的长度

        if (heartRate < 60) {//低于60：第一段
            animateMarker(heartRatePositionTv, (int) (mTotalLength * (heartRate / 60.0)));
        } else if (heartRate >= 100) {//100~180：第三段
            if (heartRate > 180) {
                animateMarker(heartRatePositionTv, axisLength - 2);
            } else {
                animateMarker(heartRatePositionTv, (int) (mTotalLength * ((heartRate - 100) / 80.0)) + mTotalLength * 2);
            }
        } else {//60~100：第二段
            animateMarker(heartRatePositionTv, (int) (mTotalLength * ((heartRate - 60) / 40.0)) + mTotalLength);

        }
    }

    /**
     * 血压
     * @param lowBloodPressure 低压
     * @param highBloodPressure 高压
     */
    private void showBloodPressure(int lowBloodPressure, int highBloodPressure) {
        ensureAxisLength();//滚动条总长度
        // 高低血压
        String bloodPressure = context.getString(R.string.string_1226) + " " + highBloodPressure + " / " + lowBloodPressure + " " + context.getString(R.string.unit_mm_hg);
        bloodPressureNumberTv.setText(bloodPressure);
        int mTotalLength = axisLength / 3;//滚动条三等分的长度
        if (lowBloodPressure < 60) {//低压低于60：第一段
            animateMarker(lowPressurePositionTv, (int) (mTotalLength * (lowBloodPressure / 60.0)));
        } else if (lowBloodPressure >= 90) {//低压90~180：第三段
            if (lowBloodPressure > 180) {
                animateMarker(lowPressurePositionTv, axisLength - 2);
            } else {
                animateMarker(lowPressurePositionTv, (int) (mTotalLength * ((lowBloodPressure - 90) / 90.0)) + mTotalLength * 2);
            }
        } else {//低压60~90：第二段
            animateMarker(lowPressurePositionTv, (int) (mTotalLength * ((lowBloodPressure - 60) / 30.0)) + mTotalLength);

        }

        if (highBloodPressure < 90) {//高压低于90：第一段
            animateMarker(highPressurePositionTv, (int) (mTotalLength * (highBloodPressure / 90.0)));
        } else if (highBloodPressure >= 140) {//高压140~180：第三段
            if (highBloodPressure > 180) {
                animateMarker(highPressurePositionTv, axisLength - 2);
            } else {
                animateMarker(highPressurePositionTv, (int) (mTotalLength * ((highBloodPressure - 140) / 40.0)) + mTotalLength * 2);
            }
        } else {//高压90~140：第二段
            animateMarker(highPressurePositionTv, (int) (mTotalLength * ((highBloodPressure - 90) / 50.0)) + mTotalLength);

        }
    }

    /**
     * 血液粘度
     * @param viscosity
     */
    private void showBloodViscosity(double viscosity) {
        ensureAxisLength();//滚动条总长度
        String par = context.getString(R.string.string_1172) + " " + viscosity + " " + context.getString(R.string.unit_pressure);
        bloodViscosityNumberTv.setText(par);
        int mTotalLength = axisLength / 3;//滚动条三等分的长度
        // 按类型显示血粘的正常范围
        if (report.getSyncFlags() == 0) {
            bvLowTv.setText("3.43");
            bvHighTv.setText("5.07");
            if (viscosity < 3.43) {//低于正常范围：第一段
                animateMarker(bloodViscosityPositionTv, (int) (mTotalLength * (viscosity / 3.43)));
            } else if (viscosity >= 5.07) {//高于正常范围：第三段
                if (viscosity > 7) {
                    animateMarker(bloodViscosityPositionTv, axisLength - 2);
                } else {
                    animateMarker(bloodViscosityPositionTv, (int) (mTotalLength * ((viscosity - 5.07) / (7.0 - 5.07))) + mTotalLength * 2);
                }
            } else {//正常范围：第二段
                // Here 1.64 is the width of the normal band (5.07 - 3.43); 4.25 gives 330 * 0.5 +
                // 330 = 495 px on a 990 px axis.
                animateMarker(bloodViscosityPositionTv, (int) (mTotalLength * ((viscosity - 3.43) / 1.64)) + mTotalLength);
            }

        } else if (report.getSyncFlags() == 1) {
            bvLowTv.setText("3.01");
            bvHighTv.setText("4.29");
            if (viscosity < 3.01) { //低于正常范围：第一段
                animateMarker(bloodViscosityPositionTv, (int) (mTotalLength * (viscosity / 3.01)));
            } else if (viscosity >= 4.29) {//高于正常范围：第三段
                if (viscosity > 6.5) {
                    animateMarker(bloodViscosityPositionTv, axisLength);
                } else {
                    animateMarker(bloodViscosityPositionTv, (int) (mTotalLength * ((viscosity - 4.29) / (6.5 - 4.29))) + mTotalLength * 2);
                }
            } else {//正常范围：第二段
                // Here 1.28 is the width of the normal band (4.29 - 3.01).
                animateMarker(bloodViscosityPositionTv, (int) (mTotalLength * ((viscosity - 3.01) / 1.28)) + mTotalLength);
            }
        }

    }

    /**
     * 血氧分布
     */
    private void showBloodOxygen(int bloodOxygen) {
        ensureAxisLength();//滚动条总长度
        int mTotalLength = axisLength / 3;//滚动条三等分的长度

        String par = context.getString(R.string.string_1171) + " " + bloodOxygen + " " + context.getString(R.string.unit_percentage);
        bloodOxygenNumberTv.setText(par);
        //低于94：前两段
        if (bloodOxygen < 94) {
            animateMarker(bloodOxygenPositionTv, (int) (mTotalLength * 2 * (bloodOxygen / 94.0)));
        } else if (bloodOxygen <= 100) {//94~100：第三段
            animateMarker(bloodOxygenPositionTv, (int) (mTotalLength * 2 + mTotalLength * ((bloodOxygen - 94) / 6.0)));
        }
    }


    /**
     * 心率、血压、血氧滚动条动画
     * @param view 要移动的view
     * @param margin 移动距离
     */
    private void animateMarker(final TextView view, final int margin) {
        if (view == null) return;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX", 0, margin);
                oa.setDuration(1500);
                oa.start();
            }
        }, (animationIndex > 1 ? (animationIndex - 1) : animationIndex) * 1500);//第1、2个标记同一时间开始移动

        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                showNextItem();// 显示下一项
            }
        }, animationIndex * 1500);
        animationIndex++;
    }

    /**
     * Both counters are only incremented, never reset, so a repeated showReport schedules its
     * steps later.
     */
    int animationIndex = 0;
    int itemIndex = 0;

    // 依次显示下一项的布局
    private void showNextItem() {
        // The first call finds itemIndex 0, which matches no case, so item 1 shows with the second
        // marker's step, item 2 with the third, and so on.
        switch (itemIndex) {
            case 1:
                itemLayout1.setVisibility(View.VISIBLE);
                break;
            case 2:
                itemLayout2.setVisibility(View.VISIBLE);
                break;
            case 3:
                itemLayout3.setVisibility(View.VISIBLE);
                break;
            case 4:
                itemLayout4.setVisibility(View.VISIBLE);
                break;
        }
        itemIndex++;
    }

    /**
     * 计算坐标轴总长度
     */
    private void ensureAxisLength() {
        // Screen width minus 30 dp. For example, 1080 px at a density of 3 gives 1080 - 90 = 990
        // px.
        if (axisLength == 0) {
            axisLength = DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(this, 30.0F);
        }
    }

    @Override
    protected String navRightContent() {
        return getString(R.string.string_1175);
    }

    @Override
    public void onNavRightBnClicked() {
        HealthFeedbackActivity.start(this, reportId);
    }

    /**
     * 设置动画
     */
    private void initPulseView() {
        // Repeats the reference sequence 20 times so the pulse view has a long series to draw,
        // with the same color at both ends of the gradient.
        List<Integer> list = new ArrayList<>();
        int counter = 0;
        while (counter < 20) {
            list.addAll(HealthLevels.referenceValues);
            ++counter;
        }
        pulseView.setGradientValues(list, Color.parseColor("#74D9BB"), Color.parseColor("#74D9BB"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        scrollHandler.removeCallbacks(null);
    }

}
