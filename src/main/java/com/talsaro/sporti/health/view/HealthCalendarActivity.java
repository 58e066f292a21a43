/*
 * Lets the user pick a day on a calendar and hands it back to the calling activity as epoch
 * milliseconds. The caller uses start(), which passes a timestamp in the "in_times" extra.
 * onCreate binds the views, then initData reads that timestamp (or the current time) and
 * setupCalendar splits it into year, month and day to fill the header and configure the
 * CalendarView. The single-choose listener records the tapped day as text, the pager listener
 * keeps the header on the shown month, and the OK button turns the recorded day back into
 * milliseconds and finishes with result code 8001.
 */
package com.talsaro.sporti.health.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talsaro.sporti.R;
import com.talsaro.sporti.health.calendarview.model.CalendarDayInfo;
import com.talsaro.sporti.health.calendarview.listener.OnPagerChangeListener;
import com.talsaro.sporti.health.calendarview.listener.OnSingleChooseListener;
import com.talsaro.sporti.health.calendarview.weiget.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日历页面
 */

public class HealthCalendarActivity extends FragmentActivity implements View.OnClickListener {

    private CalendarView calendarView;
    private TextView okText;
    private TextView dateText;
    private TextView todayText;

    /**
     * Timestamp the page opened with; it seeds the calendar and is returned unchanged when no day
     * is tapped.
     */
    private long initialMillis;
    private long selectedMillis;
    /**
     * Unpadded "year-month-day" text such as "2023-7-9"; only the single-choose listener sets it,
     * so it stays null until a day is tapped.
     */
    private String selectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_health_calendar);
        initViews();
        initData();
    }

    private void initViews() {
        calendarView =  findViewById(R.id.calender_view_activity_health_calendar);
        okText = findViewById(R.id.tv_ok_activity_health_calendar);
        dateText = findViewById(R.id.tv_date_activity_health_calendar);
        todayText = findViewById(R.id.tv_today_activity_health_calendar);
    }

    private void initData() {
        todayText.setOnClickListener(this);
        okText.setOnClickListener(this);
        // A caller that omits the extra gets today.
        long timestamp = getIntent().getLongExtra("in_times", System.currentTimeMillis());
        this.initialMillis = timestamp;

        setupCalendar();
    }

    @Override
    public void onClick(View controlId) {
        switch (controlId.getId()) {
            case R.id.tv_ok_activity_health_calendar:
                // 完成
                confirmSelection();
                break;
            case R.id.tv_today_activity_health_calendar:
                // 今天
                calendarView.today();
                break;
            default:
                break;
        }
    }

    /**
     * 打开日历页面
     */
    public static void start(Activity activity, int requestCode, long timestamp) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, HealthCalendarActivity.class);
        intent.putExtra("in_times", timestamp);
        // The picked day comes back in onActivityResult with result code 8001 and a long
        // "millisecond" extra.
        activity.startActivityForResult(intent, requestCode);
    }

    private void setupCalendar() {
        // {year, month, day} for the initial timestamp, e.g. {2023, 7, 9}.
        int[] dateArray = toDateParts(this.initialMillis);
        if (dateArray.length > 2) {
            String textContent = this.getString(R.string.string_1200);
            // The header joins the numbers with pieces of a string resource, split first by commas
            // and, if that gives fewer than four pieces, by "、"; piece 0 follows the year and
            // piece 1 the month, so 2023 and 7 give "2023" + piece0 + "7" + piece1. If neither
            // split gives four pieces the header is left as it is.
            String[] separaParts = textContent.split(",");
            if (separaParts.length > 3) {
                dateText.setText(dateArray[0] + separaParts[0] + dateArray[1] + separaParts[1]);
            } else {
                separaParts = textContent.split("、");
                if (separaParts.length > 3) {
                    dateText.setText(dateArray[0] + separaParts[0] + dateArray[1] + separaParts[1]);
                }
            }
        }

        // Shows months from January 2015 to December 2050, opens on the month of the initial
        // timestamp and preselects its exact day in "y.M.d" form, e.g. "2023.7.9"; the values are
        // unpadded to match what toDateParts returns.
        calendarView.setStartEndDate("2015.1", "2050.12").setDisableStartEndDate("2019.1.1", "2050.12.1").setInitDate(dateArray[0] + "." + dateArray[1]).setSingleDate(dateArray[0] + "." + dateArray[1] + "." + dateArray[2])
                .init();

        this.calendarView.setOnSingleChooseListener(new OnSingleChooseListener() {
            @Override
            public void onSingleChoose(View view, CalendarDayInfo calendarDayInfo) {
                if (calendarDayInfo != null) {
                    int[] selectedDateArray = calendarDayInfo.getDate();
                    if (selectedDateArray.length > 2) {
                        // Unpadded form matches the "yyyy-M-d" pattern used in confirmSelection;
                        // {2023, 7, 9} gives "2023-7-9".
                        selectedDate = selectedDateArray[0] + "-" + selectedDateArray[1] + "-" + selectedDateArray[2];
                    }
                }
            }
        });

        this.calendarView.setOnPagerChangeListener(new OnPagerChangeListener() {

            @Override
            public void onPagerChanged(int[] selectedDate) {
                if (selectedDate.length > 2) {
                    String textContent = getString(R.string.string_1200);
                    String[] separateParts = textContent.split(",");
                    if (separateParts.length > 3) {
                        dateText.setText(selectedDate[0] + separateParts[0] + selectedDate[1] + separateParts[1]);
                    } else {
                        separateParts = textContent.split("、");
                        if (separateParts.length > 3) {
                            dateText.setText(selectedDate[0] + separateParts[0] + selectedDate[1] + separateParts[1]);
                        }
                    }
                }
            }
        });
    }

    /**
     * Always returns result code 8001 with a "millisecond" extra. If no day was tapped,
     * initialMillis is sent.
     */
    private void confirmSelection() {
        Intent data = new Intent();
        if (this.selectedDate != null) {
            // A parse failure yields the current time (see parseDate), not an exception.
            this.selectedMillis = parseDate(this.selectedDate, "yyyy-M-d");
            data.putExtra("millisecond", this.selectedMillis);
        } else {
            data.putExtra("millisecond", this.initialMillis);
        }
        // setResult must come before finish for the caller to receive the data.
        setResult(8001, data);
        this.finish();
    }

    /**
     * Builds a new SimpleDateFormat in the default locale and time zone on every call, so the
     * result is local midnight of that day; any exception is printed and replaced by the current
     * time.
     */
    public long parseDate(String dateText, String formatParts) {
        try {
            return new SimpleDateFormat(formatParts).parse(dateText).getTime();
        } catch (Exception ex) {
            ex.printStackTrace();
            return System.currentTimeMillis();
        }
    }

    /**
     * Formats in the default time zone as "yyyy/MM/dd" and splits on "/"; Integer.valueOf drops
     * the zero padding, so "2023/07/09" becomes {2023, 7, 9}.
     */
    private int[] toDateParts(long timestamp) {
        int[] dateParts = new int[3];
        String dateText = new SimpleDateFormat("yyyy/MM/dd").format(new Date(timestamp));
        String[] separateParts = dateText.split("/");
        if (separateParts.length >= 3) {
            dateParts[0] = Integer.valueOf(separateParts[0]);
            dateParts[1] = Integer.valueOf(separateParts[1]);
            dateParts[2] = Integer.valueOf(separateParts[2]);
        }

        return dateParts;
    }

}
