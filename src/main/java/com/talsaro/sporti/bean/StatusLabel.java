/*
 * Holds a status label's level, count, icon, sizing and limits. It also provides two static
 * lookups from a type or mode number to a string resource id.
 */
package com.talsaro.sporti.bean;

import com.talsaro.sporti.R;

import java.io.Serializable;

public class StatusLabel implements Serializable {
    public int level;
    public int count;
    public String label;
    /**
     * Starts at -1 until an index is assigned.
     */
    public int index = -1;
    public String iconUrl;
    public int width;
    public int height;
    public float scale;
    public int sourceId;
    public int mode = 1;
    public int priority; // 优先级
    public int type;

    public int maxCount;
    public int minCount;
    public float ratio;

    public String hint;

    /**
     * Types 2, 3, 4, 11 and 12 each map to their own string. Any other value, including 0 and
     * negatives, falls back to string_870.
     */
    public static int getTypeTitleRes(int type) {
        switch (type) {
            case 2:
                return (R.string.string_115);
            case 3:
                return (R.string.string_426);
            case 4:
                return (R.string.string_615);
            case 11:
                return (R.string.string_90);
            case 12:
                return (R.string.string_1213);
            default:
                return (R.string.string_870);
        }
    }

    /**
     * Covers fewer values than getTypeTitleRes: 3 and 12 fall back to string_807 here, and 4 maps
     * to a different string.
     */
    public static int getShortTitleRes(int mode) {
        switch (mode) {
            case 2:
                return R.string.string_115;
            case 4:
                return R.string.string_616;
            case 11:
                return R.string.string_90;
            default:
                return R.string.string_807;
        }
    }
}
