package com.talsaro.sporti.fitness.widget.fitnesscalendarview;

/***
 * CalendarDay
 * 一月内的日期实体类，存有：
 *    0.type 日期类型，0为上月，1为本月，2为下月
 *    1.hasRecord、future、done 记录状态
 *    2.date 三个元素的int数组，year,month,day
 */
public class CalendarDay {
    /**
     * 包含三个元素的int数组，表示一个日期，比如2018/02/13，0号是年份，1是月份，2是某一天
     */
    private int[] date;

    /**
     * The state of current day
     * 0 not in current month
     * 1 in current month
     * 2 not in current month
     */
    private int type;

    /**
     * The selectable of current day
     * false represent cannot be selected
     */
    private boolean hasRecord = false;
    /**
     * Set for a day whose plan day has a finished course; such days show no record indicator.
     */
    private boolean future = false;
    private boolean done = false;

    public int[] getDate() {
        return date;
    }

    public void setDate(int year, int month, int day) {
        this.date = new int[]{year, month, day};
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean hasRecord() {
        return hasRecord;
    }

    public void setHasRecord(boolean hasRecord) {
        this.hasRecord = hasRecord;
    }

    public boolean isFuture() {
        return future;
    }

    public void setFuture(boolean future) {
        this.future = future;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * Not zero-padded: 2019, 3, 5 becomes "2019-3-5". Requires setDate to have been called first.
     */
    public String toDateString() {
        String dateString = date[0] + "-" + date[1] + "-" + date[2];
        return dateString;
    }
}
