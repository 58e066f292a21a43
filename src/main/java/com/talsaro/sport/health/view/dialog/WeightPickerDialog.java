/*
 * Bottom-sheet weight picker working in grams. One wheel picks whole kilograms from 30 to 200 and
 * the other picks tenths of a kilogram. Each wheel callback stores its share in grams. submit sums
 * the two shares and reports the result to the listener before dismissing; cancel also notifies
 * before dismissing. setWeight splits a gram value across the wheels and shows the dialog.
 */
package com.talsaro.sport.health.view.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.common.utils.ArgumentChecks;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.view.WheelNumPicker;
import com.talsaro.sport.sport.view.wheelpicker.core.AbstractWheelPicker;

public class WeightPickerDialog implements View.OnClickListener {
    public interface WeightSelectListener {
        public void onCancel();
        public void onWeightSelected(int weight);
    }

    private WeightSelectListener listener;
    private DialogContainer dialog;

    private TextView titleView;
    private WheelNumPicker weight1Picker, weight2Picker;

    private int integerPart, decimalPart;
    private int selectedWeight;// grams

    public WeightPickerDialog(ActivitySportBase activity, WeightSelectListener listener) {
        this.listener = listener;

        dialog = new DialogContainer(activity);
        dialog.setAnimations(R.anim.dlg_slide_in_bottom, R.anim.dlg_slide_out_bottom);
        dialog.setCancelable(false);

        View contentView = View.inflate(activity, R.layout.dlg_select_weight, null);
        initViews(contentView);
        dialog.setContent(contentView, Gravity.BOTTOM);

        // Position 0 of the first wheel is 30 kg, the offset its listener adds back.
        weight1Picker.setRange(30, 200);
        weight2Picker.setRange(0, 10);
    }

    private void initViews(View contentView) {
        titleView = (TextView) contentView.findViewById(R.id.label_title);
        weight1Picker = (WheelNumPicker) contentView.findViewById(R.id.wheel_weight1);
        weight2Picker = (WheelNumPicker) contentView.findViewById(R.id.wheel_weight2);


        contentView.findViewById(R.id.bn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.bn_submit).setOnClickListener(this);

        weight1Picker.setOnWheelChangeListener(new AbstractWheelPicker.WheelChangeListener() {
            @Override
            public void onWheelSelected(int position, String data) {
                // Position 40 gives 70 kg, stored as 70000 g.
                integerPart = (position + 30) * 1_000;
            }

            @Override
            public void onWheelScrolling(float leftX, float rightX) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        weight2Picker.setOnWheelChangeListener(new AbstractWheelPicker.WheelChangeListener() {
            @Override
            public void onWheelSelected(int position, String data) {
                // Each step is 100 g, so position 5 gives 500 g.
                decimalPart = position * 100;
            }

            @Override
            public void onWheelScrolling(float leftX, float rightX) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        WheelPickerStyler.styleWheelPicker(weight1Picker);
        WheelPickerStyler.styleWheelPicker(weight2Picker);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bn_cancel) {
            cancel();
        } else if (id == R.id.bn_submit) {
            submit();
        } else {
            // Only the cancel and submit buttons are wired to this listener; any other id fails
            // the assertion.
            ArgumentChecks.assertTrue(false);
        }
    }

    private void cancel() {
        if (listener != null) {
            listener.onCancel();
        }
        dialog.dismiss();
    }

    private void submit() {
        // For example, 70000 + 500 = 70500 g, which is 70.5 kg.
        selectedWeight = integerPart + decimalPart;
        if (listener != null) {
            listener.onWeightSelected(selectedWeight);
        }
        dialog.dismiss();
    }

    public void setWeight(int weight) {
        selectedWeight = weight;
        // Integer division splits the grams: 70500 puts 70 on the first wheel and 70500 % 1000 /
        // 100 = 5 on the second. Grams below a hundred are dropped.
        weight1Picker.setCurrentNumber(weight / 1_000);
        weight2Picker.setCurrentNumber(weight % 1_000 / 100);
        dialog.show();
    }
}
