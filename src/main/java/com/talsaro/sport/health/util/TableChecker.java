/*
 * Answers schema questions by querying sqlite_master: whether a table exists, and whether its
 * CREATE statement contains a given text. Both methods return false for a null database, an empty
 * name or an exception. A single lazily created instance serialises calls through its synchronized
 * methods.
 */
package com.talsaro.sport.health.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class TableChecker {

    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private volatile static TableChecker instance;

    private TableChecker() {
        //no instance
    }

    public static TableChecker getInstance() {
        if (instance == null) {
            synchronized (TableChecker.class) {
                if (instance == null) {
                    instance = new TableChecker();
                }
            }
        }
        return instance;
    }

    public synchronized boolean tableExists(SQLiteDatabase db, String tableName) {
        if (db == null || TextUtils.isEmpty(tableName)) {
            return false;
        }

        Cursor cursor = null;
        try {
            // The name is a bound parameter, so it is matched exactly without quoting, and COUNT
            // returns one row.
            String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name =?";
            cursor = db.rawQuery(sql, new String[]{tableName});
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                return count > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * check table exists any sql or field segment
     */
    public synchronized boolean tableSqlContains(SQLiteDatabase db, String tableName, String sqlOrField) {
        if (db == null || TextUtils.isEmpty(tableName) || TextUtils.isEmpty(sqlOrField)) {
            return false;
        }

        try {

            // With % on both sides, LIKE matches the text anywhere in the stored CREATE SQL,
            // ignoring ASCII case; % or _ inside sqlOrField act as wildcards. For example, "label
            // TEXT" matches the statistics table's SQL.
            String sql = "select count(1) as c from sqlite_master where type ='table' and name =? and sql like ?";

            Cursor cursor = db.rawQuery(sql, new String[]{tableName.trim(), "%" + sqlOrField.trim() + "%"});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
            cursor.close();

        } catch (Exception e) {
        }
        return false;
    }

}
