/*
 * Stores one intro/expand text row per local id in a caller-named table. saveExtra creates the
 * table and inserts or overwrites with replace. updateExtra changes an existing row only and does
 * not create the table. Errors are printed and swallowed.
 */
package com.talsaro.sport.health.base.geo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class TrackExtraTable extends SqlTableUtils {

    public static void createTable(String tableName,SQLiteDatabase db) {
        if (db == null || TextUtils.isEmpty(tableName)) return;
        try {
            String sql = "create table if not exists " + tableName + " ("
                    + "local_id INTERGER PRIMARY KEY ," +
                    "intro TEXT ," +
                    "expand TEXT "+
                    " );";
            db.execSQL(sql);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * replace deletes any row with the same local_id first, so saving twice keeps only the latest
     * values.
     */
    public static void saveExtra(String tableName,SQLiteDatabase db, TrackExtra extra) {
        try {
            createTable(tableName,db);
            ContentValues values = new ContentValues();
            values.put("local_id", extra.localId);
            values.put("intro", extra.intro);
            values.put("expand",extra.expand);
            db.replace(tableName, null, values);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void updateExtra(String tableName, SQLiteDatabase db, TrackExtra extra) {
        try {
            ContentValues values = new ContentValues();
            values.put("intro", extra.intro);
            values.put("expand",extra.expand);
            // The long id is concatenated into the where clause; if no row matches, nothing
            // changes.
            db.update(tableName, values, "local_id = "  + extra.localId, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
