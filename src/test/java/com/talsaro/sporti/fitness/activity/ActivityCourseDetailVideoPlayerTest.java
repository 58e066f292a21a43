/*
 * Checks the action preview opened from a course screen's action list. The Core course's media is
 * written to disk first; then clicking the first action starts ActivityCourseDetailVideoPlayer,
 * which is built from that intent. The next arrow steps through the course's two actions while
 * index, name and step count are checked. The screen is then closed and its result code read.
 */
package com.talsaro.sporti.fitness.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.fitness.activity.Courses.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sporti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Action preview (J30): with the course's media on disk, an action of the course screen opens its
 * muted loop with its steps; the arrows walk the course's actions up to the last one, closing
 * answers 99.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityCourseDetailVideoPlayerTest {

    @Test
    public void previewWalksTheActionsWithTheirSteps() throws Exception {
        // Device login and the catalog give Core's id. mediaOnDisk then puts its clip, voice and
        // music files in place with a 3000 ms duration.
        int courseId = Courses.logInForCourse("Core");
        Courses.mediaOnDisk(courseId, 3000);
        ActivityFitnessCourse course = Courses.open(courseId, "Core", 0);

        ((ViewGroup) course.findViewById(R.id.fitness_course_action_container_ll)).getChildAt(0).performClick();
        // The preview is started asynchronously, so the test peeks until it appears and only then
        // takes it with get.
        idleUntil(() -> shadowOf(course).peekNextStartedActivity() != null);
        ActivityCourseDetailVideoPlayer preview = Robolectric.buildActivity(ActivityCourseDetailVideoPlayer.class,
                shadowOf(course).getNextStartedActivity()).setup().get();
        assertEquals("1/2", text(preview, R.id.course_detail_video_player_action_index_tv));
        assertEquals("Core 1", text(preview, R.id.course_detail_video_player_action_name_tv));
        RecyclerView steps = preview.findViewById(R.id.course_detail_video_play_desc_rv);
        // The first action has exactly one step row.
        assertEquals(1, steps.getAdapter().getItemCount());

        preview.findViewById(R.id.course_detail_video_play_next_action_iv).performClick();
        assertEquals("2/2", text(preview, R.id.course_detail_video_player_action_index_tv));
        assertEquals("Core 2", text(preview, R.id.course_detail_video_player_action_name_tv));
        // On action 2 of 2 the next arrow is invisible, but performClick still delivers the click,
        // which gives the toast checked below.
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.course_detail_video_play_next_action_iv).getVisibility());
        preview.findViewById(R.id.course_detail_video_play_next_action_iv).performClick();
        assertEquals("string_1386", ShadowToast.getTextOfLatestToast());

        preview.findViewById(R.id.course_detail_video_player_close).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(99, shadowOf(preview).getResultCode());
    }
}
