/*
 * Checks the group page as seen by a user who is not yet a member. The first tap on the donate
 * button joins the group. Later taps open an amount dialog capped at the user's steps for today
 * and turn the confirmed amount into group energy. setUp makes a fresh store with a logged-in
 * device user, a group owned by another user, and 5000 steps dated today. The two tests share the
 * openDonation helper, which waits for a new EditTextDialog.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.dialog.EditTextDialog;

import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AppCalls;
import backend.Store;

/** Viewing a group, joining it and donating today's steps to it as energy. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGroupDetailTest {
    /**
     * The group's live store row; the tests read its energy straight from this map after the
     * screen has acted.
     */
    private Map<String, Object> group;
    /**
     * The logged-in device account's uid, read after the login succeeds.
     */
    private long me;

    /**
     * Inserts a users row with the given nick and blank or default profile fields, and returns the
     * stored map, whose generated id callers read. Other test classes also use it to seed users.
     */
    static Map<String, Object> user(String nick) {
        return Store.insert("users", Store.row("nick", nick, "first_name", "", "family_name", "", "sex", 0,
                "birthday", "", "avatar", "", "cy", "US", "currency", "USD", "status", 0, "inviter_id", 0L));
    }

    /**
     * Shared by other test classes to read a TextView's current text as a String.
     */
    static String text(TextView view) {
        return view.getText().toString();
    }

    @Before
    public void setUp() {
        Store.clear();
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        me = AccountHelper.getUid();
        group = GroupPage.group(user("Olga").get("id"));
        // A single steps row of 5000 for today's formatted date. It is what the donation dialog
        // offers by default and the most it accepts.
        Store.insert("steps", Store.row("user_id", me, "step", 5000L, "run_ts", 0L,
                "local_date", DateUtil.formatDate(new Date(), null)));
    }

    /**
     * Remembers the dialog showing before the tap. An EditTextDialog left over from an earlier
     * donation would otherwise satisfy the wait at once and return the stale dialog.
     */
    private EditTextDialog openDonation(TextView donate) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        donate.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof EditTextDialog);
        return (EditTextDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void joinThenDonateStepsAsEnergy() {
        ActivityGroupDetail screen = GroupPage.open(group);
        TextView donate = screen.findViewById(R.id.team_btn_energy_donate);
        // Before joining, the button shows its join label.
        assertEquals("string_938", text(donate));

        // Since the user is not a member yet, this tap joins instead of donating. The label
        // switches and the member count becomes 2: the owner and this user.
        donate.performClick();
        idleUntil(() -> "string_932".equals(text(donate)));
        assertEquals("string_935", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Store.select("group_members", "group_id", group.get("id")).size());

        EditTextDialog dialog = openDonation(donate);
        EditText amount = dialog.findViewById(R.id.confirm_editText);
        assertEquals("5000", amount.getText().toString());
        // 8000 is more than the 5000 steps available, so the field keeps 5000. The next line shows
        // that values above today's steps are refused.
        amount.setText("8000");
        assertEquals("5000", amount.getText().toString());
        amount.setText("3000");
        dialog.findViewById(R.id.confirm_btn).performClick();
        TextView energy = screen.findViewById(R.id.team_iv_energy);
        // The energy label updates from the server's reply, so the test waits for it and then
        // checks the stored group map.
        idleUntil(() -> "3000".equals(text(energy)));
        assertEquals(3000L, group.get("energy"));

        // the 2000 steps left are offered next; once all are given the server refuses with code 3
        dialog = openDonation(donate);
        // 5000 steps minus the 3000 already given leaves 2000, which the dialog offers by default.
        assertEquals("2000", ((EditText) dialog.findViewById(R.id.confirm_editText)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();
        idleUntil(() -> "5000".equals(text(energy)));
        // With all 5000 steps given, the tap ends in a ConfirmInfoDialog instead of the amount
        // dialog, and energy stays at 5000.
        donate.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmInfoDialog);
        assertEquals(5000L, group.get("energy"));
    }

    @Test
    public void emptyDonationIsRefusedWithAToast() {
        // Joining beforehand makes the first tap open the donation dialog directly.
        GroupPage.join(group, me);
        ActivityGroupDetail screen = GroupPage.open(group);
        EditTextDialog dialog = openDonation(screen.findViewById(R.id.team_btn_energy_donate));
        ((EditText) dialog.findViewById(R.id.confirm_editText)).setText("");
        dialog.findViewById(R.id.confirm_btn).performClick();
        // An empty amount is rejected on the device with a toast, and no group_donations row is
        // written.
        assertEquals("string_147", ShadowToast.getTextOfLatestToast());
        assertTrue(Store.table("group_donations").isEmpty());
    }
}
