/*
 * Keeps a per-account SQLite table of cloud track tags, keyed by local track id, and reads and
 * writes its report-again flag. Every public method first creates the table if it is missing, so
 * callers need no setup step. The table name is rebuilt from AccountHelper.getUid() on each call,
 * so rows belong to whichever account is current at that moment. Errors are printed and swallowed
 * rather than thrown.
 */
package com.talsaro.sport.health.base.geo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talsaro.sport.health.base.account.AccountHelper;

public class CloudTrackTagTable extends SqlTableUtils {

    /**
     * The uid is appended directly, so each account gets its own table; for example, uid 42 gives
     * cloud_track_tag_42.
     */
    private static String getTableName() {
        return "cloud_track_tag_" + AccountHelper.getUid();
    }

    public static void createTable(SQLiteDatabase db) {
        if (db == null) return;
        try {
            String sql = "create table if not exists " + getTableName() + " ( "
                    + "g_cloud_track_local_id INTEGER PRIMARY KEY ,"
                    + "g_cloud_track_tag_json_array TEXT ,"
                    + "g_cloud_track_tag_status INTEGER ,"
                    + "g_report_runner_again_flag INTEGER );";
            db.execSQL(sql);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static boolean isReportAgain(SQLiteDatabase db, long localId) {
        if (db == null) return false;

        Cursor c = null;
        boolean again = false;
        try {
            createTable(db);
            String sql = "select * from " + getTableName() + " where " +
                    "g_cloud_track_local_id" + " = " + localId;
            c = db.rawQuery(sql, null);
            // No matching row means false, and the finally block still closes the cursor on this
            // early return.
            if (c == null || c.getCount() == 0) return false;
            // Only a stored value of exactly 1 counts as true; null or any other value reads as
            // false.
            if (c.moveToNext() && c.getInt(c.getColumnIndex("g_report_runner_again_flag")) == 1) {
                again = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (c!= null) c.close();
        }
        return again;
    }

    public static void setReportAgain(SQLiteDatabase db, long localId, boolean again) {
        if (db == null) return;

        try {
            createTable(db);
            // Only changes an existing row for localId; if none exists, nothing is inserted and
            // isReportAgain keeps returning false.
            String sql = "update " + getTableName() + " set "
                    + "g_report_runner_again_flag" + " = "  + (again ? 1 :0) + " where "
                    + "g_cloud_track_local_id" + " = " + localId;
            db.execSQL(sql);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
