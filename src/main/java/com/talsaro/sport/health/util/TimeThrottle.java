/*
 * Tells whether a key's stored timestamp falls on today's date. Times are kept in
 * DataSyncManager's preference store and can also be mirrored in a static map.
 */
package com.talsaro.sport.health.util;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.appconfig.DataSyncManager;

import java.util.HashMap;

/**
 * 时间间隔
 */
public class TimeThrottle {

    private static HashMap<String, Long> lastTimes = new HashMap<String, Long>();

    public static boolean isRecordedToday(String key, boolean readInMemory) {
        long lastTime;
        if (readInMemory)
        {
            // The first in-memory read loads the value from preferences; later reads use only the
            // memory copy, so they miss writes made with memoryIO false. A missing key reads as 0.
            if (lastTimes.containsKey(key))
                lastTime = lastTimes.get(key);
            else
            {
                lastTime = DataSyncManager.getPrefStore().getLong(key, 0L);
                lastTimes.put(key, lastTime);
            }
        }
        else
        {
            lastTime = DataSyncManager.getPrefStore().getLong(key, 0L);
        }

        long now = System.currentTimeMillis();
        return DateUtil.isSameDay(now, lastTime);
    }

    public static  void recordTime(String key, boolean memoryIO) {
        long now = System.currentTimeMillis();
        if (memoryIO) lastTimes.put(key, now);
        DataSyncManager.getPrefStore().putLong(key, now);
    }
}
