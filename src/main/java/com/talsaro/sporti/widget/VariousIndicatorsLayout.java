/*
 * Card grid summarising one health report, with heart rate, blood pressure, blood oxygen, blood
 * viscosity, BMI and pulse. The constructor inflates the layout into this view and gives all six
 * cards one shared click listener. The listener opens the history screen for that card's metric,
 * starting from startTime. setData fills the texts and icon levels from a report, replaces
 * startTime with the report's update time and redraws the pulse wave from fixed reference values.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.talsaro.sporti.R;
import com.talsaro.sporti.health.model.HealthReport;
import com.talsaro.sporti.health.custom.PulseView;
import com.talsaro.sporti.health.data2.HealthLevels;
import com.talsaro.sporti.health.data2.HealthMetric;
import com.talsaro.sporti.health.view.HealthHistorySumActivity;

import java.util.ArrayList;
import java.util.List;

//健康指标综合
public class VariousIndicatorsLayout extends FrameLayout {

    private CardView cvPulseWave, heartRateCard, bpCard, boCard, bvCard, bmiCard;

    private ImageView heartRateIcon, bloodPressureIcon, bloodOxygenIcon, bloodViscosityIcon, bmiIcon, pulseIcon;

    private TextView heartRateText, bloodViscosityText, bloodPressureText, bloodOxygenText, bmiText;

    private PulseView pulseView;

    public VariousIndicatorsLayout(Context context) {
        // Every constructor funnels into the three-argument one, so setup runs exactly once.
        this(context, null);
    }

    public VariousIndicatorsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VariousIndicatorsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The clickListener and startTime field initializers run before this body, so bindClicks
        // gets a non-null listener even though the field is declared further down.
        initViews(context);
        bindClicks();
    }

    private void initViews(Context context) {
        // Attaching to this view means v is this layout itself, so the lookups search the inflated
        // children.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_health_cardview_result_list, this, true);
        cvPulseWave = (CardView) v.findViewById(R.id.cv_exist_pulse_wave_activity_home);
        boCard = (CardView) v.findViewById(R.id.card_view_bo_activity_health_home);
        bpCard = (CardView) v.findViewById(R.id.card_view_bp_activity_health_home);
        heartRateCard = (CardView) v.findViewById(R.id.card_view_heart_rate_activity_health_home);
        bvCard = (CardView) v.findViewById(R.id.card_view_bv_activity_health_home);
        bmiCard = (CardView) v.findViewById(R.id.cardview_bmi);

        heartRateIcon = (ImageView) v.findViewById(R.id.img_heart_rate);
        bloodPressureIcon = (ImageView) v.findViewById(R.id.img_blood_pressure);
        bloodOxygenIcon = (ImageView) v.findViewById(R.id.img_blood_oxygen);
        bloodViscosityIcon = (ImageView) v.findViewById(R.id.img_blood_viscosity);
        bmiIcon = (ImageView) v.findViewById(R.id.img_bmi);
        pulseIcon = (ImageView) v.findViewById(R.id.img_pulse);

        heartRateText = (TextView) v.findViewById(R.id.tv_heart_rate_activity_home);
        bloodPressureText = (TextView) v.findViewById(R.id.tv_blood_pressure_activity_home);
        bloodOxygenText = (TextView) v.findViewById(R.id.tv_blood_oxygen_activity_home);
        bloodViscosityText = (TextView) v.findViewById(R.id.tv_blood_viscosity_activity_home);
        bmiText = (TextView) v.findViewById(R.id.tv_bmi);
        pulseView = (PulseView) v.findViewById(R.id.pulse_view_activity_health_home);
    }

    private void bindClicks() {
        heartRateCard.setOnClickListener(clickListener);
        bpCard.setOnClickListener(clickListener);
        boCard.setOnClickListener(clickListener);
        bvCard.setOnClickListener(clickListener);
        bmiCard.setOnClickListener(clickListener);



        cvPulseWave.setOnClickListener(clickListener);


    }

    /**
     * Cards are told apart by view id; an unmatched id does nothing.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.card_view_heart_rate_activity_health_home:
                    // 心率历史
                    HealthHistorySumActivity.launch(getContext(), startTime, HealthMetric.Rate);
                    break;
                case R.id.card_view_bp_activity_health_home:
                    // 血压历史
                    HealthHistorySumActivity.launch(getContext(), startTime, HealthMetric.BloodPress);
                    break;
                case R.id.card_view_bo_activity_health_home:
                    // 血氧历史
                    HealthHistorySumActivity.launch(getContext(), startTime, HealthMetric.BoNumber);
                    break;
                case R.id.card_view_bv_activity_health_home:
                    // 血黏度历史
                    HealthHistorySumActivity.launch(getContext(), startTime, HealthMetric.BVNumber);
                    break;
                case R.id.cardview_bmi:
                    // BMI历史
                    HealthHistorySumActivity.launch(getContext(), startTime, HealthMetric.Bmi);
                    break;


                case R.id.cv_exist_pulse_wave_activity_home:
                    // 脉率历史
                    HealthHistorySumActivity.launch(getContext(), startTime, HealthMetric.Pluse);
                    break;

            }
        }
    };

    public void setData(HealthReport healthReport){
        // The wave does not depend on the report; it is rebuilt from reference values on every
        // call.
        setPulseData();

        // From here on, each history screen opened from a card starts at the report's time instead
        // of when this view was built.
        startTime = healthReport.updateTs;

        heartRateText.setText(healthReport.heartRateItem.value);
        bloodOxygenText.setText(healthReport.bloodOxygenItem.value);
        bmiText.setText(HealthLevels.formatDecimal(healthReport.bmiItem.value));
        // For example, a systolic value of 120 and a diastolic value of 80 show as "120/80".
        String bp = healthReport.systolicItem.value + "/" +
                healthReport.diastolicItem.value;
        bloodPressureText.setText(bp);
        bloodViscosityText.setText(HealthLevels.formatDecimal(healthReport.bloodViscosityItem.value));

        // A zero flag defers to the other reading, and when both flags are non-zero the diastolic
        // flag wins; for example, systolic 2 and diastolic 0 give 2, systolic 2 and diastolic 1
        // give 1, and 0 and 0 give 0.
        int bpLevel = (healthReport.systolicItem.riskFlag == 0 && healthReport.diastolicItem.riskFlag == 0 ? 0 :
                healthReport.systolicItem.riskFlag == 0 ? healthReport.diastolicItem.riskFlag :
                        healthReport.diastolicItem.riskFlag == 0 ? healthReport.systolicItem.riskFlag : healthReport.diastolicItem.riskFlag);

        // Each icon's drawable level is set straight from the item's riskFlag, so the drawable
        // picks its look from that number.
        heartRateIcon.getDrawable().setLevel(healthReport.heartRateItem.riskFlag);
        bloodPressureIcon.getDrawable().setLevel(bpLevel);
        bloodOxygenIcon.getDrawable().setLevel(healthReport.bloodOxygenItem.riskFlag);
        bloodViscosityIcon.getDrawable().setLevel(healthReport.bloodViscosityItem.riskFlag);
        bmiIcon.getDrawable().setLevel(healthReport.bmiItem.riskFlag);
        // The pulse icon takes its level from pulseItem.
        pulseIcon.getDrawable().setLevel(healthReport.pulseItem.riskFlag);
    }

    private void setPulseData(){
        List<Integer> list = new ArrayList<>();
        // Repeats the reference series 20 times; for example, 50 reference values yield a list of
        // 1000 points for the pulse view.
        for (int j = 0; j < 20; j++)
            list.addAll(HealthLevels.referenceValues);
        pulseView.setListAllDate(list);
    }


    /**
     * Defaults to construction time until setData supplies the report's update time.
     */
    private long startTime = System.currentTimeMillis();

}
