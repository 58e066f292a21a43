/*
 * Wraps a FitnessCalendarView and turns its callbacks into two simpler listeners. A tapped day
 * becomes epoch milliseconds for OnDateChangedListener, and a page change becomes year and month
 * for OnMonthChangedListener. The constructor inflates the layout and configures the calendar
 * once, from inTimes and planDetailInfo. setInTimes and setPlanDetailInfo only store values, so
 * setupCalendar must be called again afterwards for them to take effect. previousMonth and
 * nextMonth page the wrapped calendar directly.
 */
package com.talsaro.sporti.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.model.UserPlan;
import com.talsaro.sporti.fitness.widget.fitnesscalendarview.CalendarDay;
import com.talsaro.sporti.fitness.widget.fitnesscalendarview.FitnessCalendarView;
import com.talsaro.sporti.fitness.widget.fitnesscalendarview.OnDaySelectListener;
import com.talsaro.sporti.fitness.widget.fitnesscalendarview.dateutil.CalendarUtils;
import com.talsaro.sporti.health.calendarview.listener.OnPagerChangeListener;

import java.util.Date;

public class FitnessCourseDatePicker extends LinearLayout {

    private Context                     context;
    private FitnessCalendarView         calendarView;

    /**
     * Defaults to the moment the view is created. Field initializers run before the constructor
     * body, so the first setupCalendar already sees this value.
     */
    private long                        inTimes        = System.currentTimeMillis();

    /**
     * Still null during the constructor's configuration, so a plan reaches the calendar only
     * through a later setupCalendar call.
     */
    private UserPlan               planDetailInfo;

    public FitnessCourseDatePicker(Context context) {
        this(context, null);
    }

    public FitnessCourseDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitnessCourseDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before setupCalendar, because configuration uses calendarView and only initView
        // assigns it.
        initView(context);
        setupCalendar();
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing attachToRoot true makes the inflated views children of this LinearLayout, so the
        // findViewById below searches them.
        View            view          = inflater.inflate(R.layout.layout_fitness_course_datepicker, this, true);

        calendarView = (FitnessCalendarView) view.findViewById(R.id.fitness_datepicker_fitness_calender_view);

    }

    /**
     * Public so callers can rerun the configuration after changing inTimes or planDetailInfo. Each
     * call also sets both calendar listeners again.
     */
    public void setupCalendar() {
        configureCalendar(calendarView);
    }

    private void configureCalendar(FitnessCalendarView calendarView) {
        // The first three elements are used as year, month and day, the same order the day
        // callback parses. The current month is built as first.second and the selected day as
        // first.second.third.
        int[] input = CalendarUtils.toDateArray(inTimes);
        calendarView.setFitnessRecords(planDetailInfo).
                setCurrentDate(input[0] + "." + input[1])
                .setSelectedDate(input[0] + "." + input[1] + "." + input[2])
                .initCalendar();

        // Marks the day of inTimes as the last clicked day, matching the selected date set just
        // above.
        calendarView.setLastClickDay(input[2]);

        calendarView.setOnSingleChooseListener(new OnDaySelectListener() {
            @Override
            public void onDaySelected(View view, CalendarDay day) {
                // Null days and date arrays shorter than three elements are ignored, so
                // dateListener fires only for a full year, month and day.
                if (day != null) {
                    int[] date = day.getDate();
                    if (date.length > 2) {
                        Log.e("FitnessCourseDatePicker", "onFitnessDateSingleChoose: " + date[0] + "-" + date[1] + "-" + date[2]);
                        // The numbers are joined without zero padding, so a month of 3 gives -3-
                        // before parsing with the yyyy-MM-dd pattern. The parsed Date's
                        // milliseconds go to dateListener.
                        Date time = DateUtil.parseDate(date[0] + "-" + date[1] + "-" + date[2], "yyyy-MM-dd");
                        if (dateListener != null) {
                            dateListener.onDateChanged(time.getTime());
                        }
                    }
                }
            }
        });

        calendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                // More than two elements are required, even though only the first two are reported
                // as year and month.
                if (date.length > 2) {
                    // The resource text is split on a comma, or failing that on an ideographic
                    // comma, only to build the log message. Either branch needs more than three
                    // parts to log. The month callback below runs whatever the split gives.
                    String monthSep = context.getString(R.string.string_1200);
                    String[] dates = monthSep.split(",");
                    if(dates.length > 3) {
                        Log.e("FitnessCourseDatePicker", "onPagerChanged: " + date[0] + dates[0] + date[1] + dates[1]);
                    }else {
                        String[] dates2 = monthSep.split("、");
                        if(dates2.length > 3) {
                            Log.e("FitnessCourseDatePicker", "onPagerChanged: " + date[0] + dates2[0] + date[1] + dates2[1]);
                        }
                    }
                    if (monthListener != null) {
                        monthListener.onMonthChanged(date[0], date[1]);
                    }
                }
            }
        });
    }

    public void setInTimes(long inTimes) {
        this.inTimes = inTimes;
    }

    public void setPlanDetailInfo(UserPlan planDetailInfo) {
        this.planDetailInfo = planDetailInfo;
    }

    /**
     * Listeners can be set before or after setupCalendar, because the calendar callbacks read
     * these fields each time an event arrives.
     */
    public void setDateChangedListener(OnDateChangedListener listener) {
        dateListener = listener;
    }

    public void setMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    /**
     * Pages the wrapped calendar without changing inTimes or the stored selection.
     */
    public void previousMonth() {
        calendarView.previousPage();
    }

    public void nextMonth() {
        calendarView.nextPage();
    }

    public interface OnDateChangedListener {
        public void onDateChanged(long time);
    }

    private OnDateChangedListener dateListener;

    public interface OnMonthChangedListener {
        public void onMonthChanged(int year, int month);
    }

    private OnMonthChangedListener monthListener;

}
