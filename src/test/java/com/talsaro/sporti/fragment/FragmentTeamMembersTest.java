/*
 * Checks the group page's member tabs against donation rows written straight into the backend
 * Store. setUp empties the Store, logs the device in, creates the user olga and a group built from
 * olga's id. Each test then adds donations and opens the page. The tabs helper waits for every
 * tab's list to fill and reads one text view from each row. The lists come back in
 * fragment-manager order, so each assertion expects today's tab first and the all-time tab second.
 */
package com.talsaro.sporti.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityGroupDetail;
import com.talsaro.sporti.activity.GroupPage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppCalls;
import backend.Store;

/** The group page's tabs: today's and all-time energy rank for members, the leader for visitors. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTeamMembersTest {
    private Map<String, Object> group;
    private Object olga;

    @Before
    public void setUp() {
        // The Store is emptied before the device login, so each test starts with only the account
        // that this login creates.
        Store.clear();
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        olga = GroupPage.user("Olga").get("id");
        group = GroupPage.group(olga);
    }

    private void donated(Object user, long energy, long daysAgo) {
        // daysAgo counts back whole days of 86400000 ms from now: 0 gives today's local date and 1
        // gives yesterday's. That date goes into local_date, which is what splits the today tab
        // from the all-time tab.
        String day = DateUtil.formatDate(new Date(System.currentTimeMillis() - daysAgo * 86400000L), null);
        // steps and energy get the same number, so the shown rank value is the same whichever of
        // the two columns the page reads.
        Store.insert("group_donations", Store.row("group_id", group.get("id"), "user_id", user, "steps", energy,
                "energy", energy, "local_date", day, "ts", 0L));
    }

    /** The rows each tab of the page shows, as the texts of view textId, once loaded. */
    private static List<List<String>> tabs(ActivityGroupDetail page, int rows, int textId) {
        List<List<String>> tabs = new ArrayList<>();
        // Each fragment the page's manager holds counts as one tab, and its list is added in the
        // manager's order.
        for (Fragment tab : page.getSupportFragmentManager().getFragments()) {
            RecyclerView list = ((RefreshLoadMoreRecyclerView) tab.getView().findViewById(R.id.team_member_list)).getRecyclerView();
            // Waits at most 10 s, running the main looper, until the adapter has the expected row
            // count. On timeout it carries on with what loaded, and the assertion then shows which
            // rows are missing.
            long deadline = System.currentTimeMillis() + 10000;
            while (list.getAdapter().getItemCount() < rows && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The list is measured and laid out by hand on a 6000 px tall area so every row gets a
            // view holder. findViewHolderForAdapterPosition only finds rows that have been laid
            // out.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 6000);
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View row = list.findViewHolderForAdapterPosition(i).itemView;
                texts.add(((TextView) row.findViewById(textId)).getText().toString());
            }
            tabs.add(texts);
        }
        return tabs;
    }

    @Test
    public void membersSeeTodaysAndAllTimeEnergyRank() {
        // Being set as "Me" lets the assertions tell this user's rows apart from olga's by text.
        Object me = AccountHelper.getUid();
        Store.get("users", AccountHelper.getUid()).put("nick", "Me");
        // Joining makes the current user a member, which is the case where both rank tabs are
        // shown.
        GroupPage.join(group, me);
        donated(olga, 500, 0);
        donated(me, 100, 0);
        donated(me, 2000, 1);

        ActivityGroupDetail page = GroupPage.open(group);
        // Today: olga 500 beats me 100, giving Olga then Me. All time: me 100 + 2000 = 2100 beats
        // olga's 500, giving Me then Olga.
        List<List<String>> tabs = tabs(page, 2, R.id.item_rank_nick);
        assertEquals(List.of(List.of("Olga", "Me"), List.of("Me", "Olga")), tabs);
        assertEquals(List.of(List.of("500", "100"), List.of("2100", "500")), tabs(page, 2, R.id.item_rank_step));
    }

    @Test
    public void visitorsSeeTheLeader() {
        // The current user never joins here, so the page is opened by a visitor and shows one tab
        // holding only the group's leader row.
        ActivityGroupDetail page = GroupPage.open(group);
        assertEquals(List.of(List.of("Olga")), tabs(page, 1, R.id.member_people_name));
        assertEquals(List.of(List.of("string_925")), tabs(page, 1, R.id.member_host));
    }
}
