/*
 * Checks two keep-alive paths under Robolectric. A boot-completed broadcast must start
 * RejoiceService with action extra 0. Creating AlarmService and starting CMainJobService must
 * leave jobs 1 and 2 pending in the JobScheduler, with job 2 periodic. Each test uses the shared
 * test Application and reads what the framework shadows recorded instead of running real services.
 */
package com.talsaro.sport.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talsaro.sport.sport.service.RejoiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartSystemReceiverTest {

    @Test
    public void bootBringsTheRunServiceUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the started-service queue so services started while the application came up are
        // not taken for the one the boot broadcast starts; the loop body is empty because
        // getNextStartedService both reads and removes an entry.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the app's own start asked for
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the receiver has run and its started service can be read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started on boot", started);
        assertEquals(RejoiceService.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing action extra fail this check instead of passing as 0.
        assertEquals(0, started.getIntExtra("action", -1));
    }

    @Test
    public void keepAliveServicesScheduleTheirPeriodicJobs() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(AlarmService.class).create();
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1; the assertion
        // message below expects the job service to schedule job 2 itself.
        Robolectric.buildService(CMainJobService.class).create().startCommand(0, 1);

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull("main job not scheduled", scheduler.getPendingJob(1));
        assertNotNull("job service did not schedule itself", scheduler.getPendingJob(2));
        assertTrue(scheduler.getPendingJob(2).isPeriodic());
    }
}
