/*
 * Walks group creation through its three steps with one "next" button: enter a name, confirm a
 * task, then move on to the new group's page. The test logs in with the device account and asserts
 * that "next" stays disabled until a name is typed. After the confirm dialog it checks the stored
 * group row's name and owner. Finally it checks that the last tap starts ActivityGroupDetail with
 * that group's id. Each later tap is made only after some real time has passed with the looper
 * idling.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppCalls;
import backend.Store;

/** Creating a group in three steps: name, task (confirmed), invites; then its page opens. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGroupCreateTest {

    /**
     * Searches the view tree depth-first and returns the first EditText with id item_editText. It
     * returns null when none exists, which lets the wait below poll until the field has been
     * added.
     */
    private static EditText nameField(View view) {
        if (view instanceof EditText && view.getId() == R.id.item_editText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = nameField(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void createAGroupInThreeSteps() {
        Store.clear();
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        long me = AccountHelper.getUid();
        ActivityGroupCreate screen = Robolectric.buildActivity(ActivityGroupCreate.class).setup().get();
        View next = screen.findViewById(R.id.group_create_next_text);
        // Before a name is entered, the button is disabled.
        assertFalse(next.isEnabled());
        View root = screen.getWindow().getDecorView();
        idleUntil(() -> nameField(root) != null);
        nameField(root).setText("Walkers");
        // Typing any non-empty name enables the button.
        assertTrue(next.isEnabled());

        next.performClick();
        // A one-element array lets the lambda read a start time that is reassigned later, because
        // a plain local would have to be effectively final.
        long[] start = {System.currentTimeMillis()};
        // The second tap happens only after more than 1000 ms of wall-clock time, during which the
        // main looper keeps idling.
        idleUntil(() -> System.currentTimeMillis() - start[0] > 1000);
        next.performClick();
        // The second tap must raise a ConfirmInfoDialog; the group is written only after its
        // confirm button is pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmInfoDialog);
        confirm.findViewById(R.id.confirm_btn).performClick();
        // The store's groups table was emptied at the start, so its first and only row is the
        // group just created.
        idleUntil(() -> !Store.table("groups").isEmpty());
        Map<String, Object> group = Store.table("groups").values().iterator().next();
        assertEquals("Walkers", group.get("group_name"));
        // The owner is the logged-in uid, so the group belongs to the device account.
        assertEquals(me, group.get("owner_id"));

        // Reuses the same array slot for a shorter 500 ms wait before the third tap.
        start[0] = System.currentTimeMillis();
        idleUntil(() -> System.currentTimeMillis() - start[0] > 500);
        next.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityGroupDetail.class.getName(), detail.getComponent().getClassName());
        // The -1 default makes a missing group_id extra fail this assertion instead of matching by
        // chance.
        assertEquals(group.get("id"), detail.getLongExtra("group_id", -1));
    }
}
