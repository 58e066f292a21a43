/*
 * Lets the user choose a calendar day with three wheels (year, month and day), inflated together
 * with a title and cancel and submit buttons. Each wheel selection writes one of selectedYear,
 * selectedMonth and selectedDay. It then refreshes the day wheel's range when the month changes,
 * or when the year changes while February is shown, and reports the combined day to the
 * DateSelectListener. setDate seeds the three fields and wheels from a timestamp; until it or a
 * wheel selection runs, the fields hold zero. Cancel and submit clicks are forwarded to onCancel
 * and onSubmit.
 */
package com.talsaro.sport.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.sport.R;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.view.dialog.WheelPickerStyler;
import com.talsaro.sport.sport.view.wheelpicker.core.AbstractWheelPicker;
import com.talsaro.sport.sport.view.wheelpicker.widget.curved.WheelDayPicker;
import com.talsaro.sport.sport.view.wheelpicker.widget.curved.WheelMonthPicker;
import com.talsaro.sport.sport.view.wheelpicker.widget.curved.WheelYearPicker;

import java.util.Calendar;

public class SelectDayView extends LinearLayout {

    /**
     * Optional; each notify method checks it for null before calling, so events are dropped while
     * none is set.
     */
    private DateSelectListener listener;
    TextView titleLabel;
    WheelYearPicker yearPicker;
    WheelMonthPicker monthPicker;
    WheelDayPicker dayPicker;
    TextView cancelButton;
    TextView submitButton;

    /**
     * selectedYear is a full year, while selectedMonth and selectedDay are 1-based, so January is
     * 1; they are turned back into Calendar's 0-based month only when a timestamp is built.
     */
    int selectedYear;
    int selectedMonth;
    int selectedDay;

    public SelectDayView(Context context) {
        this(context, null);
    }

    public SelectDayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setListener(DateSelectListener listener) {
        this.listener = listener;
    }

    private void initView(Context context) {
        // Passing this as root attaches the layout's views to this LinearLayout. bindViews has to
        // run before the pickers are configured below, since the fields are null until then.
        View view = View.inflate(context, R.layout.dlg_select_day, this);
        bindViews(view);
        // The year wheel starts at 1970, so wheel position 0 is 1970; the year listener relies on
        // that same offset.
        yearPicker.setYearRange(1970, Calendar.getInstance().get(Calendar.YEAR));

        titleLabel.setText(R.string.string_684);

        yearPicker.setOnWheelChangeListener(new AbstractWheelPicker.WheelChangeListener() {
            @Override
            public void onWheelScrolling(float deltaX, float deltaY) {

            }

            @Override
            public void onWheelSelected(int position, String data) {
                // Position is turned back into a year by adding 1970, e.g. position 54 gives 2024;
                // only February's length depends on the year, so the day range is rebuilt just for
                // month 2.
                selectedYear = 1970 + position;
                if (selectedMonth == 2) {
                    updateDayRange();
                }
                notifyDateChanged();
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        monthPicker.setOnWheelChangeListener(new AbstractWheelPicker.WheelChangeListener() {
            @Override
            public void onWheelScrolling(float deltaX, float deltaY) {

            }

            @Override
            public void onWheelSelected(int position, String data) {
                // Position 0 is January; month lengths differ, so the day wheel is always
                // refreshed before the new date is reported.
                selectedMonth = position + 1;
                updateDayRange();
                notifyDateChanged();
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        dayPicker.setOnWheelChangeListener(new AbstractWheelPicker.WheelChangeListener() {
            @Override
            public void onWheelScrolling(float deltaX, float deltaY) {

            }

            @Override
            public void onWheelSelected(int position, String data) {
                // Day positions are 0-based, so position 0 is day 1; the day range does not change
                // here.
                selectedDay = position + 1;
                notifyDateChanged();
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Splits the timestamp in the device's default time zone and converts Calendar's 0-based MONTH
     * to 1-based, e.g. a timestamp in March gives selectedMonth 3.
     */
    public void setDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        yearPicker.setCurrentYear(selectedYear);
        monthPicker.setCurrentMonth(selectedMonth);
        // The day wheel gets its year and month before its current day is set, the same call
        // updateDayRange makes.
        dayPicker.setYearAndMonth(selectedYear, selectedMonth);
        dayPicker.setCurrentDay(selectedDay);
    }

    private void updateDayRange() {
        dayPicker.setYearAndMonth(selectedYear, selectedMonth);
    }

    private void bindViews(View view) {
        titleLabel = view.findViewById(R.id.label_title);
        yearPicker = view.findViewById(R.id.wheel_year);
        monthPicker = view.findViewById(R.id.wheel_month);
        dayPicker = view.findViewById(R.id.wheel_day);

        // One listener serves both buttons and tells them apart by view id.
        View.OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.bn_cancel) {
                    notifyCancel();
                } else if (id == R.id.bn_submit) {
                    notifySubmit();
                }
            }
        };

        cancelButton = view.findViewById(R.id.bn_cancel);
        cancelButton.setOnClickListener(clickListener);
        submitButton = view.findViewById(R.id.bn_submit);
        submitButton.setOnClickListener(clickListener);

        // Styling runs after all three wheels are bound.
        WheelPickerStyler.styleWheelPicker(yearPicker);
        WheelPickerStyler.styleWheelPicker(monthPicker);
        WheelPickerStyler.styleWheelPicker(dayPicker);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setCancelBtnText(String text) {
        cancelButton.setText(text);
    }

    public void setCancelBtnText(int resId) {
        cancelButton.setText(resId);
    }

    public void setSubmitBtnText(String text) {
        submitButton.setText(text);
    }

    public void setSubmitBtnText(int resId) {
        submitButton.setText(resId);
    }

    void notifyDateChanged() {
        // Starts from the current moment and overwrites year, month and day, so the hour, minute
        // and second of now remain; DateUtil.getDayStart is applied to the millis before they are
        // reported. For year 2024, selectedMonth 3 and day 5, the Calendar month is set to 2, i.e.
        // March 5.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, selectedMonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
        if (listener != null) {
            listener.onDateChanged(DateUtil.getDayStart(calendar.getTimeInMillis()));
        }
    }

    void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    void notifySubmit() {
        // Builds the timestamp exactly as notifyDateChanged does but reports it through onSubmit,
        // so a date set only by setDate is still submitted without any wheel change.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, selectedMonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
        if (listener != null) {
            listener.onSubmit(DateUtil.getDayStart(calendar.getTimeInMillis()));
        }
    }

    /**
     * Both dates passed to the listener are epoch milliseconds taken after DateUtil.getDayStart.
     */
    public interface DateSelectListener {
        void onDateChanged(long date);
        void onCancel();
        void onSubmit(long date);
    }
}
