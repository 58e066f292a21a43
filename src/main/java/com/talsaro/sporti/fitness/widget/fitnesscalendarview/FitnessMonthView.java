/*
 * A ViewGroup that shows one month as a grid of inflated day cells, seven per row. setDays
 * rebuilds the cells from a CalendarDay list, counting the other-month days at each end. It colors
 * each cell, highlights the date given by setSingleDate, tags current-month cells with their day
 * number and makes record days clickable. onMeasure sizes every cell as a square fitting a 7-by-6
 * grid, and onLayout places the cells row by row. Clicks and selectDay move a single highlight
 * tracked in selectedView; clicks also report to the parent FitnessCalendarView. setSingleDate
 * must be called before setDays.
 */
package com.talsaro.sporti.fitness.widget.fitnesscalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talsaro.sporti.R;

import java.util.List;

public class FitnessMonthView extends ViewGroup {
    private Context context;
    private int daysInMonth;
    private int[] selectedDate;
    private View selectedView;
    /**
     * These count other-month cells before and after the current month. findDayView searches only
     * the cells between them.
     */
    private int leadingCount;
    private int trailingCount;

    public FitnessMonthView(Context context) {
        this(context, null);
    }

    public FitnessMonthView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        setBackgroundColor(Color.WHITE);
    }

    /**
     * 根据显示月份的各天构造当前日历月份，并不是每天都有数据
     *
     * @param monthDays   需要显示的各天
     * @param daysInMonth 本月天数
     */
    public void setDays(List<CalendarDay> monthDays, int daysInMonth) {
        // Old cells are discarded so that children match monthDays one-to-one and in order.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        leadingCount = 0;
        trailingCount = 0;
        this.daysInMonth = daysInMonth;
        for (int i = 0; i < monthDays.size(); i++) {
            CalendarDay calendarDay = monthDays.get(i);

            if (calendarDay.getType() == 0) {
                leadingCount++;
            }
            if (calendarDay.getType() == 2) {
                trailingCount++;
            }

            // The cell is inflated with a null parent, so its root layout_* attributes are not
            // applied; onMeasure sets its size instead.
            View monthItemView = LayoutInflater.from(context).inflate(R.layout.item_month_layout, null);

            TextView solar = monthItemView.findViewById(R.id.solar_day);
            TextView lunar = monthItemView.findViewById(R.id.lunar_day);
            View recordIndicator = monthItemView.findViewById(R.id.solar_day_circle);

            lunar.setVisibility(GONE);


            // Days of the previous or next month are greyed and never show a record indicator.
            if (calendarDay.getType() == 0 || calendarDay.getType() == 2) {
                solar.setTextColor(getResources().getColor(R.color.color_e8e8e8));
                solar.setText(String.valueOf(calendarDay.getDate()[2]));


                recordIndicator.setVisibility(GONE);
            } else {
                // The indicator shows only for a record day not flagged future: the done circle
                // when complete, the grey circle otherwise.
                if (calendarDay.hasRecord() && !calendarDay.isFuture()) {
                    recordIndicator.setVisibility(VISIBLE);
                    if (calendarDay.isDone()) {
                        recordIndicator.setBackgroundResource(R.drawable.circle_00c1cb);
                    } else {
                        recordIndicator.setBackgroundResource(R.drawable.bg_gray_circle);
                    }
                } else {
                    recordIndicator.setVisibility(GONE);
                }
                solar.setTextColor(getResources().getColor(R.color.color_666666));
                solar.setText(String.valueOf(calendarDay.getDate()[2]));
            }

            //选中的日期
            if (selectedDate.length < 3) return;
            // A current-month cell whose year, month and day all equal selectedDate is highlighted
            // and becomes selectedView.
            if (calendarDay.getType() == 1) {
                if (selectedDate[0] == calendarDay.getDate()[0]
                        && selectedDate[1] == calendarDay.getDate()[1]
                        && selectedDate[2] == calendarDay.getDate()[2]) {
                    selectedView = monthItemView;
                    applyDayStyle(monthItemView, 1);
                }
            }

            //本月的日期以日数作为tag
            if (calendarDay.getType() == 1) {
                // findDayView matches this day-number tag; other-month cells get no tag.
                monthItemView.setTag(calendarDay.getDate()[2]);
            }

            //加可点击date
            if (calendarDay.hasRecord()) {

                // Only record days get a click handler. The parent is cast to FitnessCalendarView,
                // so this view must be a page of that pager.
                monthItemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int selectedDay = calendarDay.getDate()[2];
                        FitnessCalendarView calendarView = (FitnessCalendarView) getParent();
                        OnDaySelectListener singleChooseListener = calendarView.getSingleChooseListener();

                        // Date belongs to current month
                        if (calendarDay.getType() == 1) {
                            // The day is stored with the current page before restyling, so
                            // refreshSelection can restore it after paging.
                            calendarView.setLastClickDay(selectedDay);
                            //取消之前选中日期的背景
                            if (selectedView != null) {
                                applyDayStyle(selectedView, 0);
                            }
                            //设置选中日期的背景
                            applyDayStyle(v, 1);
                            selectedView = v;
                            //通知监听者
                            if (singleChooseListener != null) {
                                singleChooseListener.onDaySelected(v, calendarDay);
                            }
                        }
                        // Previous month
                        else if (calendarDay.getType() == 0) {
                            // A previous-month day turns the page back without highlighting
                            // anything; the listener still receives that CalendarDay.
                            calendarView.previousPage();
                            if (singleChooseListener != null) {
                                singleChooseListener.onDaySelected(v, calendarDay);
                            }
                        }
                        // Next month
                        else if (calendarDay.getType() == 2) {
                            calendarView.nextPage();
                            if (singleChooseListener != null) {
                                singleChooseListener.onDaySelected(v, calendarDay);
                            }
                        }

                    }
                });
            }
            // The child index equals the list index, which onLayout turns into row i / 7 and
            // column i % 7.
            addView(monthItemView, i);
        }
        requestLayout();
    }

    /**
     * 控制日期View的样式
     * alphaMode 0:未选中 1：选中
     *
     * @param dayItem
     * @param alphaMode
     */
    private void applyDayStyle(View dayItem, int alphaMode) {
        // The text starts black and modes 0 and 1 overwrite it; any other mode leaves black text
        // and the background unchanged.
        TextView solarDay = dayItem.findViewById(R.id.solar_day);
        solarDay.setTextColor(getResources().getColor(R.color.black));

        View indicator = dayItem.findViewById(R.id.solar_day_circle);

        if (alphaMode == 0) {
            dayItem.setBackgroundResource(0);
            solarDay.setTextColor(getResources().getColor(R.color.color_666666));
            // Mode 0 makes the indicator visible whatever visibility setDays gave it.
            indicator.setVisibility(VISIBLE);
        } else if (alphaMode == 1) {
            // In the selected style the filled circle becomes the cell background and the
            // indicator is hidden.
            dayItem.setBackgroundResource(R.drawable.circle_00c1cb);
            solarDay.setTextColor(getResources().getColor(R.color.white));
            indicator.setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int contentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Height is capped at six rows of width / 7. For example, width 700 and height 900 give
        // 100-pixel columns and a height of min(900, 600) = 600.
        int maxChildWidthSpace = contentWidth / 7;
        contentHeight = contentHeight > maxChildWidthSpace * 6 ? maxChildWidthSpace * 6 : contentHeight;
        setMeasuredDimension(contentWidth, contentHeight);

        //child width and height is same
        int roomW = contentWidth / 7;
        int roomH = contentHeight / 6;
        // Cells are square; in the example the side is min(700 / 7, 600 / 6) = 100.
        int roomSize = Math.min(roomW, roomH);

        //测量尺寸
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(roomSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(roomSize, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //根据日历排列日期布局
        if (getChildCount() == 0) return;
        View firstChild = getChildAt(0);
        int childWidth = firstChild.getMeasuredWidth();
        int childHeight = firstChild.getMeasuredHeight();
        int spanY = 0;
        // The width left after seven cells is split into 14 gaps, one on each side of each cell,
        // using integer division. For example, width 728 with 100-pixel cells gives 28 / 14 = 2.
        int spanX = (getMeasuredWidth() - childWidth * 7) / (7 * 2);
        // Only a 35-cell (five-row) grid gets a vertical gap of one fifth of a cell between rows.
        if (getChildCount() == 35) {
            spanY = childHeight / 5;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int visibleChildIndex = i % 7;
            // Column c starts after c cells and 2c + 1 gaps. For example, c = 2 with 100-pixel
            // cells and gap 2 gives 200 + 5 * 2 = 210.
            int left1 = visibleChildIndex * childWidth + (2 * visibleChildIndex + 1) * spanX;
            int top1 = (i / 7) * (childHeight + spanY);
            child.layout(left1, top1, left1 + childWidth, top1 + childHeight);
        }
    }


    /**
     * 选择指定日期
     *
     * @param day
     */
    public void selectDay(int day, boolean doSelect) {
        // The current highlight is always cleared first, so doSelect false only unselects.
        if (selectedView != null) {
            applyDayStyle(selectedView, 0);
        }
        if (!doSelect) return;
        View targetView = findDayView(day);
        if (targetView == null) return;
        applyDayStyle(targetView, 1);
        selectedView = targetView;
        invalidate();
    }

    /**
     * 找到该天的View
     *
     * @param day
     * @return
     */
    private View findDayView(int day) {
        View cacheView = null;
        // The search covers only current-month cells, the ones setDays tags with a day number.
        for (int i = leadingCount; i < getChildCount() - trailingCount; i++) {
            View child = getChildAt(i);
            int toCompareDay = (int) child.getTag();
            if (toCompareDay == day) {
                cacheView = child;
                break;
            }
        }

        // An unmatched day falls back to the last current-month cell. For example, day 31 in a
        // 30-day month with 2 leading cells picks child 2 + 30 - 1 = 31.
        if (cacheView == null) {
            cacheView = getChildAt(daysInMonth + leadingCount - 1);
        }

        // A fallback cell tagged -1 yields null, and selectDay then highlights nothing.
        if ((int)cacheView.getTag() != -1) {
            return cacheView;
        }
        return null;
    }

    /**
     * The array is stored by reference and read by setDays.
     */
    public void setSingleDate(int[] date) {
        selectedDate = date;
    }

}
