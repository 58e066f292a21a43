/*
 * Wraps one HealthDatabaseHelper for the database file HEALTH_TABLE_DB at schema version 1 behind
 * a lazily created singleton. Most methods forward unchanged, and insertRecords adds a plain bulk
 * insert inside one transaction.
 */
package com.talsaro.sporti.health.database;

import android.content.Context;

import com.talsaro.sporti.health.model.HealthReport;

import java.util.List;

public class HealthDatabaseManager {
    private HealthDatabaseHelper helper;
    private static HealthDatabaseManager instance;

    public HealthDatabaseManager(Context context) {
        // Uses the application context, so the helper is not tied to the lifetime of the caller's
        // context.
        helper = new HealthDatabaseHelper(context.getApplicationContext(), "HEALTH_TABLE_DB", null, 1);
    }

    public static HealthDatabaseManager getInstance(Context context) {
        // Only the first call's context is used; later contexts are ignored once the instance
        // exists.
        if (instance == null) {
            synchronized (HealthDatabaseManager.class) {
                if (instance == null) {
                    instance = new HealthDatabaseManager(context);
                }
            }
        }
        return instance;
    }

    public void prepareInfoTable() {
        helper.createInfoTable();
    }

    public void checkInfoTable() {
        helper.checkAndCreateTable();
    }

    public List<HealthReport> queryByTimeRange(long start, long end) {
        return helper.queryByTimeRange(start, end);
    }

    /**
     * Inserts without any existence check, unlike saveRecords, and is synchronized only against
     * other calls on this manager. An empty list ends the transaction without marking it
     * successful, so nothing is written. A null list throws inside the try and is caught.
     */
    public synchronized void insertRecords(List<HealthReport> recordList) {
        try {
            helper.getWritable().beginTransaction();
            if (!recordList.isEmpty()) {
                for (int i = 0; i < recordList.size(); i++) {
                    helper.getWritable().insert(helper.getTableName(), null, HealthDatabaseHelper.toContentValues(recordList.get(i)));
                }
                helper.getWritable().setTransactionSuccessful();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            helper.getWritable().endTransaction();
        }
    }

    public boolean updateRecord(HealthReport report) {
        return helper.updateRecord(report);
    }

    public boolean saveRecords(List<HealthReport> records) {
        return helper.saveRecords(records);
    }

    public HealthReport getRecordByReportId(long reportId) {
        return helper.getRecordByReportId(reportId);
    }

    public List<HealthReport> getRecordsByStatus(int status) {
        return helper.getRecordsByStatus(status);
    }

    public List<Long> getTimestamps() {
        return helper.getTimestamps();
    }

    public HealthReport getLatestRecord() {
        return helper.getLatestRecord();
    }
}
