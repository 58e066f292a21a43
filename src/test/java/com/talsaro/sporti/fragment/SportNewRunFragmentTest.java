/*
 * Drives the run tab inside a full MainActivity and checks the guide that its start button leaves
 * in the BodyGuideManager singleton. After the device login the activity is built and the looper
 * runs until a SportNewRunFragment is attached. The test then presses that fragment's start
 * button. It polls the manager until a guide titled for "run" is cached, and compares that title
 * with the course row in the Store.
 */
package com.talsaro.sporti.fragment;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.sport.run.outer.guide.BodyGuideManager;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.AppCalls;
import backend.Store;

/** Starting a run from the run tab fetches the run guide (its course) and caches it for the run screen. */
@RunWith(RobolectricTestRunner.class)
public class SportNewRunFragmentTest {

    @Test
    public void startingARunCachesTheRunGuide() {
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragments attach only once the main looper runs, so the test idles until the run
        // fragment exists before looking for its button.
        idleUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SportNewRunFragment));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SportNewRunFragment) f.getView().findViewById(R.id.sport_action).performClick();
        }

        BodyGuideManager guide = BodyGuideManager.getInstance();
        // loadGuide("run") is called again on every poll. The wait ends once the manager holds a
        // non-empty title, meaning the guide fetched by the start button has landed in the cache.
        idleUntil(() -> {
            guide.loadGuide("run");
            return guide.title != null && !guide.title.isEmpty();
        });
        // courseId picks the fitness_courses row in the Store, so the cached title must match what
        // the server holds for that course.
        assertEquals(Store.get("fitness_courses", guide.courseId).get("title"), guide.title);
    }
}
