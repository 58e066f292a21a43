/*
 * The group owner changes the group's task from the group page and the new task is saved on the
 * group. The test clears the backend store and logs the device user in. It then opens the
 * change-task screen with the intent that tapping R.id.text_replace on the group page produces. It
 * picks the third task, confirms, and checks the toast and the group's stored task_id.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.R;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.routes.GroupRoutes;

/** The owner changes the group's task from the group page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGroupChangeTaskTest {

    @Test
    public void ownerPicksTheThirdTask() {
        // Emptying the store first means the later list count and the task_id check see only the
        // rows this test creates.
        Store.clear();
        Map<String, Object> group = GroupPage.group(DeviceUser.logIn().get("id"));
        ActivityGroupChangeTask screen = Robolectric.buildActivity(ActivityGroupChangeTask.class,
                GroupPage.tap(GroupPage.open(group), R.id.text_replace)).setup().get();
        RecyclerView list = ((RefreshLoadMoreRecyclerView) screen.findViewById(R.id.data_list)).getRecyclerView();
        // a title, the three tasks, a footer
        idleUntil(() -> list.getAdapter().getItemCount() == 5);
        // Position 0 is the title row, so the tasks sit at positions 1 to 3 and position 3 is the
        // third task.
        row(list, 3).findViewById(R.id.group_imageView).performClick();

        screen.findViewById(R.id.group_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // The screen finishes only after the change succeeds, so waiting for this keeps the
        // asserts below from running early.
        idleUntil(screen::isFinishing);
        assertEquals("string_972", ShadowToast.getTextOfLatestToast());
        // Expects the third key in the iteration order of GroupRoutes.tasks(). It reads the same
        // map returned when the group was made, so it only passes if the backend updates that row
        // in place.
        assertEquals(new ArrayList<>(GroupRoutes.tasks().keySet()).get(2), group.get("task_id"));
    }
}
