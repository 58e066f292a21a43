/*
 * Tests the teams home of the match tab, opened through the /rank/group deep link. Groups and
 * members are seeded in the Store, and the test waits for the teams list to settle at six items.
 * It then checks my team and joining a recommended team. Index 3 of the adapter data is where my
 * team appears. Row 4 refreshes the recommendations and row 5 holds their cards.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.ActivityGroupDetailTest.text;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;
import com.talsaro.sporti.bean.GroupHomeInfo;
import com.talsaro.sporti.widget.TeamRecyclerView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AppCalls;
import backend.Store;
import backend.routes.GroupRoutes;

/** The match tab's teams home: a recommended team is joined and then listed among my teams. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTabMatchTeamsTest {

    /**
     * Opens the match tab through its deep link and builds it from the started intent. The inner
     * RecyclerView of the TeamRecyclerView is returned.
     */
    private static RecyclerView teamsHome() {
        Application app = RuntimeEnvironment.getApplication();
        DeepLinkData link = new DeepLinkData();
        link.url = "/rank/group";
        DeepLinkRouter.open(app, link);
        ActivityTabMatch screen = Robolectric.buildActivity(ActivityTabMatch.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        return ((TeamRecyclerView) screen.findViewById(R.id.team_recycler_view)).getRecyclerView();
    }

    @Test
    public void myOnlyTeamStaysListedWithNothingToRecommend() {
        Store.clear();
        Map<String, Object> me = DeviceUser.logIn();
        Map<String, Object> group = Store.insert("groups", Store.row("owner_id", me.get("id"),
                "group_name", "Night Owls", "join_type", 0,
                "task_id", GroupRoutes.tasks().keySet().iterator().next(), "energy", 0L));
        Store.insert("group_members", Store.row("group_id", group.get("id"), "user_id", me.get("id"), "energy", 0L));
        RecyclerView list = teamsHome();
        // Waiting for all calls to be answered as well as for six items makes the follow-up check
        // meaningful.
        idleUntil(() -> AppCalls.callsAnswered() && list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // Running the main looper's pending work may start more calls. callsAnswered still being
        // true afterwards shows that the empty recommendations caused no further requests.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no more calls once the recommendations came back empty", AppCalls.callsAnswered());
        GroupHomeInfo.GroupItem mine = (GroupHomeInfo.GroupItem) ((BaseQuickAdapter<?, ?>) list.getAdapter()).g().get(3);
        assertEquals("Night Owls", mine.groupName);
        assertTrue(mine.isCreated);
    }

    @Test
    public void recommendedTeamJoinedFromTheTeamsHome() {
        Store.clear();
        Map<String, Object> me = DeviceUser.logIn();
        Map<String, Object> owner = ActivityGroupDetailTest.user("Olga");
        // Olga owns this open team and is its only member, so it can be recommended to me.
        Map<String, Object> group = Store.insert("groups", Store.row("owner_id", owner.get("id"),
                "group_name", "Morning Walkers", "join_type", 0,
                "task_id", GroupRoutes.tasks().keySet().iterator().next(), "energy", 0L));
        Store.insert("group_members", Store.row("group_id", group.get("id"), "user_id", owner.get("id"), "energy", 0L));
        RecyclerView list = teamsHome();
        // search, space, "my teams", none yet, the recommend title, the recommend cards
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // The refresh button on row 4 loads recommendation cards into row 5.
        row(list, 4).findViewById(R.id.item_group_btn_fresh).performClick();
        View cards = row(list, 5);
        idleUntil(() -> "Morning Walkers".equals(text(cards.findViewById(R.id.recommend_group_tv_name))));

        // Joining shows the string_935 toast and adds a group_members row for me, found by
        // scanning the group's members.
        cards.findViewById(R.id.recommend_team_btn_join).performClick();
        idleUntil(() -> "string_935".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> member = null;
        for (Map<String, Object> row : Store.select("group_members", "group_id", group.get("id"))) {
            if (me.get("id").equals(row.get("user_id"))) member = row;
        }
        assertNotNull(member);
        // The list reloads after the join. Data index 3 changes to item type 4 and names the
        // joined team.
        idleUntil(() -> ((GroupHomeInfo.GroupItem) ((BaseQuickAdapter<?, ?>) list.getAdapter()).g().get(3)).type == 4);
        assertEquals("Morning Walkers", ((GroupHomeInfo.GroupItem) ((BaseQuickAdapter<?, ?>) list.getAdapter()).g().get(3)).groupName);
    }
}
