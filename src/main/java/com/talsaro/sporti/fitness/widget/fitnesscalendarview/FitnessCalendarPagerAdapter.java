/*
 * Supplies a ViewPager with one FitnessMonthView page per month, counting months from startDate.
 * instantiateItem takes a month view from a recycle queue that destroyItem fills, or creates a new
 * one. It hands the view the selected date and, only when records exist, builds that month's
 * CalendarDay grid marked from the plan records. Attached pages are kept by position in
 * activeViews so the owning calendar can restyle them. setStartDate must be called before the
 * pager asks for pages, because instantiateItem reads startDate.
 */
package com.talsaro.sporti.fitness.widget.fitnesscalendarview;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sporti.fitness.model.UserPlan;
import com.talsaro.sporti.health.calendarview.util.MonthUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FitnessCalendarPagerAdapter extends PagerAdapter {
    /**
     * Month views detached by destroyItem are added at the back and taken from the front, so they
     * are reused first-in-first-out.
     */
    private LinkedList<FitnessMonthView> recycledViews = new LinkedList<>();
    /**
     * Attached pages keyed by pager position; FitnessCalendarView looks a page up here to restyle
     * its selection.
     */
    private SparseArray<FitnessMonthView> activeViews = new SparseArray<>();
    private int pageCount;
    private int[] startDate;
    private int[] endDate;
    private int[] selectedDate;

    private List<UserPlan.PlanDay> records = new ArrayList<>();

    public FitnessCalendarPagerAdapter(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FitnessMonthView monthView;
        if (!recycledViews.isEmpty()) {
            monthView = recycledViews.removeFirst();
        } else {
            monthView = new FitnessMonthView(container.getContext());
        }
        // calendar holds the month shown at this position; its [0] and [1] are used below as year
        // and month.
        int[] calendar = com.talsaro.sporti.fitness.widget.fitnesscalendarview.dateutil.CalendarUtils.addMonths(position, startDate[0], startDate[1]);
        List<CalendarDay> monthDaysList = null;
        monthView.setSingleDate(selectedDate);

        // When records is empty, setDays is skipped. A new view then has no day cells, and a
        // recycled one keeps the cells it already had.
        if (records.size() > 0) {
            monthDaysList = buildMonthDays(calendar);
            int monthDays = MonthUtils.getDaysInMonth(calendar[0], calendar[1]);
            monthView.setDays(monthDaysList, monthDays);
        }


        activeViews.put(position, monthView);
        container.addView(monthView);
        return monthView;
    }

    /**
     * Marks each day of the grid against the plan records. A day on the same date as a record's
     * dayTime gets hasRecord. It also gets future when that record has hasFinishedCourse set, and
     * done when planCompleteFlag is 1. The inner loop stops at the first matching record, so later
     * records for the same day are ignored.
     */
    private List<CalendarDay> buildMonthDays(int[] calendar) {
        List<CalendarDay> calendarDays = com.talsaro.sporti.fitness.widget.fitnesscalendarview.dateutil.CalendarUtils.buildMonthDays(calendar[0], calendar[1], null);
        for (CalendarDay calendarDay : calendarDays) {
            for (UserPlan.PlanDay planDay : records) {
                String solarDate = calendarDay.toDateString();
                Date date = DateUtil.parseDate(solarDate, "yyyy-MM-dd");
                // dayTime is multiplied by 1000L, so the product is computed as a long millisecond
                // value.
                if (DateUtil.isSameDay(date.getTime(), planDay.dayTime * 1000L)) {
                    calendarDay.setHasRecord(true);
                    if (planDay.hasFinishedCourse) {
                        calendarDay.setFuture(true);
                    }
                    if (planDay.planCompleteFlag == 1) calendarDay.setDone(true);
                    break;
                }
            }
        }
        return calendarDays;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FitnessMonthView monthView = (FitnessMonthView) object;
        container.removeView(monthView);
        // A destroyed page goes back to the recycle queue and leaves activeViews, so lookups for
        // that position return null until it is instantiated again.
        recycledViews.addLast(monthView);
        activeViews.remove(position);
    }

    public SparseArray<FitnessMonthView> getActiveViews() {
        return activeViews;
    }

    public void setStartDate(int[] startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(int[] endDate) {
        this.endDate = endDate;
    }

    public void setSelectedDate(int[] selectedDate) {
        this.selectedDate = selectedDate;
    }

    /**
     * The caller's list itself is kept, not a copy, and it is read each time a page is
     * instantiated.
     */
    public void setRecords(List<UserPlan.PlanDay> records) {
        this.records = records;
    }

}
