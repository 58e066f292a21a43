package com.talsaro.sporti.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.dialog.EditTextDialog;

import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AppCalls;
import backend.Store;
import backend.routes.GroupRoutes;

/** Viewing a group, joining it and donating today's steps to it as energy. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGroupDetailTest {
    private Map<String, Object> group;
    private long me;

    static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("not reached within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Map<String, Object> user(String nick) {
        return Store.insert("users", Store.row("nick", nick, "first_name", "", "family_name", "", "sex", 0,
                "birthday", "", "avatar", "", "cy", "US", "currency", "USD", "status", 0, "inviter_id", 0L));
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Before
    public void setUp() {
        Store.clear();
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        me = AccountHelper.getUid();
        Map<String, Object> owner = user("Olga");
        long task = GroupRoutes.tasks().keySet().iterator().next();
        group = Store.insert("groups", Store.row("owner_id", owner.get("id"), "group_name", "Morning Walkers",
                "join_type", 0, "task_id", task, "energy", 0L));
        Store.insert("group_members", Store.row("group_id", group.get("id"), "user_id", owner.get("id"), "energy", 0L));
        Store.insert("day_steps", Store.row("user_id", me, "steps", 5000L,
                "local_date", DateUtil.formatDate(new Date(), null)));
    }

    private ActivityGroupDetail open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupDetail.class);
        intent.putExtra("group_id", (Long) group.get("id"));
        ActivityGroupDetail screen = Robolectric.buildActivity(ActivityGroupDetail.class, intent).setup().get();
        idleUntil(() -> "Morning Walkers".equals(text(screen.findViewById(R.id.team_detail_tv_name))));
        return screen;
    }

    private EditTextDialog openDonation(TextView donate) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        donate.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof EditTextDialog);
        return (EditTextDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void joinThenDonateStepsAsEnergy() {
        ActivityGroupDetail screen = open();
        TextView donate = screen.findViewById(R.id.team_btn_energy_donate);
        assertEquals("string_938", text(donate));

        donate.performClick();
        idleUntil(() -> "string_932".equals(text(donate)));
        assertEquals("string_935", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Store.select("group_members", "group_id", group.get("id")).size());

        EditTextDialog dialog = openDonation(donate);
        EditText amount = dialog.findViewById(R.id.confirm_editText);
        assertEquals("5000", amount.getText().toString());
        amount.setText("8000");
        assertEquals("5000", amount.getText().toString());
        amount.setText("3000");
        dialog.findViewById(R.id.confirm_btn).performClick();
        TextView energy = screen.findViewById(R.id.team_iv_energy);
        idleUntil(() -> "3000".equals(text(energy)));
        assertEquals(3000L, group.get("energy"));

        // the 2000 steps left are offered next; once all are given the server refuses with code 3
        dialog = openDonation(donate);
        assertEquals("2000", ((EditText) dialog.findViewById(R.id.confirm_editText)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();
        idleUntil(() -> "5000".equals(text(energy)));
        donate.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmInfoDialog);
        assertEquals(5000L, group.get("energy"));
    }

    @Test
    public void emptyDonationIsRefusedWithAToast() {
        Store.insert("group_members", Store.row("group_id", group.get("id"), "user_id", me, "energy", 0L));
        ActivityGroupDetail screen = open();
        EditTextDialog dialog = openDonation(screen.findViewById(R.id.team_btn_energy_donate));
        ((EditText) dialog.findViewById(R.id.confirm_editText)).setText("");
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertEquals("string_147", ShadowToast.getTextOfLatestToast());
        assertTrue(Store.table("group_donations").isEmpty());
    }
}
