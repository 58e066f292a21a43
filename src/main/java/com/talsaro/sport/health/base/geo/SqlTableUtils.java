/*
 * Base class that gives every table helper in this package a shared static dropTable.
 */
package com.talsaro.sport.health.base.geo;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class SqlTableUtils {
    /**
     * Has no effect for a null database or an empty name. A missing table is not an error because
     * of "if exists", and other errors are printed and swallowed.
     */
    public static void dropTable(String tableName,SQLiteDatabase db) {
        if (db == null || TextUtils.isEmpty(tableName)) return;
        try {
            String sql = "drop table if exists  " + tableName;
            db.execSQL(sql);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


}
