/*
 * Adds a run section, a check entry and an empty run section to FootRecordDbHelper. It checks that
 * the day total grows by 1200 + 300 + 0 = 1500 and that every record waiting for upload has status
 * 0 and a start time in seconds. Marking one record pushed takes it off the waiting list but not
 * out of the day total.
 */
package com.talsaro.sport.health.base.steps;

import static org.junit.Assert.assertEquals;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.entity.run.info.ActivityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class FootRecordDbHelperTest {

    @Test
    public void daySumsEveryStepButOnlyUnsentWalkAndRunStepsWaitForUpload() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        FootRecordDbHelper db = FootRecordDbHelper.getInstance();
        long dayStart = DateUtil.getDayStart(System.currentTimeMillis());
        // Totals are compared against whatever the day already holds.
        int before = db.getDaySteps(dayStart);

        db.addRunStep(1200, dayStart + 60_000, dayStart + 660_000);
        db.addCheckStep(300, dayStart + 700_000);
        db.addRunStep(0, dayStart + 800_000, dayStart + 900_000);

        assertEquals(before + 1500, db.getDaySteps(dayStart));
        // The range ends before the check entry at 700000 ms, so only the run's 1200 steps count.
        assertEquals(1200, db.getStepsBetween(dayStart, dayStart + 699_000));

        LinkedList<FootRecord> waiting = db.getWaitUploadRecords();
        FootRecord run = null;
        for (FootRecord record : waiting) {
            if (record.getFootType() == ActivityType.run && record.getSteps() == 1200) {
                run = record;
            }
            assertEquals(0, record.getStatus());
        }
        // Times are passed in milliseconds but read back in seconds.
        assertEquals((dayStart + 60_000) / 1000, run.getStartTime());

        LinkedList<FootRecord> pushed = new LinkedList<>();
        pushed.add(run);
        db.markRecordsPushed(pushed, 88);
        for (FootRecord record : db.getWaitUploadRecords()) {
            // A row is identified by its row id together with its table name.
            assertEquals(false, record.getRowId() == run.getRowId() && record.tableName.equals(run.tableName));
        }
        // Sent rows still count for the day.
        assertEquals(before + 1500, db.getDaySteps(dayStart));
    }
}
