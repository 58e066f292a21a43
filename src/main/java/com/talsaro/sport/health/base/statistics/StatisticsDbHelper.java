/*
 * Opens the statistics database file at version 1 and creates the yd_statistics table through
 * StatisticsTable when the file is first created. The constructor opens it for writing at once and
 * turns on write-ahead logging; upgrade and downgrade do nothing.
 */
package com.talsaro.sport.health.base.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * To create databases
 */

public class StatisticsDbHelper extends SQLiteOpenHelper {

    public StatisticsDbHelper(Context context) {
        super(context, "yd_statistics_nokia", null, 1);
        SQLiteDatabase db = getWritableDatabase();
        db.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StatisticsTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
