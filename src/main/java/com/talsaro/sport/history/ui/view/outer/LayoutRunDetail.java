/*
 * Builds the detail card for one recorded activity: it inflates the layout, fills the totals from
 * the RunRecord once at construction, and later wires a RunChartView that reports drags back to
 * it. One of three branches fills the stride, cadence and step fields, depending on the record:
 * one takes the step count from the run entity, one handles rides, and one estimates steps from
 * average speed. The chart writes the values under the touched point into runDynamicDataView; this
 * class only stores the drag position and reveals that view. initChartView must be called after
 * construction for the chart to show data.
 */
package com.talsaro.sport.history.ui.view.outer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.health.base.record.RunRecord;
import com.talsaro.sport.health.data.RunFormatUtils;
import com.talsaro.sport.health.data.StepMetrics;
import com.talsaro.sport.health.util.RoundingDecimalFormat;
import com.talsaro.sport.health.util.TimeFormatter;
import com.talsaro.sport.history.ui.view.chart.RunChartView;
import com.talsaro.sport.map.line.LineObject;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class LayoutRunDetail extends FrameLayout implements RunChartView.TouchReportListener {

    private Activity context;
    private RunChartView chartView;
    private RunRecord record;

    private LinearLayout llRunRecord1;
    private TextView stepPaceView, stepStrideView, totalStepView, totalDistanceView;
    private TextView totalStepTitle;
    private ViewGroup lyRunDynamicData;
    private TextView speedTextView, climbTextView, tvClimbTitle; // 速度、爬升标题
    private View lyDetailDivider;

    private RunFinishDataView runDynamicDataView, runFinishDataView;

    /**
     * Last drag position reported by the chart, kept until the finger lifts so onReleaseDrag can
     * show data for it; it starts at 0.
     */
    private float percent;

    /**
     * Two-decimal format for kilometre distances and stride; format1 gives one decimal for climb
     * and speed.
     */
    private DecimalFormat format0 = new RoundingDecimalFormat("#0.00");
    private DecimalFormat format1 = new RoundingDecimalFormat("#0.0");

    public LayoutRunDetail(Activity context, RunRecord runRecord) {
        super(context);
        this.context = context;
        this.record = runRecord;
        buildView();
        init();
    }

    private void buildView() {
        // Inflated without a parent so the whole tree can be added at the end of buildView as this
        // FrameLayout's only child.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_record_detail, null);

        chartView = (RunChartView) view.findViewById(R.id.run_chart_view);

        climbTextView = (TextView) view.findViewById(R.id.tv_run_step_climb);
        speedTextView = (TextView) view.findViewById(R.id.tv_run_step_speed);
        tvClimbTitle = (TextView) view.findViewById(R.id.tv_climb_title);
        llRunRecord1 = (LinearLayout) view.findViewById(R.id.ll_run_record1);
        lyRunDynamicData = (ViewGroup) view.findViewById(R.id.ly_run_dynamic_data);
        lyDetailDivider = view.findViewById(R.id.ly_detail_divider);

        runDynamicDataView = (RunFinishDataView) view.findViewById(R.id.vg_run_dynamic_data);
        // The dynamic block keeps only its four-value grid, on a rounded dark background; the top
        // summary section of that view is hidden.
        runDynamicDataView.onlyShowFourView();
        runDynamicDataView.setFourViewBackgroundResource(R.drawable.black_with_radius);

        totalDistanceView = (TextView) view.findViewById(R.id.tv_total_distance);
        RunFormatUtils.applyMediumTypeface(context, totalDistanceView);
        // Distance is divided by 1000 for display, so 5234 becomes "5.23".
        totalDistanceView.setText(format0.format(record.getDistance() / 1000.0));

        runFinishDataView = (RunFinishDataView) view.findViewById(R.id.vg_run_finished_data);
        // Same four-value grid without the top section; updateRunValue fills its slots.
        runFinishDataView.onlyShowFourView();
        stepPaceView = (TextView) view.findViewById(R.id.tv_run_step_pace);
        stepStrideView = (TextView) view.findViewById(R.id.tv_run_step_stride);


        totalStepTitle = (TextView) view.findViewById(R.id.tv_run_total_steps_title);
        totalStepView = (TextView) view.findViewById(R.id.tv_run_total_steps);

        // Rides (isRide) hide the bottom data block, which is why the ride branch of
        // updateRunValue never sets totalStepView.
        if (record.isRide()) {
            view.findViewById(R.id.layout_bottom_data).setVisibility(View.GONE);
        }

        addView(view);
    }

    private void init() {
        updateRunValue();
    }

    /**
     * Hands the chart the view it updates, the record's duration as its total time and the three
     * series. It then shows the values at position 0 and registers this class for drag reports;
     * calling it again repeats all of these steps.
     */
    public void initChartView(LinkedList<Float> avgPaceList, LinkedList<Float> speedList, List<LineObject> maskList) {
        chartView.setRunDataView(runDynamicDataView);
        chartView.setAllTime((int) record.getDuration());
        chartView.setData(avgPaceList, speedList, maskList);
        chartView.showCurrentData(0.0f);
        chartView.setTouchReportListener(this);
    }

    private void updateRunValue() {
        // The four grid slots get pace, duration, climb with one decimal and calories as a plain
        // number, the same for every record type.
        runFinishDataView.setTwoText(TimeFormatter.formatMinutesSeconds(record.getPace()));
        runFinishDataView.setOneText(TimeFormatter.formatHoursMinutesSeconds(record.getDuration()));
        runFinishDataView.setThreeText(format1.format(record.getClimb()));
        runFinishDataView.setFourText(String.valueOf(record.getCalories()));

        // In this branch the step count comes from the stored entity instead of being estimated
        // from speed.
        if (record.isDeleted()) {
            int hikingSteps = record.getRunEntity().getUSteps();
            if (hikingSteps > 0) {
                // Stride is distance times 100 over steps, truncated to int and then shown with
                // two decimals: 5000 over 6250 steps gives 80, shown as "80.00". With no steps it
                // shows "--".
                stepStrideView.setText(format0.format((int) ((record.getDistance() * 100.0) / hikingSteps)));
            } else {
                stepStrideView.setText("--");
            }

            // Steps per minute; e.g. 6250 steps over 1800 gives 208. A zero duration gives
            // Infinity or NaN in float, which the int cast turns into Integer.MAX_VALUE or 0.
            int pace = (int) (1f * hikingSteps / record.getDuration() * 60);
            stepPaceView.setText(String.valueOf(pace));

            climbTextView.setText(format1.format(record.getClimb()));
            speedTextView.setText(format1.format(record.getAverageSpeed()));
            // The totals slot is retitled and shows a pace formatted from distance and duration
            // instead of a step count.
            totalStepTitle.setText(context.getString(R.string.string_20000075));  // 配速
            String fmtPace = RunFormatUtils.formatPace((int) record.getDistance(), record.getDuration());
            totalStepView.setText(fmtPace);

            tvClimbTitle.setText(context.getString(R.string.string_302)); // 爬升
        } else if (record.isRide()) {
            // Stride is estimated from average speed, and distance divided by stride/100 gives an
            // estimated step count, which is truncated before it is divided by duration.
            double stride = StepMetrics.getInstance().estimateStrideLength(record.getAverageSpeed());
            int pace = (int) (1f * (int) (record.getDistance() / (stride / 100)) / record.getDuration() * 60);
            stepPaceView.setText(String.valueOf(pace));
            stepStrideView.setText(format0.format(stride));
            climbTextView.setText(format1.format(record.getClimb()));
            speedTextView.setText(format1.format(record.getAverageSpeed()));

            tvClimbTitle.setText(context.getString(R.string.string_299));

            climbTextView.setText(format1.format(record.getAverageSpeed()));

        } else {
            double stride = StepMetrics.getInstance().estimateStrideLength(record.getAverageSpeed());
            // For example, distance 3000 with an estimated stride of 75 gives 3000 / 0.75 = 4000
            // steps, and over a duration of 1200 that is 4000 / 1200 * 60 = 200.
            int steps = (int) (record.getDistance() / (stride / 100));
            int pace = (int) (1f * steps / record.getDuration() * 60);
            stepPaceView.setText(String.valueOf(pace));
            stepStrideView.setText(format0.format(stride));
            climbTextView.setText(format1.format(record.getClimb()));
            speedTextView.setText(format1.format(record.getAverageSpeed()));

            tvClimbTitle.setText(context.getString(R.string.string_302));

            totalStepView.setText(String.valueOf(steps));
        }
    }

    @Override
    public void onDrag(float percent) {
        // Only stores the position and shows the dynamic block; the chart is asked for data at
        // that position on release.
        this.percent = percent;
        runDynamicDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReleaseDrag() {
        // Shows the values at the last position given to onDrag, or at 0 if no drag has been
        // reported yet.
        if (chartView != null) {
            chartView.showCurrentData(percent);
        }
    }
}
