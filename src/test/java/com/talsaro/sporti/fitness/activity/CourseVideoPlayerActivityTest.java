/*
 * Drives the course video player under Robolectric: a course screen starts it, the test calls
 * surfaceCreated itself, and it must then have both the clip's and the music's MediaPlayer
 * playing. Clip lengths come from ShadowMediaMetadataRetriever, set to 3000 ms, and time passes
 * through elapseUntil, which keeps the looper's clock level with the wall clock. Rest, pause and
 * next screens are built from the player's started intents, and their result code and intent are
 * handed back with receiveResult as the player's activity result. Outcomes are read from private
 * player fields, store tables, dialogs and popup windows.
 */
package com.talsaro.sporti.fitness.activity;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.model.CourseAction;
import com.talsaro.sporti.fitness.model.CourseDetail;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import backend.Store;

/**
 * Following a course (J31): each action's clip plays for its countdown (the clips' length, 3 s)
 * with the background music, a rest screen comes between the actions and the training is reported
 * at the end; the pause screen resumes, and leaving asks the course screen for feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseVideoPlayerActivityTest {

    /**
     * Set by startFromCourseScreen and compared with the course_id the store records later; it
     * stays 0 in tests that never call it.
     */
    private int courseId;

    /**
     * Lets time pass until the condition holds (20 s at most). The countdown reads the wall clock,
     * so the looper's clock follows the real one. The progress circle's animation frames move the
     * looper's clock too (15 ms each, in bursts), so it is held to the wall clock, not stepped, and
     * the test waits for outcomes rather than for spans of time.
     */
    private static void elapseUntil(BooleanSupplier done) throws InterruptedException {
        // Wall-clock start, so the 20 s limit and the looper's catch-up measure the same span.
        long start = System.currentTimeMillis();
        long from = SystemClock.uptimeMillis();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() - start < 20000);
            Thread.sleep(20);
            // How far the looper's clock trails the wall clock since the call began. E.g. from
            // 1000 ms, 500 ms of wall time and uptime at 1300 ms give behind 200 ms. Animation
            // frames may have pushed uptime past that, so it is clamped at zero.
            long behind = from + System.currentTimeMillis() - start - SystemClock.uptimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, behind)));
        }
    }

    /** "Warm up" started from its course screen; its surface comes up and it plays (clip and music). */
    private CourseVideoPlayerActivity openPlayer() throws Exception {
        return playerPlaying(startFromCourseScreen());
    }

    /** The player started with intent; its surface comes up and it plays (clip and music). */
    private static CourseVideoPlayerActivity playerPlaying(Intent intent) {
        CourseVideoPlayerActivity player = Robolectric.buildActivity(CourseVideoPlayerActivity.class, intent).setup().get();
        // Calls surfaceCreated on each callback the surface view registered, as a device does when
        // the surface appears; without it the player does not start.
        surfaceComesUp(player);
        // The clip and the music both have to be playing before a test goes on.
        idleUntil(() -> playing(player, "mVideoPlayer") && playing(player, "mMusicPlayer"));
        return player;
    }

    /** The intent "Warm up"'s course screen starts the player with, its media on disk. */
    private Intent startFromCourseScreen() throws Exception {
        courseId = Courses.logInForCourse("Warm up");
        // The first path returned is the clip the duration is registered for.
        String clip = Courses.mediaOnDisk(courseId, 5000)[0];
        // The player learns the clip is 3000 ms long from this metadata, which sets each action's
        // countdown.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ActivityFitnessCourse course = Courses.open(courseId, "Warm up", 0);
        course.findViewById(R.id.fitness_course_start_tv).performClick();
        // peek only looks; getNextStartedActivity then consumes the intent so later checks see the
        // player's own starts.
        idleUntil(() -> shadowOf(course).peekNextStartedActivity() != null);
        return shadowOf(course).getNextStartedActivity();
    }

    private static void surfaceComesUp(CourseVideoPlayerActivity player) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) player.findViewById(R.id.surface_video_play)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
    }

    private static boolean playing(CourseVideoPlayerActivity player, String field) {
        // Reads the private MediaPlayer field by name, so renaming mVideoPlayer or mMusicPlayer
        // breaks these tests.
        return ((MediaPlayer) ReflectionHelpers.getField(player, field)).isPlaying();
    }

    @Test
    public void playsEachActionWithARestBetweenThenReportsTheTraining() throws Exception {
        // Empties the trainings table so the single row read later is this run's.
        Store.table("trainings").clear();
        CourseVideoPlayerActivity player = openPlayer();
        // The first action's 3 s countdown ends by starting the rest screen for a result.
        elapseUntil(() -> shadowOf(player).peekNextStartedActivity() != null);
        IntentForResult rest = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(ActivityCourseBreak.class.getName(), rest.intent.getComponent().getClassName());
        assertEquals(10, rest.intent.getIntExtra("break_time", 0));
        ActivityCourseBreak breakScreen = Robolectric.buildActivity(ActivityCourseBreak.class, rest.intent).setup().get();
        // Ten seconds of looper time, the break_time, let the rest screen count down and finish
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(breakScreen.isFinishing());
        // Its result is passed back as the player's activity result, which resumes the clip for
        // the next action.
        shadowOf(player).receiveResult(rest.intent, shadowOf(breakScreen).getResultCode(),
                shadowOf(breakScreen).getResultIntent());
        assertTrue(playing(player, "mVideoPlayer"));

        long uid = AccountHelper.getUid();
        // The report is written after the second action ends.
        elapseUntil(() -> !Store.select("trainings", "user_id", uid).isEmpty());
        Map<String, Object> training = Store.select("trainings", "user_id", uid).get(0);
        assertEquals((long) courseId, training.get("course_id"));
        assertEquals(2L, training.get("action_id"));
        // 60 is the two actions' 30 s each.
        assertEquals(60L, training.get("cost_time"));
        // begin_ts must fall within the last 600 s.
        assertTrue((Long) training.get("begin_ts") > System.currentTimeMillis() / 1000 - 600);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void musicPlaysAgainForThePlanDaysNextCourse() throws Exception {
        Courses.logInForCourse("Warm up");
        // Every course gets a 3 s clip, since the day runs "Warm up" and then "Core".
        for (Map<String, Object> c : Store.table("fitness_courses").values()) {
            String clip = Courses.mediaOnDisk(((Long) c.get("id")).intValue(), 5000)[0];
            ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        }
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityDayCoursePlan.launchWithDay(home, 1, 1, false); // day 1: Warm up, then Core
        ActivityDayCoursePlan day = Robolectric.buildActivity(ActivityDayCoursePlan.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idleUntil(() -> "DAY 1".equals(Courses.text(day, R.id.day_course_plan_date_tv)));
        day.findViewById(R.id.day_course_plan_start_tv).performClick();
        idleUntil(() -> shadowOf(day).peekNextStartedActivity() != null);
        CourseVideoPlayerActivity player = playerPlaying(shadowOf(day).getNextStartedActivity());
        MediaPlayer music = ReflectionHelpers.getField(player, "mMusicPlayer");
        // The music player then emulates a device's handling of calls made in an invalid state, so
        // the final music check reflects device behaviour.
        shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does

        elapseUntil(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent rest = shadowOf(player).getNextStartedActivity();
        ActivityCourseBreak breakScreen = Robolectric.buildActivity(ActivityCourseBreak.class, rest).setup().get();
        // Jumping to the next action cuts the break short.
        breakScreen.findViewById(R.id.course_break_portrait_jump_to_next_action_tv).performClick();
        shadowOf(player).receiveResult(rest, shadowOf(breakScreen).getResultCode(), shadowOf(breakScreen).getResultIntent());
        // After the first course ends, the player starts the pause screen, ActivityCoursePause,
        // before the next course.
        elapseUntil(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(ActivityCoursePause.class.getName(), next.getComponent().getClassName());
        ActivityCoursePause nextScreen = Robolectric.buildActivity(ActivityCoursePause.class, next).setup().get();
        nextScreen.findViewById(R.id.course_pause_continue_ll).performClick();
        shadowOf(player).receiveResult(next, shadowOf(nextScreen).getResultCode(), shadowOf(nextScreen).getResultIntent());
        // Continuing must start the music again for the second course.
        idleUntil(() -> playing(player, "mMusicPlayer"));
    }

    @Test
    public void courseWithoutClipsKeepsThePlayerOpenWhenItsSurfaceComesUp() throws Exception {
        Intent intent = startFromCourseScreen();
        // Empties each action's cues in the course detail taken from the intent.
        for (CourseAction action : ((CourseDetail) intent.getSerializableExtra("courseDetail")).getActions()) {
            action.getCues().clear(); // the actions come without a clip to play
        }
        CourseVideoPlayerActivity player = Robolectric.buildActivity(CourseVideoPlayerActivity.class, intent).setup().get();
        surfaceComesUp(player);
        // With no clips to play, the surface coming up still must not finish the player.
        assertTrue(!player.isFinishing());
    }

    @Test
    public void showsTheCoursesTotalTimeInMinutes() throws Exception {
        CourseVideoPlayerActivity player = openPlayer(); // two actions of 30 s
        // Sixty seconds in all appear as "1" minute.
        assertEquals("1", Courses.text(player, R.id.tv_all_time));
    }

    @Test
    public void courseWithoutActionsClosesThePlayerWithoutPlaying() throws Exception {
        Intent intent = startFromCourseScreen();
        CourseDetail detail = (CourseDetail) intent.getSerializableExtra("courseDetail");
        // The detail is put back into the intent so the player reads the one without actions.
        detail.actionList = null; // the detail came without its actions
        intent.putExtra("courseDetail", detail);
        CourseVideoPlayerActivity player = Robolectric.buildActivity(CourseVideoPlayerActivity.class, intent).setup().get();
        assertTrue(player.isFinishing());
        // The player finishes before the music player field is ever set.
        assertTrue(ReflectionHelpers.getField(player, "mMusicPlayer") == null);
    }

    @Test
    public void pauseResumesAndLeavingAsksForFeedback() throws Exception {
        CourseVideoPlayerActivity player = openPlayer();
        // The pause button stops the clip and starts the pause screen for a result.
        player.findViewById(R.id.btn_play_pause).performClick();
        assertTrue(!playing(player, "mVideoPlayer"));
        IntentForResult pause = shadowOf(player).getNextStartedActivityForResult();
        ActivityCoursePause pauseScreen = Robolectric.buildActivity(ActivityCoursePause.class, pause.intent).setup().get();
        pauseScreen.findViewById(R.id.course_pause_continue_ll).performClick();
        shadowOf(player).receiveResult(pause.intent, shadowOf(pauseScreen).getResultCode(),
                shadowOf(pauseScreen).getResultIntent());
        assertTrue(playing(player, "mVideoPlayer"));

        player.onBackPressed();
        // Back shows a dialog; its cancel button finishes the player.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertTrue(player.isFinishing());
        // Running the looper lets the feedback popup window appear.
        shadowOf(Looper.getMainLooper()).idle();
        TextView reason = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.fitness_quit_feedback_2_tv);
        reason.performClick();
        idleUntil(() -> !Store.table("plan_feedback").isEmpty());
        Map<String, Object> feedback = Store.table("plan_feedback").values().iterator().next();
        assertEquals((long) courseId, feedback.get("course_id"));
        // The stored comment is the tapped reason's text, tied to the course played.
        assertEquals(reason.getText().toString(), feedback.get("feedback_comment"));
    }
}
