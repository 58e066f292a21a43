/*
 * Builds group fixtures directly in the backend store and opens the group detail screen on them.
 * group inserts the row and then calls join for the owner, so every group starts with its owner as
 * a member. open returns only once the page shows the group's name, which means its load has
 * finished. tap returns the intent a click launched, or null if there was none.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talsaro.sporti.R;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import backend.routes.GroupRoutes;

/** Group tests' setup: a group on the server, and its page opened and loaded. */
public final class GroupPage {
    private GroupPage() {
    }

    /** An open group ("Morning Walkers") on the first task, led by ownerId. */
    public static Map<String, Object> group(Object ownerId) {
        Map<String, Object> group = Store.insert("groups", Store.row("owner_id", ownerId,
                "group_name", "Morning Walkers", "join_type", 0,
                "task_id", GroupRoutes.tasks().keySet().iterator().next(), "energy", 0L));
        join(group, ownerId);
        return group;
    }

    public static Map<String, Object> join(Map<String, Object> group, Object userId) {
        return Store.insert("group_members", Store.row("group_id", group.get("id"), "user_id", userId, "energy", 0L));
    }

    public static Map<String, Object> user(String nick) {
        return ActivityGroupDetailTest.user(nick);
    }

    public static ActivityGroupDetail open(Map<String, Object> group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupDetail.class);
        intent.putExtra("group_id", (Long) group.get("id"));
        ActivityGroupDetail page = Robolectric.buildActivity(ActivityGroupDetail.class, intent).setup().get();
        TextView name = page.findViewById(R.id.team_detail_tv_name);
        // Waiting for the name, rather than idling once, also covers a load that completes
        // asynchronously.
        idleUntil(() -> group.get("group_name").equals(name.getText().toString()));
        return page;
    }

    /** The intent the page sends when its view viewId is tapped. */
    public static Intent tap(ActivityGroupDetail page, int viewId) {
        page.findViewById(viewId).performClick();
        return shadowOf(page).getNextStartedActivity();
    }
}
