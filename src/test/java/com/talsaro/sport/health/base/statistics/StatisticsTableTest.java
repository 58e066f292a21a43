/*
 * Inserts 100 step_report events back to back through StatisticsTable.insertEvent on a fresh
 * StatisticsDbHelper database, and expects all 100 rows, so events created in the same millisecond
 * must not clash.
 */
package com.talsaro.sport.health.base.statistics;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTableTest {

    @Test
    public void eventsRecordedInABurstAreAllStored() {
        SQLiteDatabase db = new StatisticsDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();

        // many events in a row: several fall in the same millisecond
        for (int i = 0; i < 100; i++) {
            StatisticsTable.insertEvent(db, "7", "step_report", String.valueOf(i), null);
        }

        // queryNumEntries counts the table's rows, so any insert lost on a clash shows as fewer
        // than 100.
        assertEquals(100, DatabaseUtils.queryNumEntries(db, StatisticsTable.tableName));
    }
}
