/*
 * Holds what one calendar day shows: a year-month-day date, text labels, a subtitle, a note, a tag
 * and an integer status that the constructor sets to 0.
 */
package com.talsaro.sporti.health.calendarview.model;

public class CalendarDayInfo {

    private String tag;
    private int[] date;
    private String[] labels;
    private String subtitle;
    private String note;
    private int status;


    public CalendarDayInfo(){
        status = 0;
    }

    public int[] getDate() {
        return date;
    }

    /**
     * Builds a new three-element array in year, month, day order. getDate returns that same array,
     * so a caller that changes it changes this day.
     */
    public void setDate(int year , int month , int day) {
        this.date = new int[]{year,month,day};
    }

    public void setLabels(String[] label) {
        this.labels = label;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public void setNote(String note) {
        this.note = note;
    }

    public int getStatus(){
        return this.status;
    }

    public void setStatus(int status){
        this.status = status;
    }

    public void setTag(String tag){
        this.tag = tag;
    }
}
