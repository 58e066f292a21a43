package com.talsaro.sporti.activity;

import static com.talsaro.sporti.activity.ActivityGroupDetailTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;

import java.util.Map;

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

/** A member leaves a group from its manage screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGroupManageTest {

    @Test
    public void memberQuitsTheGroup() {
        Store.clear();
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        long me = AccountHelper.getUid();
        Map<String, Object> owner = ActivityGroupDetailTest.user("Olga");
        Map<String, Object> group = Store.insert("groups", Store.row("owner_id", owner.get("id"),
                "group_name", "Morning Walkers", "join_type", 0,
                "task_id", GroupRoutes.tasks().keySet().iterator().next(), "energy", 0L));
        Store.insert("group_members", Store.row("group_id", group.get("id"), "user_id", owner.get("id"), "energy", 0L));
        Store.insert("group_members", Store.row("group_id", group.get("id"), "user_id", me, "energy", 0L));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupManage.class);
        intent.putExtra("group_id", (Long) group.get("id"));
        ActivityGroupManage screen = Robolectric.buildActivity(ActivityGroupManage.class, intent).setup().get();
        // the members of the group are listed once its detail has come
        long[] waited = {System.currentTimeMillis()};
        idleUntil(() -> System.currentTimeMillis() - waited[0] > 1500);

        screen.findViewById(R.id.group_exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmInfoDialog);
        confirm.findViewById(R.id.confirm_btn).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("string_966", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Store.select("group_members", "group_id", group.get("id")).size());
    }
}
