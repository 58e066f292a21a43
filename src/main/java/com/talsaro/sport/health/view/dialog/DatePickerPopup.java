/*
 * Bottom-sheet date picker with year, month and day wheels inside a non-cancelable
 * DialogContainer. The wheel callbacks keep selectedYear, selectedMonth (1 to 12) and selectedDay
 * current, and refresh the day wheel's range when the month changes, or when the year changes in
 * February. setDate seeds both the fields and the wheels, then shows the popup. submit turns the
 * fields into milliseconds and reports them; cancel reports onCancel. Both dismiss first.
 */
package com.talsaro.sport.health.view.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.sport.view.wheelpicker.core.AbstractWheelPicker;
import com.talsaro.sport.sport.view.wheelpicker.widget.curved.WheelDayPicker;
import com.talsaro.sport.sport.view.wheelpicker.widget.curved.WheelMonthPicker;
import com.talsaro.sport.sport.view.wheelpicker.widget.curved.WheelYearPicker;

import java.util.Calendar;

public class DatePickerPopup {

    public interface DateSelectListener {
        void onDateSelected(long date);

        void onCancel();
    }

    private DateSelectListener listener;
    private DialogContainer dialog;

    TextView titleView;
    WheelYearPicker yearPicker;
    WheelMonthPicker monthPicker;
    WheelDayPicker dayPicker;
    TextView cancelButton;
    TextView submitButton;

    int selectedYear;
    int selectedMonth;
    int selectedDay;

    public DatePickerPopup(ActivitySportBase activity, DateSelectListener listener) {
        this.listener = listener;

        dialog = new DialogContainer(activity);
        dialog.setAnimations(R.anim.dlg_slide_in_bottom, R.anim.dlg_slide_out_bottom);
        // Not cancelable, so the back key and outside taps leave it open; only the two buttons
        // close it.
        dialog.setCancelable(false);

        View contentView = View.inflate(activity, R.layout.dlg_select_day, null);
        initViews(contentView);
        dialog.setContent(contentView, Gravity.BOTTOM);
        // Year wheel position 0 is 1940, the offset the year listener adds back.
        yearPicker.setYearRange(1940, 2019);
        titleView.setText(R.string.string_684);

        yearPicker.setOnWheelChangeListener(new AbstractWheelPicker.WheelChangeListener() {
            @Override
            public void onWheelSelected(int position, String data) {
                // Position 50 maps to 1990. Only February's length depends on the year, so only
                // that month triggers a day refresh.
                selectedYear = 1940 + position;
                if(selectedMonth == 2){
                    updateDayRange();
                }
            }

            @Override
            public void onWheelScrolling(float leftX, float rightX) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        monthPicker.setOnWheelChangeListener(new AbstractWheelPicker.WheelChangeListener() {
            @Override
            public void onWheelSelected(int position, String data) {
                // Positions 0 to 11 map to months 1 to 12. Any month change can alter the day
                // count, for example from 31 to 30.
                selectedMonth = position + 1;
                updateDayRange();
            }

            @Override
            public void onWheelScrolling(float leftX, float rightX) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        dayPicker.setOnWheelChangeListener(new AbstractWheelPicker.WheelChangeListener() {
            @Override
            public void onWheelSelected(int position, String data) {
                // Days are 1-based, so position 0 is day 1.
                selectedDay = position + 1;
            }

            @Override
            public void onWheelScrolling(float leftX, float rightX) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
    }

    private void updateDayRange() {
        dayPicker.setYearAndMonth(selectedYear, selectedMonth);
    }

    private void initViews(View contentView) {
        titleView = (TextView) contentView.findViewById(R.id.label_title);
        yearPicker = (WheelYearPicker) contentView.findViewById(R.id.wheel_year);
        monthPicker = (WheelMonthPicker) contentView.findViewById(R.id.wheel_month);
        dayPicker = (WheelDayPicker) contentView.findViewById(R.id.wheel_day);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.bn_cancel:
                        cancel();
                        break;
                    case R.id.bn_submit:
                        submit();
                        break;
                }
            }
        };

        cancelButton = (TextView) contentView.findViewById(R.id.bn_cancel);
        cancelButton.setOnClickListener(listener);
        submitButton = (TextView) contentView.findViewById(R.id.bn_submit);
        submitButton.setOnClickListener(listener);

        WheelPickerStyler.styleWheelPicker(yearPicker);
        WheelPickerStyler.styleWheelPicker(monthPicker);
        WheelPickerStyler.styleWheelPicker(dayPicker);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    void cancel() {
        dialog.dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    void submit() {
        dialog.dismiss();

        // Starts from the current time and replaces year, month and day; the time of day comes
        // from now until DateUtil.getDayStart processes the millis. Calendar months are
        // zero-based, so selectedMonth 3 is stored as 2.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, selectedMonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);

        if (listener != null) {
            listener.onDateSelected(DateUtil.getDayStart(calendar.getTimeInMillis()));
        }
    }

    public void setDate(long timeMills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMills);
        selectedYear = calendar.get(Calendar.YEAR);
        // Converted back to 1-based to match selectedMonth's range.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        yearPicker.setCurrentYear(selectedYear);
        monthPicker.setCurrentMonth(selectedMonth);
        // The day range is set for the seeded year and month before the current day, so the day
        // falls inside it.
        dayPicker.setYearAndMonth(selectedYear, selectedMonth);
        dayPicker.setCurrentDay(selectedDay);

        // The fields hold the given date until a wheel selection replaces them.
        dialog.show();
    }
}
