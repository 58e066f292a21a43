/*
 * Checks that opening a run from the timeline chooses the screen by kind. Kind 0 opens the
 * run-detail screen and kind 1 opens the indoor review, both carrying the record's row id.
 */
package com.talsaro.sport.history.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talsaro.sport.history.ui.activity.ActivityInnerRecordReview;
import com.talsaro.sport.history.ui.activity.ActivityRunData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class FragmentSportTimelineBaseTest {

    @Test
    public void runItemOpensTheReviewOfItsKind() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentSportTimelineBase timeline = new FragmentSportTimelineBase();

        // Kind 0 must open ActivityRunData with the given row id as record_row_id and kind_id 0.
        timeline.toActivityRunData(app, 1700000000L, 0, 0, false);
        Intent outdoor = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityRunData.class.getName(), outdoor.getComponent().getClassName());
        assertEquals(1700000000L, outdoor.getLongExtra("record_row_id", -1));
        assertEquals(0, outdoor.getIntExtra("kind_id", -1));

        // Kind 1 must open ActivityInnerRecordReview instead, with the same record_row_id extra.
        timeline.toActivityRunData(app, 1700000500L, 1, 0, false);
        Intent indoor = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityInnerRecordReview.class.getName(), indoor.getComponent().getClassName());
        assertEquals(1700000500L, indoor.getLongExtra("record_row_id", -1));
    }
}
