/*
 * Searches groups by name on ActivityGroupSearch. Two groups with different names are seeded,
 * owned by other users and sharing the first task id. A search with an empty keyword must record
 * nothing in group_searches. A search for "walk" must list only the matching group and log the
 * keyword against the current user.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.GroupAdapter;
import com.talsaro.sporti.bean.GroupHomeInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.AppCalls;
import backend.Store;
import backend.routes.GroupRoutes;

/** Searching groups by name: an empty keyword asks the server nothing. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGroupSearchTest {

    @Test
    public void searchByNameAndEmptyKeywordSendsNothing() {
        Store.clear();
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        // Any valid task id works; the first one from the routes' task map is used for both
        // groups.
        long task = GroupRoutes.tasks().keySet().iterator().next();
        Store.insert("groups", Store.row("owner_id", ActivityGroupDetailTest.user("Olga").get("id"),
                "group_name", "Morning Walkers", "join_type", 0, "task_id", task, "energy", 0L));
        Store.insert("groups", Store.row("owner_id", ActivityGroupDetailTest.user("Ivo").get("id"),
                "group_name", "Night Runners", "join_type", 0, "task_id", task, "energy", 0L));

        ActivityGroupSearch screen = Robolectric.buildActivity(ActivityGroupSearch.class).setup().get();
        EditText keyword = screen.findViewById(R.id.team_et_seach);
        keyword.setText("");
        screen.findViewById(R.id.team_btn_seach).performClick();
        // Idles the main looper once so any request started by the tap would have run before the
        // table is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty keyword leaves no search record, which means no request was sent.
        assertTrue(Store.table("group_searches").isEmpty());

        // "walk" appears only capitalised, in the first group's name, so its single match shows
        // the search ignores case.
        keyword.setText("walk");
        screen.findViewById(R.id.team_btn_seach).performClick();
        RefreshLoadMoreRecyclerView list = screen.findViewById(R.id.search_recycler_view);
        GroupAdapter adapter = (GroupAdapter) list.getRecyclerView().getAdapter();
        // The results arrive asynchronously, so the test waits until the adapter holds items
        // before reading them.
        idleUntil(() -> adapter.getItemCount() > 0);
        List<GroupHomeInfo.GroupItem> shown = adapter.g();
        assertEquals(1, shown.size());
        assertEquals("Morning Walkers", shown.get(0).groupName);
        // The backend logs the search keyword under the searching user's uid.
        assertEquals("walk", Store.find("group_searches", "user_id", AccountHelper.getUid()).get("key"));
    }
}
