/*
 * Keeps day-by-day counters in the "times_counter" preferences file, one int per key built as a
 * base key, an underscore and the start-of-day timestamp in milliseconds. buildDateKey and
 * buildKey make those keys, increment and decrement change the count under one key, and
 * getMaxCount scans every stored key with a given prefix to find the largest count from days
 * before today.
 */
package com.talsaro.sport.health.data;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;

import java.util.Map;

/**
 * 天数意义的数量统计，表结构： key_date_num
 */
public class DayCounter {

    public static String buildDateKey(String key, int offset){
        long todayBoundary = DateUtil.getDayStart(System.currentTimeMillis());
        // The offset counts whole days from today's start, so -1 gives yesterday's boundary; the L
        // suffix makes the product a long.
        long timeBoundary = todayBoundary + offset*86400000L;
        return buildKey(key, timeBoundary);
    }

    public static String buildKey(String key, long timeBoundary){
        // For example, "run" with a boundary of 86400000 gives "run_86400000".
        return key + "_" + timeBoundary;
    }

    public static void increment(String key) {
        // A key that has never been written counts as 0, so the first increment stores 1.
        int currentNumber = getPrefs().getInt(key, 0);
        currentNumber = currentNumber + 1;
        getPrefs().edit().putInt(key, currentNumber).apply();
    }

    public static void decrement(String key) {
        int currentNumber = getPrefs().getInt(key, 0);
        currentNumber = currentNumber - 1;
        // Unlike increment, which writes in the background with apply, this writes synchronously
        // with commit before returning.
        getPrefs().edit().putInt(key, currentNumber).commit();
    }

    /** 返回今天之前各天计数的最大值，needRemove 时删除该 key 下的所有记录 */
    public static int getMaxCount(String key, boolean needRemove){
        Map<String, ?> allKeys = getPrefs().getAll();
        SharedPreferences.Editor editor = needRemove ? getPrefs().edit(): null;
        long today = DateUtil.getDayStart(System.currentTimeMillis());

        int currentMax = 0;

        for (String k : allKeys.keySet()) {
            if (k.startsWith(key)){
                // Whatever follows the prefix is passed to Long.parseLong, so it must be digits
                // only.
                String subString = k.substring(key.length());
                if(!TextUtils.isEmpty(subString)){
                    long time = Long.parseLong(subString);
                    // Counts stored for today or a later day are left out of the maximum.
                    if (time < today){
                        currentMax = Math.max(getPrefs().getInt(k, 0), currentMax);
                    }
                }
                // Every key with the prefix is removed, even ones skipped above.
                if (needRemove) {
                    editor.remove(k);
                }
            }
        }
        if (needRemove)
            editor.apply();

        return currentMax;
    }

    private static SharedPreferences getPrefs(){
        return AppContext.getPreferences("times_counter");
    }

}
