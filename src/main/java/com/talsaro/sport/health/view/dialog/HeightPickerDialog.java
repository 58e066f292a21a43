/*
 * Bottom-sheet height picker with one number wheel from 80 to 240 inside a non-cancelable
 * DialogContainer. The wheel callback keeps selectedHeight current. setHeight seeds the field and
 * the wheel and shows the dialog. Both buttons dismiss before reporting the height or the cancel.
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

public class HeightPickerDialog implements View.OnClickListener {
    public interface HeightSelectListener {
        public void onHeightSelected(int height);

        public void onCancel();
    }

    private HeightSelectListener listener;
    private DialogContainer container;

    private TextView titleView;
    private WheelNumPicker heightPicker;

    private int selectedHeight;

    public HeightPickerDialog(ActivitySportBase activity, HeightSelectListener listener) {
        this.listener = listener;

        container = new DialogContainer(activity);
        container.setAnimations(R.anim.dlg_slide_in_bottom, R.anim.dlg_slide_out_bottom);
        container.setCancelable(false);

        View contentView = View.inflate(activity, R.layout.dlg_select_height, null);
        initViews(contentView);
        container.setContent(contentView, Gravity.BOTTOM);

        // Position 0 is 80, the offset the wheel listener adds back.
        heightPicker.setRange(80, 240);
    }

    private void initViews(View contentView) {
        this.titleView = (TextView) contentView.findViewById(R.id.label_title);
        this.heightPicker = (WheelNumPicker) contentView.findViewById(R.id.wheel_height);

        contentView.findViewById(R.id.bn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.bn_submit).setOnClickListener(this);

        heightPicker.setOnWheelChangeListener(new AbstractWheelPicker.WheelChangeListener() {
            @Override
            public void onWheelSelected(int position, String data) {
                // Position 90 gives 170.
                selectedHeight = position + 80;
            }

            @Override
            public void onWheelScrolling(float leftX, float rightX) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        WheelPickerStyler.styleWheelPicker(heightPicker);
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
        container.dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void submit() {
        container.dismiss();
        if (listener != null) {
            listener.onHeightSelected(selectedHeight);
        }
    }

    public void setHeight(int height) {
        // Seeded directly, so a submit before any wheel selection reports the given height.
        selectedHeight = height;
        heightPicker.setCurrentNumber(height);
        container.show();
    }
}
