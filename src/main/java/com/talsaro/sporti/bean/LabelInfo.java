/*
 * Plain holder of five text fields plus a selected flag that starts false.
 */
package com.talsaro.sporti.bean;

public class LabelInfo {

    public String title;
    public String subtitle;
    public String content;
    public String remark;
    public String extra;

    public boolean selected = false;
}
