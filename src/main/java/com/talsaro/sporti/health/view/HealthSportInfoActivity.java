/*
 * Asks the user two questions after a health test, how much physical effort they do and how often
 * they exercise, and sends the answers to generate an exercise plan. One shared listener records
 * each choice as a small code and highlights the chosen radio button. The generate button posts
 * the report id from the Intent with both codes through ExercisePlanApi. When the reply carries a
 * data object, it opens the plan screen with plan_id and closes this screen; any other reply shows
 * a failure toast.
 */
package com.talsaro.sporti.health.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.ExercisePlanApi;

import org.json.JSONObject;

public class HealthSportInfoActivity extends ActivitySportBase {

    private TextView genPlanTv;
    private RadioButton noPhysicalOutputRb, littlePhysicalOutputRb, muchPhysicalOutputRb, noSportTimesRb, oneSportTimesRb, threeSportTimesRb, fiveSportTimesRb;
    /**
     * -1 means no choice yet; the generate click is ignored until both fields are 0 or more.
     */
    private int physicalOutput = -1;
    private int sportTimes = -1;

    /**
     * The id travels in the "report_id" extra, which setupListeners reads back.
     */
    public static void start(final String reportId, Context ctx) {
        Intent starter = new Intent(ctx, HealthSportInfoActivity.class);
        starter.putExtra("report_id", reportId);
        ctx.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_sport_info);
        setTitle(R.string.string_1347);
        bindViews();
        setupListeners();
    }

    private void bindViews() {
        RadioGroup physicalOutputRG = (RadioGroup)findViewById(R.id.health_sport_info_physical_output_rg);
        physicalOutputRG.setOnCheckedChangeListener(checkedChangeListener);

        RadioGroup sportTImesRG = (RadioGroup)findViewById(R.id.health_sport_info_sport_times_rg);
        sportTImesRG.setOnCheckedChangeListener(checkedChangeListener);

        noPhysicalOutputRb = (RadioButton)findViewById(R.id.health_sport_info_no_physical_output_rb);
        littlePhysicalOutputRb = (RadioButton)findViewById(R.id.health_sport_info_little_physical_output_rb);
        muchPhysicalOutputRb = (RadioButton)findViewById(R.id.health_sport_info_much_physical_output_rb);

        noSportTimesRb = (RadioButton)findViewById(R.id.health_sport_info_no_sport_times_rb);
        oneSportTimesRb = (RadioButton)findViewById(R.id.health_sport_info_1_sport_times_rb);
        threeSportTimesRb = (RadioButton)findViewById(R.id.health_sport_info_3_sport_times_rb);
        fiveSportTimesRb = (RadioButton)findViewById(R.id.health_sport_info_5_sport_times_rb);

        genPlanTv = (TextView) findViewById(R.id.health_sport_info_gen_plan_tv);
    }

    /**
     * Handles both radio groups by switching on the group id first. Each choice stores its code
     * and paints the checked button white and its siblings color_333333. Sport-times codes are 0
     * to 3 in button order, so the "3" button stores 2 and the "5" button stores 3.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getId()) {
                case R.id.health_sport_info_physical_output_rg:
                    switch (checkedId) {
                        case R.id.health_sport_info_no_physical_output_rb:
                            physicalOutput = 0;
                            noPhysicalOutputRb.setTextColor(Color.WHITE);
                            littlePhysicalOutputRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            muchPhysicalOutputRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            break;
                        case R.id.health_sport_info_little_physical_output_rb:
                            physicalOutput = 1;
                            noPhysicalOutputRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            littlePhysicalOutputRb.setTextColor(Color.WHITE);
                            muchPhysicalOutputRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            break;
                        case R.id.health_sport_info_much_physical_output_rb:
                            physicalOutput = 2;
                            noPhysicalOutputRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            littlePhysicalOutputRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            muchPhysicalOutputRb.setTextColor(Color.WHITE);
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.health_sport_info_sport_times_rg:
                    switch (checkedId) {
                        case R.id.health_sport_info_no_sport_times_rb:
                            sportTimes = 0;
                            noSportTimesRb.setTextColor(Color.WHITE);
                            oneSportTimesRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            threeSportTimesRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            fiveSportTimesRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            break;
                        case R.id.health_sport_info_1_sport_times_rb:
                            sportTimes = 1;
                            noSportTimesRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            oneSportTimesRb.setTextColor(Color.WHITE);
                            threeSportTimesRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            fiveSportTimesRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            break;
                        case R.id.health_sport_info_3_sport_times_rb:
                            sportTimes = 2;
                            noSportTimesRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            oneSportTimesRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            threeSportTimesRb.setTextColor(Color.WHITE);
                            fiveSportTimesRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            break;
                        case R.id.health_sport_info_5_sport_times_rb:
                            sportTimes = 3;
                            noSportTimesRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            oneSportTimesRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            threeSportTimesRb.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.color_333333));
                            fiveSportTimesRb.setTextColor(Color.WHITE);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void setupListeners() {
        Intent intent = getIntent();
        if (intent != null) {
            // The id is read once and captured by the click handler. When there is no Intent, no
            // click handler is installed at all.
            final String reportId = intent.getStringExtra("report_id");
            genPlanTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (physicalOutput < 0 || sportTimes < 0) { // 评估选项没有全部选择
                        return;
                    }

                    // Only the two answer codes and the report id are sent; planCallback handles
                    // the reply.
                    ExercisePlanApi.reportEvaluation(reportId, physicalOutput, sportTimes, planCallback);
                }
            });
        }
    }

    private NetCallbacks.NetCallback planCallback = new NetCallbacks.NetCallback() {
        @Override
        public void onNetFinished(ApiResult apiResult) {
            if (apiResult.isSuccess()) {
                JSONObject body = apiResult.getBody();
                if (body != null) {
                    JSONObject data = body.optJSONObject("data");
                    if (data != null) {
                        // optInt gives 0 when "plan_id" is missing or not a number, so the plan
                        // screen can open with id 0. finish closes this form after that screen is
                        // started.
                        HealthSportPlanActivity.start(data.optInt("plan_id"), HealthSportInfoActivity.this);
                        finish();
                    } else {
                        ToastUtils.showToastWithAppContext("提示生成训练计划失败");
                    }
                } else {
                    ToastUtils.showToastWithAppContext("提示生成训练计划失败");
                }
            } else {
                ToastUtils.showToastWithAppContext("提示生成训练计划失败");
            }
        }
    };
}
