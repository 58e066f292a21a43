/*
 * Robolectric tests of the report detail screen. Each one logs in through HealthUser, stores one
 * report on the server, syncs it into the app, then opens the detail page for that report's id
 * from a bare host activity. The sharing test clicks the long-picture button and waits for two
 * things: a chooser whose wrapped intent carries the report's share text and link, and exactly one
 * new .jpg in the app's temporary directory. The other test checks which arrow drawable list rows
 * show for out-of-range values, and how the pulse row of the normal list reads.
 */
package com.talsaro.sporti.health.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sporti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.Store;

/**
 * Sharing the report (J33): the full report is drawn into one long picture and its share text
 * and link, which the server makes from the report, go to the system share sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthReportDetailActivityTest {

    /**
     * Counts the .jpg files directly inside dir. If the directory is missing, list returns null
     * and this counts as zero, so a first picture still counts as one more.
     */
    private static int pictures(File dir) {
        String[] jpgs = dir.list((d, name) -> name.endsWith(".jpg"));
        return jpgs == null ? 0 : jpgs.length;
    }

    @Test
    public void reportIsSharedWithItsServerLink() throws Exception {
        HealthUser.logIn();
        // Heart rate 70 and pressure 121/79, measured now in seconds. The share text asserted
        // below must begin with exactly these numbers.
        long id = HealthUser.report(70, 121, 79, System.currentTimeMillis() / 1000);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start only asks the host to start the page. HealthUser.next then builds the queued
        // intent into a set-up activity, so its views can be clicked.
        HealthReportDetailActivity.start(host, String.valueOf(id));
        HealthReportDetailActivity page = HealthUser.next(host, HealthReportDetailActivity.class);

        File tmp = new File(StoragePaths.getTmpDir());
        // Taken before the click, so the final wait looks for exactly one added picture rather
        // than any picture earlier tests left behind.
        int pictures = pictures(tmp);
        page.findViewById(R.id.tv_gen_long_img).performClick();
        // The chooser is started some time after the click, so the main looper runs until an
        // activity is queued. peek leaves it in the queue for the get on the next line.
        HealthUser.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, so the text is read from that
        // inner intent, not from the chooser itself.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Heart rate 70 bpm, blood pressure 121/79 mmHg"));
        // The link must end with this report's id, so a link to any other report fails here.
        assertTrue(text, text.endsWith("/ai_health_examination/shared_report?report_id=" + id));

        // the long picture of the report is saved beside
        HealthUser.idleUntil(() -> pictures(tmp) == pictures + 1);
    }

    /** The drawable resource of the arrow at the right of a list's row. */
    private static int arrow(RecyclerView list, int position) {
        // The caller must wait until the row is bound first. An unbound position gives null here,
        // and the chained itemView access then throws.
        ImageView icon = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_health_icon_right);
        // Compares the resource id the drawable was created from, so the assertions can name
        // R.mipmap ids directly.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowTheHighAndLowArrowsAndThePulseTexts() throws Exception {
        HealthUser.logIn();
        // Heart rate 130 and, on the next line, blood oxygen 92. The assertions below expect these
        // at row 1 of the high list and row 1 of the potential list.
        long id = HealthUser.report(130, 121, 79, System.currentTimeMillis() / 1000); // heart rate far too high
        // Edits the server row in place after report has already returned, changing the stored 97
        // to 92.
        Store.get("health_reports", id).put("blood_oxygen", 92L); // a little low
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HealthReportDetailActivity.start(host, String.valueOf(id));
        HealthReportDetailActivity page = HealthUser.next(host, HealthReportDetailActivity.class);
        RecyclerView high = page.findViewById(R.id.recycle_health_high);
        RecyclerView potential = page.findViewById(R.id.recycle_health_potential);
        // Only row 1 of the potential list is awaited. The high and normal lists read afterwards
        // are taken to be bound by then.
        HealthUser.idleUntil(() -> potential.getAdapter() != null && potential.findViewHolderForAdapterPosition(1) != null);
        assertEquals(R.mipmap.icon_health_higth, arrow(high, 1));
        assertEquals(R.mipmap.icon_health_low, arrow(potential, 1));

        // Row 2 of the normal list is read as the pulse row. The report's pulse is the empty array
        // HealthUser.report stores.
        View pulse = ((RecyclerView) page.findViewById(R.id.recycle_health_normal)).findViewHolderForAdapterPosition(2).itemView;
        assertEquals(page.getString(R.string.string_1173), ((TextView) pulse.findViewById(R.id.item_health_text_title)).getText().toString());
        assertEquals("normal", ((TextView) pulse.findViewById(R.id.item_health_content_text)).getText().toString());
        // The second content text must be shown on this row, not hidden or gone.
        assertEquals(View.VISIBLE, pulse.findViewById(R.id.item_health_content_text2).getVisibility());
    }
}
