/*
 * Collects feedback on one stored health measurement: an accuracy rating from three radio buttons,
 * free text, and corrected heart rate and blood pressure values picked on horizontal scales.
 * start() passes the report id, and initData parses it as a long to load the record from
 * HealthDatabaseManager. Scale listeners write the corrected values straight into that record
 * object. The submit button hands the id, rating, trimmed text and record to
 * FeedbackSubmitterImpl. The Refreshable callback onFeedbackSubmitted then shows a toast and
 * closes the page.
 */
package com.talsaro.sporti.health.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.callback2.Refreshable;
import com.talsaro.sporti.health.contract.HealthDetailCallback;
import com.talsaro.sporti.health.custom.HorizontalScaleView;
import com.talsaro.sporti.health.database.HealthDatabaseManager;
import com.talsaro.sporti.health.measure.FeedbackSubmitterImpl;

/**
 * 体征数据 反馈页面
 */

public class HealthFeedbackActivity extends ActivitySportBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Refreshable {

    private RadioButton accurateRadio;
    private RadioButton accuratelyRadio;
    private RadioButton noAccurateRadio;
    private LinearLayout heartRateLayout;
    private LinearLayout bloodPressureLayout;
    private EditText feedbackInput;
    private TextView wordCountText;
    private TextView submitText;
    private HorizontalScaleView heartRateScale;
    private HorizontalScaleView spScale;
    private HorizontalScaleView dpScale;

    private String reportId;
    private HealthReport healthRecord;
    /**
     * Built with this activity for both constructor arguments; the activity implements
     * Refreshable, whose onFeedbackSubmitted closes the page.
     */
    private HealthDetailCallback submitter;

    /**
     * Rating sent on submit: 0, 1 or 2 for the three radio buttons in layout order; it starts at
     * 0, so submitting without touching any button sends 0.
     */
    int accuracy = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_feedback);

        setupTitle();
        initViews();
        initData();
    }

    /**
     * 打开反馈页面
     */
    public static void start(Context context, String reportId) {
        // Logged before the null checks, so the event is reported even when no page opens.
        EventReporter.reportEvent(148, 10, 1, null);
        // A null id would make Long.parseLong in initData throw, so no page is opened without one.
        if (context == null || reportId == null) {
            return;
        }

        Intent intent = new Intent(context, HealthFeedbackActivity.class);
        intent.putExtra("report_id", reportId);
        context.startActivity(intent);
    }

    private void initViews() {

        this.accurateRadio = findViewById(R.id.rb_accurate_activity_health_feedback);

        this.accuratelyRadio = findViewById(R.id.rb_accurately_activity_health_feedback);

        this.noAccurateRadio = findViewById(R.id.rb_no_accurate_activity_health_feedback);

        this.heartRateLayout = findViewById(R.id.ll_heart_rate_activity_finger_health);

        this.bloodPressureLayout = findViewById(R.id.ll_heart_blood_pressure_finger_health);

        this.feedbackInput = findViewById(R.id.et_feedback_activity_health_feedback);
        this.wordCountText = findViewById(R.id.tv_number_activity_health_feedback);

        this.submitText = findViewById(R.id.tv_btn_activity_health_feedback);

        this.heartRateScale = findViewById(R.id.hsv_heart_rate_activity_health_feedback);
        this.spScale = findViewById(R.id.hsv_sp_activity_health_feedback);
        this.dpScale = findViewById(R.id.hsv_dp_activity_health_feedback);

    }

    private void setupTitle() {
        this.setTitle(this.getResources().getString(R.string.string_1175));
    }

    private void initData() {
        submitter = new FeedbackSubmitterImpl(this, this);
        reportId = this.getIntent().getStringExtra("report_id");
        // The id must be a decimal long; the record can be null, and the scale code checks for
        // that.
        healthRecord = HealthDatabaseManager.getInstance(this).getRecordByReportId(Long.parseLong(reportId));

        this.feedbackInput.addTextChangedListener(new CharCountWatcher());
        this.submitText.setOnClickListener(this);


        this.setupListeners();
        this.setupScales();
    }

    private void setupListeners() {
        String matterText = this.getResources().getString(R.string.string_1193);

        this.accurateRadio.setOnCheckedChangeListener(this);

        this.accuratelyRadio.setOnCheckedChangeListener(this);

        this.noAccurateRadio.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton controlId, boolean isFlag) {
        // Unchecking the other two buttons below fires this callback again with false, which
        // returns at once, so the manual exclusivity does not recurse.
        if (isFlag) {

            // The buttons are kept mutually exclusive by hand; only the "not accurate" choice (2)
            // shows the heart rate and blood pressure correction scales.
            switch (controlId.getId()) {
                case R.id.rb_accurate_activity_health_feedback:
                    // 准确
                    accuracy = 0;
                    accuratelyRadio.setChecked(false);
                    noAccurateRadio.setChecked(false);
                    heartRateLayout.setVisibility(View.GONE);
                    bloodPressureLayout.setVisibility(View.GONE);
                    break;
                case R.id.rb_accurately_activity_health_feedback:
                    accuracy = 1;
                    accurateRadio.setChecked(false);
                    noAccurateRadio.setChecked(false);
                    heartRateLayout.setVisibility(View.GONE);
                    bloodPressureLayout.setVisibility(View.GONE);
                    break;
                case R.id.rb_no_accurate_activity_health_feedback:
                    // 不准确
                    accuracy = 2;
                    accurateRadio.setChecked(false);
                    accuratelyRadio.setChecked(false);
                    heartRateLayout.setVisibility(View.VISIBLE);
                    bloodPressureLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View controlId) {
        switch (controlId.getId()) {
            case R.id.tv_btn_activity_health_feedback:
                // 提交
                submitFeedback();
                // Reported right after the submit request is handed off, whatever its outcome.
                EventReporter.reportEvent(148, 17, 1, null);
                break;
            default:
                break;
        }
    }

    private void setupScales() {
        // Scales start at the stored values; without a record they start at fixed defaults of 75,
        // 75 and 150.
        if (healthRecord != null) {
            heartRateScale.setScale(healthRecord.getHeartRate(), 10.0f, 200.0f, 1.0f);
            dpScale.setScale(healthRecord.getDiastolicPressure(), 5.0f, 240.0f, 1.0f);
            spScale.setScale(healthRecord.getSystolicPressure(), 5.0f, 240.0f, 1.0f);
        } else {
            heartRateScale.setScale(75.0f, 10.0f, 200.0f, 1.0f);
            dpScale.setScale(75.0f, 5.0f, 240.0f, 1.0f);
            spScale.setScale(150.0f, 5.0f, 240.0f, 1.0f);
        }

        // Each listener truncates the float to an int and writes it into the shared record in
        // place, e.g. 82.7 becomes 82, so the record passed on submit carries the corrections;
        // with no record the change is dropped.
        dpScale.setOnValueChangeListener(new HorizontalScaleView.OnValueChangeListener() {
            @Override
            public void onValueChanged(float v) {
                if (healthRecord != null) {
                    healthRecord.setDiastolicPressure((int) v);
                }
            }
        });

        spScale.setOnValueChangeListener(new HorizontalScaleView.OnValueChangeListener() {
            @Override
            public void onValueChanged(float v) {
                if (healthRecord != null) {
                    healthRecord.setSystolicPressure((int) v);
                }
            }
        });

        heartRateScale.setOnValueChangeListener(new HorizontalScaleView.OnValueChangeListener() {
            @Override
            public void onValueChanged(float v) {
                if (healthRecord != null) {
                    healthRecord.setHeartRate((int) v);
                }
            }
        });
    }


    @Override
    public void onFeedbackSubmitted() {
        ToastUtils.showToastWithAppContext(getString(R.string.string_1222));
        finish();
    }
    private class CharCountWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int totalCount = s.length();
            // Shows the current length over 100, e.g. 37 characters gives "37/100"; this watcher
            // only counts and does not cut longer text.
            wordCountText.setText(totalCount + "/100");
        }
    }

    /**
     * Reads the id again from the intent; the record goes along for every rating, including scale
     * changes made before switching back to an accurate rating, and the text may be empty after
     * trimming.
     */
    private void submitFeedback() {
        String feedback = feedbackInput.getText().toString().trim();
        String sportId = getIntent().getStringExtra("report_id");
        submitter.submitFeedback(sportId, accuracy, feedback, healthRecord);
    }
}
