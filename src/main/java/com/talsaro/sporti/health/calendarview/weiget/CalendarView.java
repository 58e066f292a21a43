/*
 * Builds each month page on demand as a grid of day cells, and maps pager positions to months and
 * back from startMonth through positionOf and monthAt. A tap goes through choose, which checks the
 * day against enabledFrom and enabledTo, stores chosenDay, rebuilds the pages so the highlight
 * moves, and then tells the single-choose listener. Page turns report the new month to the
 * pager-change listener. The setters only store parsed arrays, while init attaches the adapter and
 * listener and jumps to the first month, so init must come after them.
 */
package com.talsaro.sporti.health.calendarview.weiget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talsaro.sporti.health.calendarview.listener.OnPagerChangeListener;
import com.talsaro.sporti.health.calendarview.listener.OnSingleChooseListener;
import com.talsaro.sporti.health.calendarview.model.CalendarDayInfo;
import com.talsaro.sporti.health.calendarview.util.MonthUtils;

import java.util.Calendar;

/**
 * A month calendar, one page a month from the start to the end month. Days outside the enabled
 * range can't be chosen. Dates are written "year.month" or "year.month.day", months 1-based.
 * Configure with the setters, then call init().
 */
public class CalendarView extends ViewPager {

    private static final int COLOR_DAY = Color.parseColor("#FF333333");
    private static final int COLOR_DISABLED = Color.parseColor("#FFCCCCCC");
    private static final int COLOR_CHOSEN = Color.parseColor("#FF00B480");

    /**
     * Default span of pages. parse keeps as many parts as the string has, and only year and month
     * are read here.
     */
    private int[] startMonth = {2015, 1};
    private int[] endMonth = {2050, 12};
    /**
     * Null leaves that end open. Both ends are inclusive.
     */
    private int[] enabledFrom;
    private int[] enabledTo;
    /**
     * First month shown by init; when this is null, init falls back to chosenDay.
     */
    private int[] initMonth;
    /**
     * Highlighted only when it has three parts. It is set by setSingleDate or by a tap.
     */
    private int[] chosenDay;
    private OnSingleChooseListener singleChooseListener;
    private OnPagerChangeListener pagerChangeListener;

    public CalendarView(@NonNull Context context) {
        this(context, null);
    }

    public CalendarView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarView setStartEndDate(String start, String end) {
        startMonth = parse(start);
        endMonth = parse(end);
        return this;
    }

    public CalendarView setDisableStartEndDate(String start, String end) {
        enabledFrom = parse(start);
        enabledTo = parse(end);
        return this;
    }

    public CalendarView setInitDate(String date) {
        initMonth = parse(date);
        return this;
    }

    public CalendarView setSingleDate(String date) {
        chosenDay = parse(date);
        return this;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        this.singleChooseListener = listener;
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        this.pagerChangeListener = listener;
    }

    public void init() {
        setAdapter(new MonthAdapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pagerChangeListener != null) {
                    int[] month = monthAt(position);
                    // The day sent with the new month is the chosen day's number, or 1 without a
                    // full chosen day: with 2024.3.15 chosen, turning to April reports {2024, 4,
                    // 15}.
                    int day = chosenDay != null && chosenDay.length > 2 ? chosenDay[2] : 1;
                    pagerChangeListener.onPagerChanged(new int[]{month[0], month[1], day});
                }
            }
        });
        // initMonth wins over chosenDay. With neither, the pager stays at position 0, the start
        // month, and false skips the scroll animation.
        int[] first = initMonth != null ? initMonth : chosenDay;
        if (first != null && first.length > 1) {
            setCurrentItem(positionOf(first[0], first[1]), false);
        }
    }

    /**
     * Turns to the current month and chooses today.
     */
    public void today() {
        Calendar now = Calendar.getInstance();
        int[] today = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        // Returns when init hasn't attached an adapter yet or today lies after the end month.
        if (getAdapter() == null || positionOf(today[0], today[1]) >= getAdapter().getCount()) {
            return;
        }
        setCurrentItem(positionOf(today[0], today[1]), false);
        choose(this, today);
    }

    private void choose(View view, int[] day) {
        // A disabled day changes nothing and fires no callback.
        if (!isEnabled(day)) {
            return;
        }
        chosenDay = day;
        if (getAdapter() != null) {
            // Because the adapter returns POSITION_NONE, this rebuilds every live page and so
            // moves the highlight.
            getAdapter().notifyDataSetChanged();
        }
        if (singleChooseListener != null) {
            CalendarDayInfo info = new CalendarDayInfo();
            info.setDate(day[0], day[1], day[2]);
            singleChooseListener.onSingleChoose(view, info);
        }
    }

    private boolean isEnabled(int[] day) {
        long key = key(day);
        // A year.month bound counts as the 1st, so an end of "2024.5" disables May 2 onward.
        if (enabledFrom != null && key < key(enabledFrom)) {
            return false;
        }
        return enabledTo == null || key <= key(enabledTo);
    }

    private static long key(int[] date) {
        // 2024.3.15 gives 20240315, which orders dates as the calendar does. A year.month date
        // counts as day 1.
        return date[0] * 10000L + date[1] * 100L + (date.length > 2 ? date[2] : 1);
    }

    private int positionOf(int year, int month) {
        // With start 2015.1, March 2016 is 1*12 + 3 - 1 = 14. Months before the start clamp to
        // page 0.
        return Math.max(0, (year - startMonth[0]) * 12 + month - startMonth[1]);
    }

    private int[] monthAt(int position) {
        // Counts months from year 0 and splits them back: position 14 from 2015.1 gives 24194,
        // which is year 2016, month 3.
        int months = startMonth[0] * 12 + startMonth[1] - 1 + position;
        return new int[]{months / 12, months % 12 + 1};
    }

    private static int[] parse(String date) {
        // Regex split, so the dot is escaped, and "2024.3.15" becomes {2024, 3, 15}. A part that
        // isn't a number throws NumberFormatException.
        String[] parts = date.split("\\.");
        int[] parsed = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            parsed[i] = Integer.parseInt(parts[i].trim());
        }
        return parsed;
    }

    private class MonthAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Pages run from start to end month inclusive, so the defaults give 432.
            return positionOf(endMonth[0], endMonth[1]) + 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page counts as changed, so notifyDataSetChanged rebuilds the live pages.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int[] month = monthAt(position);
            LinearLayout page = new LinearLayout(container.getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            // getLeadingDays takes a 0-based month; getDaysInMonth takes a 1-based one.
            int leading = MonthUtils.getLeadingDays(month[0], month[1] - 1);
            int days = MonthUtils.getDaysInMonth(month[0], month[1]);
            // Ceiling of cells over 7: 6 leading cells and 31 days need 6 rows.
            int rows = (leading + days + 6) / 7;
            for (int r = 0; r < rows; r++) {
                LinearLayout row = new LinearLayout(container.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                for (int c = 0; c < 7; c++) {
                    // This is zero or below before the 1st and above days after the month ends.
                    // Those cells stay blank and get no click listener.
                    int dayOfMonth = r * 7 + c - leading + 1;
                    TextView cell = new TextView(container.getContext());
                    cell.setGravity(Gravity.CENTER);
                    cell.setPadding(0, 16, 0, 16);
                    if (dayOfMonth >= 1 && dayOfMonth <= days) {
                        final int[] day = {month[0], month[1], dayOfMonth};
                        cell.setText(String.valueOf(dayOfMonth));
                        boolean chosen = chosenDay != null && chosenDay.length > 2 && key(chosenDay) == key(day);
                        // The disabled grey takes precedence over the chosen colour.
                        cell.setTextColor(!isEnabled(day) ? COLOR_DISABLED : chosen ? Color.WHITE : COLOR_DAY);
                        if (chosen) {
                            cell.setBackgroundColor(COLOR_CHOSEN);
                        }
                        // Disabled days get a listener too, and choose drops them.
                        cell.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                choose(v, day);
                            }
                        });
                    }
                    // Zero width with weight 1 gives seven equal columns, and blank cells keep the
                    // weekdays aligned.
                    row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                page.addView(row);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
