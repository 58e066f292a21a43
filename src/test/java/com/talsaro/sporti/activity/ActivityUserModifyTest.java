/*
 * Exercises the profile edit screen, reached the way a user reaches it: from their own
 * ActivityUserinfo page through the more button. The first test goes through every row of the edit
 * list in order. Row 0 sets the avatar through an album pick and a crop, row 1 opens the names
 * dialog, and the remaining rows set birthday, sex, height and weight through turn. It then saves
 * and checks both the backend user row and the locally cached UserInfo. The second test renames
 * the user repeatedly and checks that the joined first and last name shows on the own profile and
 * in another user's fans list, and that blank names leave the nick as it was.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.entity.UserInfo;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Editing my profile from my own page: avatar through album and crop, names and the picker dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserModifyTest {

    /**
     * Rows are addressed by adapter position. As the tests use them, 0 is the avatar, 1 the names,
     * 2 the birthday, 3 the sex, 4 the height and 5 the weight.
     */
    private static void clickRow(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.user_modify_recycle);
        row(list, position).performClick();
    }

    /** Drags a wheel of the given visible rows by that many items (negative: back). */
    private static void turn(Activity screen, int wheelId, int items, int rows) {
        // measure(0, 0) is UNSPECIFIED on both axes, which gives the wheel a height even though
        // the test runs no layout pass. The item height is that content height divided by the
        // visible row count; for example, 500 px of content over 5 rows gives h = 100.
        View wheel = screen.findViewById(wheelId);
        wheel.measure(0, 0);
        float h = (wheel.getMeasuredHeight() - wheel.getPaddingTop() - wheel.getPaddingBottom()) / (float) rows;
        // The drag starts at y = 3000 and moves items·h plus a third of h beyond the exact count,
        // upward for positive counts. With items = 15 and h = 100, to = 3000 − (1500 + 33.3) ≈
        // 1466.7.
        float to = 3000 - (items * h + Math.signum(items) * h / 3);
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 3000, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, to, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, to, 0));
        // Each call also presses the picker's submit button, so it both chooses a value and
        // commits it.
        screen.findViewById(R.id.bn_submit).performClick();
    }

    @Test
    public void editEveryFieldAndSave() throws Exception {
        Store.clear();
        Map<String, Object> me = DeviceUser.logIn();
        Intent own = new Intent(RuntimeEnvironment.getApplication(), ActivityUserinfo.class);
        ActivityUserinfo profile = Robolectric.buildActivity(ActivityUserinfo.class,
                own.putExtra("target_id", AccountHelper.getUid())).setup().get();
        profile.findViewById(R.id.user_info_more).performClick();
        ActivityUserModify screen = Robolectric.buildActivity(ActivityUserModify.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        clickRow(screen, 0);
        // Row 0 must start an ACTION_PICK for a result, and the test then answers that request as
        // the album would.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(screen.getCacheDir(), "album.jpg");
        Files.write(photo.toPath(), "album photo".getBytes());
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // The content resolver answers the picked URI with a cursor in which the DATA column is
        // index 0 and always returns the written file's path, so the screen can turn the URI into
        // a file. Any other column gives -1.
        shadowOf(screen.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                return MediaStore.Images.ImageColumns.DATA.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return photo.getPath();
            }

            @Override
            public void close() {
            }
        });
        // Returning the pick makes the screen start a crop request for a result. The test reads
        // the crop's output size and its EXTRA_OUTPUT target back from that intent.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(180, crop.getIntExtra("outputX", 0));
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the crop result into the URI the screen chose, then reports success with
        // no data intent. The screen therefore has to read the image from its own output URI.
        Files.write(new File(cropped.getPath()).toPath(), "cropped".getBytes());
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        // The avatar upload is asynchronous. The wait ends when the cached avatar is no longer the
        // empty string, and that value must then equal what the backend stored on the user row.
        idleUntil(() -> !"".equals(AccountHelper.getAccount().getUserInfo().avatar));
        assertEquals(me.get("avatar"), AccountHelper.getAccount().getUserInfo().avatar);

        clickRow(screen, 1);
        Dialog nick = ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.modify_et_first_name)).setText("Ada");
        ((EditText) nick.findViewById(R.id.modify_et_last_name)).setText("Lovelace");
        nick.findViewById(R.id.yes).performClick();
        clickRow(screen, 2);
        // Each wheel's visible-row count must match its layout for the item counts to land as
        // intended. The stored values checked after saving follow from these counts.
        turn(screen, R.id.wheel_year, -6, 5);
        clickRow(screen, 3);
        turn(screen, R.id.dlg_select_sex_wheel_view, 1, 3);
        clickRow(screen, 4);
        turn(screen, R.id.wheel_height, 15, 5);
        clickRow(screen, 5);
        turn(screen, R.id.wheel_weight1, 15, 5);
        // Reopening the weight row and confirming without a turn must keep the value just chosen,
        // not reset it to the picker's starting value.
        clickRow(screen, 5); // confirmed again unturned, the weight stays
        screen.findViewById(R.id.bn_submit).performClick();

        // leaving with unsaved edits asks first
        screen.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmInfoDialog);
        assertFalse(screen.isFinishing());
        // The save button is the navigation bar's complete action, which belongs to the common
        // module's R class, not the app's.
        screen.findViewById(com.talsaro.sport.R.id.navi_action_complete).performClick();
        idleUntil(screen::isFinishing);
        // These checks read the user map returned by DeviceUser.logIn, after the screen has
        // finished. That shows the edits reached the backend's row and did not stay only in the
        // screen.
        assertEquals("Ada", me.get("first_name"));
        assertEquals("Lovelace", me.get("family_name"));
        assertEquals("1990-06-05", me.get("birthday"));
        assertEquals(1, me.get("sex"));
        assertEquals(175, me.get("height"));
        assertEquals(65.0, me.get("weight"));
        // The local account cache must agree with the backend. There the height is a double, while
        // the backend row holds an int.
        UserInfo local = AccountHelper.getAccount().getUserInfo();
        assertEquals("Lovelace", local.family_name);
        assertEquals(175.0, local.height, 0);
    }

    /** Opens my own profile, once its name shows as given. */
    private static ActivityUserinfo ownProfile(String name) {
        Intent own = new Intent(RuntimeEnvironment.getApplication(), ActivityUserinfo.class);
        ActivityUserinfo profile = Robolectric.buildActivity(ActivityUserinfo.class,
                own.putExtra("target_id", AccountHelper.getUid())).setup().get();
        idleUntil(() -> name.equals(ActivityGroupDetailTest.text(profile.findViewById(R.id.user_info_nick))));
        return profile;
    }

    /** Types the two names into the edit screen's name dialog and saves. */
    private static void rename(ActivityUserinfo profile, String first, String last) {
        // Each rename goes through the more button, so the edit screen receives the intent that
        // the profile builds.
        profile.findViewById(R.id.user_info_more).performClick();
        ActivityUserModify screen = Robolectric.buildActivity(ActivityUserModify.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        clickRow(screen, 1);
        Dialog nick = ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.modify_et_first_name)).setText(first);
        ((EditText) nick.findViewById(R.id.modify_et_last_name)).setText(last);
        nick.findViewById(R.id.yes).performClick();
        screen.findViewById(com.talsaro.sport.R.id.navi_action_complete).performClick();
        // Waiting for the screen to finish ensures the save reply has arrived before the next
        // profile is opened.
        idleUntil(screen::isFinishing);
    }

    /** Bea's fans list, as Bea's profile opens it. */
    private static List<String> beasFans(Object bea) {
        // Opens Bea's profile and then its fans entry. listed requires a non-empty list and
        // returns the nicks in adapter order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserinfo.class);
        ActivityUserinfo profile = Robolectric.buildActivity(ActivityUserinfo.class,
                intent.putExtra("target_id", (Long) bea)).setup().get();
        profile.findViewById(R.id.me_fans_rl).performClick();
        return ActivityUserinfoTest.listed(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void theGivenNameIsWhatOtherScreensShow() {
        Store.clear();
        // ownProfile("") below expects this phone-login user's nick to start empty.
        Map<String, Object> me = DeviceUser.logInByPhone("81234567");
        Object bea = ActivityGroupDetailTest.user("Bea").get("id");
        // Following Bea makes me her only fan, so her fans list shows exactly my current nick.
        Store.insert("follows", Store.row("user_id", me.get("id"), "follow_id", bea));

        rename(ownProfile(""), "Ada", "Lovelace");
        ownProfile("AdaLovelace");
        assertEquals(List.of("AdaLovelace"), beasFans(bea));

        // A second rename must replace the name everywhere, not only set it the first time.
        rename(ownProfile("AdaLovelace"), "Ann", "Lovelace");
        assertEquals(List.of("AnnLovelace"), beasFans(bea));
        // Two empty names must leave the stored nick unchanged rather than blank it.
        rename(ownProfile("AnnLovelace"), "", "");
        assertEquals("AnnLovelace", me.get("nick"));
    }
}
