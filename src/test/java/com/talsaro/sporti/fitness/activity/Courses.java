/*
 * Shared steps for the fitness tests. logInForCourse logs in by device, loads the catalog into the
 * Store and looks up a course id by title. open launches the course screen from a bare host
 * activity and waits for its title to load. mediaOnDisk writes small clip, voice and music files
 * into the course folders and registers a duration for each with ShadowMediaPlayer. The usual
 * order is logInForCourse, then mediaOnDisk when playback is needed, then open.
 */
package com.talsaro.sporti.fitness.activity;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.AppCalls;
import backend.Store;
import backend.routes.FitnessRoutes;

/** Shared steps of the fitness tests: a logged-in user, a catalog course and its screen. */
final class Courses {

    private Courses() {
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Device login, then the id of the catalog course with that title. */
    static int logInForCourse(String title) {
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        FitnessRoutes.catalog();
        return ((Long) Store.find("fitness_courses", "title", title).get("id")).intValue();
    }

    /** The course screen as a plan day's row opens it, once its detail has loaded. */
    static ActivityFitnessCourse open(int courseId, String title, int isFree) throws InterruptedException {
        Activity plan = Robolectric.buildActivity(Activity.class).setup().get();
        // launch only starts the intent on the host, so the intent is taken back from the host's
        // shadow and built.
        ActivityFitnessCourse.launch(plan, courseId, isFree, 1, 1);
        ActivityFitnessCourse course = Robolectric.buildActivity(ActivityFitnessCourse.class,
                shadowOf(plan).getNextStartedActivity()).setup().get();
        // The title is set only after the detail has loaded from the server.
        idleUntil(() -> title.equals(text(course, R.id.fitness_course_title_tv)));
        return course;
    }

    /** Puts the course's clip, voice prompt and music on disk (as a download leaves them). */
    static String[] mediaOnDisk(int courseId, int clipMs) throws Exception {
        String[] files = {StoragePaths.getCourseVideoDir(courseId) + "clip.mp4.yund",
                StoragePaths.getCourseVoiceDir(courseId) + "voice.mp3.yund",
                StoragePaths.getCourseMusicDir(courseId) + "music.mp3.yund"};
        for (String file : files) {
            // The course folders are created first, since Files.write does not create parent
            // directories.
            new File(file).getParentFile().mkdirs();
            Files.write(new File(file).toPath(), new byte[]{0, 0, 0, 8});
            // Every file, music and voice included, gets clipMs as its duration, so players opened
            // on these paths can prepare.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(clipMs, 0));
        }
        // The order is clip, voice, music, and callers take index 0 as the clip.
        return files;
    }
}
