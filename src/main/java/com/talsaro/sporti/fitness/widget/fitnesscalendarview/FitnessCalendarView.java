/*
 * A month-paging calendar built on ViewPager. Callers chain setCurrentDate, setSelectedDate and
 * setFitnessRecords, then call initCalendar. initCalendar sizes the page count from minDate to
 * maxDate, gives a FitnessCalendarPagerAdapter the same arrays and records, jumps to the current
 * month and listens for page changes. Month views call back through setLastClickDay, previousPage,
 * nextPage and getSingleChooseListener. lastClickedDay ties a clicked day to the page it was
 * clicked on, so the highlight is restored only on that page.
 */
package com.talsaro.sporti.fitness.widget.fitnesscalendarview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.talsaro.sporti.fitness.model.UserPlan;
import com.talsaro.sporti.fitness.widget.fitnesscalendarview.dateutil.CalendarUtils;
import com.talsaro.sporti.health.calendarview.listener.OnPagerChangeListener;

import java.util.ArrayList;
import java.util.List;

public class FitnessCalendarView extends ViewPager {
    private int pageCount;
    private int currentPosition;
    private int[] currentDate;
    /**
     * These are year, month (1 to 12) and day arrays; setFitnessRecords replaces both with the
     * dates of the earliest and latest records.
     */
    private int[] minDate = new int[]{2019, 1, 31};
    private int[] maxDate = new int[]{2019, 12, 31};
    private int[] selectedDate = new int[3];
    private OnDaySelectListener singleChooseListener;
    private OnPagerChangeListener pageChangeListener;
    /**
     * [0] is the pager position where a day was last clicked and [1] is its day of month; both
     * start at 0.
     */
    private int[] lastClickedDay = new int[2];

    private List<UserPlan.PlanDay> records = new ArrayList<>();


    private FitnessCalendarPagerAdapter adapter;

    public FitnessCalendarView(@NonNull Context context) {
        this(context, null);
    }

    public FitnessCalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void initCalendar() {
        // The month count is inclusive and ignores days. For example, 2019/1 to 2019/12 gives 0 *
        // 12 + 12 - 1 + 1 = 12 pages.
        pageCount = (maxDate[0] - minDate[0]) * 12 + maxDate[1] - minDate[1] + 1;
        adapter = new FitnessCalendarPagerAdapter(pageCount);
        adapter.setStartDate(minDate);
        adapter.setEndDate(maxDate);
        // The adapter keeps these same array and list references. Setters called later replace the
        // fields here but not in the adapter.
        adapter.setSelectedDate(selectedDate);
        adapter.setRecords(records);
        setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // currentDate must already be set by setCurrentDate, since it is dereferenced here to find
        // the month's page position.
        currentPosition = CalendarUtils.monthsBetween(currentDate[0], currentDate[1], minDate[0], minDate[1]);
        // Passing false jumps to the page without scroll animation.
        setCurrentItem(currentPosition, false);
        // Each call to initCalendar adds one more listener.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page is restyled before currentPosition changes. The listener gets the new
                // page's year and month plus the last clicked day number, which may have been
                // clicked on another page.
                refreshSelection(position);
                currentPosition = position;
                if (pageChangeListener != null) {
                    int[] calendar = CalendarUtils.addMonths(position, minDate[0], minDate[1]);
                    pageChangeListener.onPagerChanged(new int[]{calendar[0], calendar[1], lastClickedDay[1]});
                }
            }
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With no adapter there are no month pages, so the default ViewPager measurement stands.
        if (getAdapter() == null)
            return;

        // 从我们的页面查找当前的MonthView
        FitnessMonthView currentMonthView = (FitnessMonthView) getChildAt(0);
        // After super.onMeasure the child has a measured height, at most six cells of width / 7;
        // the pager takes exactly that height.
        if (currentMonthView == null) return;

        // 获取它的高度，并将其与我们的MeasureSpec缝合在一起
        int heightSpec = MeasureSpec.makeMeasureSpec(currentMonthView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        // 以此设置测量尺寸
        setMeasuredDimension(widthMeasureSpec, heightSpec);
    }

    /**
     * Clears any highlight on the newly shown page. It re-highlights lastClickedDay[1] only when
     * this is the page where that day was clicked, and skips pages that are not attached.
     */
    private void refreshSelection(int position) {
        FitnessMonthView monthView = adapter.getActiveViews().get(position);
        if (monthView == null) return;
        if (position == lastClickedDay[0]) {
            monthView.selectDay(lastClickedDay[1],true);
        } else {
            monthView.selectDay(lastClickedDay[1],false);
        }
    }

    /**
     * Called by a month view on click. It pairs the day with the current page, so refreshSelection
     * and getSingleDate know which month it belongs to.
     */
    public void setLastClickDay(int day) {
        lastClickedDay[0] = currentPosition;
        lastClickedDay[1] = day;
    }

    /**
     * Accepts a date only if the month is 1 to 12, the day is between 1 and the days in that
     * month, and toMillis falls within minDate to maxDate inclusive.
     */
    private boolean isValidDate(int[] date) {
        if (date[1] > 12 || date[1] < 1 ||
                CalendarUtils.toMillis(date) < CalendarUtils.toMillis(minDate) ||
                CalendarUtils.toMillis(date) > CalendarUtils.toMillis(maxDate))
            return false;
        return date[2] <= com.talsaro.sporti.health.calendarview.util.MonthUtils.getDaysInMonth(date[0], date[1]) && date[2] >= 1;
    }

    public void setOnSingleChooseListener(OnDaySelectListener singleChooseListener) {
        this.singleChooseListener = singleChooseListener;
    }

    public OnDaySelectListener getSingleChooseListener() {
        return singleChooseListener;
    }

    public void setOnPagerChangeListener(OnPagerChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * At the last page this does nothing. Otherwise the page listener fires and sets
     * currentPosition again.
     */
    public void nextPage() {
        if (currentPosition < pageCount - 1) {
            currentPosition += 1;
            setCurrentItem(currentPosition, false);
        }
    }

    public void previousPage() {
        if (currentPosition > 0) {
            currentPosition -= 1;
            setCurrentItem(currentPosition, false);
        }
    }

    /**
     * The parsed date is only read when initCalendar runs.
     */
    public FitnessCalendarView setCurrentDate(String currentDate) {
        this.currentDate = CalendarUtils.parseDate(currentDate);
        return this;
    }

    /**
     * The date is checked against minDate and maxDate as they stand at call time. Calling this
     * before setFitnessRecords therefore checks against the default range. An invalid date leaves
     * the previous selection unchanged.
     */
    public FitnessCalendarView setSelectedDate(String selectedDate) {
        int[] date = CalendarUtils.parseDate(selectedDate);
        if (isValidDate(date)) {
            this.selectedDate = date;
        }
        return this;
    }

    /**
     * A null or empty plan changes nothing. Otherwise the records list is kept, and minDate and
     * maxDate come from the smallest and largest dayTime in any order. Each dayTime is scaled from
     * seconds to milliseconds first.
     */
    public FitnessCalendarView setFitnessRecords(UserPlan records) {
        if (records != null) {
            if (records.planInfos.size() > 0) {
                this.records = records.planInfos;
                long earliest = records.planInfos.get(0).dayTime * 1000L;
                long latest = earliest;
                for (int i = 1; i < records.planInfos.size(); i++) {
                    long millis = records.planInfos.get(i).dayTime * 1000L;
                    if (earliest > millis) earliest = millis;
                    if (latest < millis) latest = millis;
                }
                minDate = CalendarUtils.toDateArray(earliest);
                maxDate = CalendarUtils.toDateArray(latest);
            }
        }
        return this;
    }

    /**
     * Rebuilds the last clicked date from the page position in lastClickedDay[0], counted from
     * minDate, and the day in [1].
     */
    public CalendarDay getSingleDate() {
        int[] calendar = CalendarUtils.addMonths(lastClickedDay[0], minDate[0], minDate[1]);
        return CalendarUtils.newDay(calendar[0], calendar[1], lastClickedDay[1]);
    }
}
