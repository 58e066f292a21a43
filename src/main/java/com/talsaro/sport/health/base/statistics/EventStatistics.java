/*
 * Records analytics events into a local SQLite table. recordEvent picks a path by process. In the
 * main process it opens the database lazily and inserts through StatisticsTable.insertEvent.
 * Elsewhere it packs the fields into ContentValues and inserts them through the content resolver
 * into ContentProviderStatistics, which calls writeToDatabase. The static uid set by setUid goes
 * into each row, and the database and resolver handles are cached in static fields after first
 * use.
 */
package com.talsaro.sport.health.base.statistics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.ArgumentChecks;

public class EventStatistics {
    /**
     * Shared parameter map, filled only by mergeParams when it runs in the main process.
     */
    static ParamMap params = ParamMap.create();
    /**
     * Stays "-1" until setUid is called; setUid(null) makes rows leave the uid column at its NULL
     * default.
     */
    private static String uid = "-1";
    private static SQLiteDatabase database = null;
    private static ContentResolver contentResolver = null;

    public static void onEvent(String scene){
        recordEvent(scene, null, null);
    }

    public static void logEventWithLabel(final String scene, String label){
        recordEvent(scene, label, null);
    }

    static void recordEvent(final String event,
                          final String label,
                          final String extra){
        // Other processes never open the database here; their events go through the provider.
        if(AppContext.isMainProcess() ) {
            if (database == null) {
                // If opening fails the event is dropped without error, and the next call tries
                // again because database is still null.
                if (!openDatabase()) {
                    return;
                }
            }
            StatisticsTable.insertEvent(database, uid, event, label, extra);
        } else {
            if(contentResolver == null){
                contentResolver = AppContext.getContext().getContentResolver();
            }
            ContentValues values = new ContentValues();
            values.put(StatisticsTable.columnEvent, event);
            if(uid != null){
                values.put(StatisticsTable.columnUid, uid);
            }
            if(label != null){
                values.put(StatisticsTable.columnLabel, label);
            }
            if(extra != null){
                values.put(StatisticsTable.columnExtra, extra);
            }
            Uri providerUri = Uri.parse("content://" + getProviderAuthority(AppContext.getContext()) + "/statistics");
            contentResolver.insert(providerUri, values);
        }
    }

    public static final String getProviderAuthority(Context context) {
        return context.getPackageName() + ".ContentProviderStatistics";
    }

    //写入数据库
    public static void writeToDatabase(final String event,
                                       final String label,
                                       final String extra) {
        if (database == null) {
            if (!openDatabase()) {
                return;
            }
        }
        StatisticsTable.insertEvent(database, uid, event, label, extra);
    }

    /**
     * Returns false instead of throwing when building the helper or getWritableDatabase fails, and
     * leaves database null.
     */
    private static boolean openDatabase(){
        try{
            StatisticsDbHelper dbHelper = new StatisticsDbHelper(AppContext.getContext());
            EventStatistics.database = dbHelper.getWritableDatabase();
        } catch (Throwable e){
        }
        return EventStatistics.database != null;
    }

    public static void mergeParams(ParamMap paramMap) {
        if (!AppContext.isMainProcess()) {
            ArgumentChecks.check(false);
            return;
        }
        EventStatistics.params.putAll(paramMap);
    }

    public static void setUid(String uid){
        EventStatistics.uid = uid;
    }
}
