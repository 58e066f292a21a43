/*
 * RejoiceService must resume an unfinished indoor run when it starts. The test creates a run
 * record, sets the stored running status to 1, calls RejoiceService.start and builds the service
 * from the start intent that call sent. After the main looper runs, the service must have opened
 * InnerRunActivity with that same run in the run_obj extra. tearDown takes the service off
 * EventBus and sets the status back to 0, so later tests see no run going on.
 */
package com.talsaro.sport.sport.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talsaro.sport.health.base.account.Account;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.entity.run.RunRecord;
import com.talsaro.sport.health.base.geo.RunDbHelper;
import com.talsaro.sport.health.data.SportTypeSettings;
import com.talsaro.sport.sport.run.inner.InnerRunActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RejoiceServiceTest {

    private ServiceController<RejoiceService> controller;

    @After
    public void tearDown() {
        // EventBus is process-wide: the service of this test must not hear the next one's events.
        if (controller != null) {
            EventBus.getDefault().unregister(controller.get());
        }
        // The settings store outlives the test too: no run is going on any more.
        AppConfig.getInstance().setAppRunningStatus(0);
    }

    @Test
    public void anUnfinishedIndoorRunIsResumedWhenTheRunServiceStarts() {
        Application app = RuntimeEnvironment.getApplication();
        AccountHelper.getAccount().setUid(7);
        Account.setLoginStatus(true);
        // The record the service is expected to find and hand to the run screen.
        RunRecord run = RunDbHelper.createRun(1, SportTypeSettings.getInstance().getDefaultSportType());
        // The stored running status marks a run as going on; tearDown sets it back to 0.
        AppConfig.getInstance().setAppRunningStatus(1);

        RejoiceService.start(app);
        Intent start = null;
        // Drains the whole started-service queue and keeps the last RejoiceService intent,
        // skipping any other services started alongside.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (RejoiceService.class.getName().equals(i.getComponent().getClassName())) {
                start = i;
            }
        }
        controller = Robolectric.buildService(RejoiceService.class, start).create().startCommand(0, 1);
        // Runs the work the service posted on start, which is where the run screen is opened.
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("no run screen opened", opened);
        assertEquals(InnerRunActivity.class.getName(), opened.getComponent().getClassName());
        // The same local id shows the service resumed the record created above, not a new one.
        assertEquals(run.getLocalId(), ((RunRecord) opened.getSerializableExtra("run_obj")).getLocalId());
    }
}
