package com.talsaro.sport.health.base.statistics;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table for statistics
 */

public class StatisticsTable {
    protected static final String tableName = "yd_statistics";

    /**
     * ts is the INTEGER PRIMARY KEY, so at most one row can exist per millisecond.
     */
    protected static final String columnTs = "ts";
    protected static final String columnUid = "uid";
    protected static final String columnEvent = "event";
    protected static final String columnLabel = "label";
    protected static final String columnExtra = "extra";

    private static int tsColumnIndex = -1;
    private static int uidColumnIndex = -1;
    private static int eventColumnIndex = -1;
    private static int labelColumnIndex = -1;
    private static int extraColumnIndex = -1;
    private static long lastTs = 0;

    static void createTable(SQLiteDatabase db){
        db.execSQL("create table if not exists " + tableName + " ("
                + columnTs + " INTEGER PRIMARY KEY, "
                + columnUid + " TEXT DEFAULT NULL, "
                + columnEvent + " TEXT NOT NULL, "
                + columnLabel + " TEXT DEFAULT NULL, "
                + columnExtra + " TEXT DEFAULT NULL );");
    }

    /**
     * A null uid, label or extra is left out so the column default of NULL applies. Event must be
     * non-null because of NOT NULL. An event in the same millisecond as the previous one is stored
     * under the next free millisecond, so it does not conflict on ts. insert reports failure as -1
     * instead of throwing, and anything thrown is only printed, so callers never learn whether the
     * row was written.
     */
    static synchronized void insertEvent(SQLiteDatabase db, String uid, String event, String label, String extra){
        ContentValues values = new ContentValues();
        try{
            values.put(columnEvent, event);
            if(uid != null) {
                values.put(columnUid, uid);
            }
            if(label != null){
                values.put(columnLabel, label);
            }
            if(extra != null){
                values.put(columnExtra, extra);
            }
            Long tsLong = Math.max(System.currentTimeMillis(), lastTs + 1);
            lastTs = tsLong;
            values.put(columnTs, tsLong);
            db.insert(tableName, null, values);
        } catch (Throwable e){
            e.printStackTrace();
        }

    }

}
