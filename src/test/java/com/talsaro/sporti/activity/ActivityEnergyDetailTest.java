/*
 * The backend store is seeded with a group for the logged-in device user, one more member and two
 * donations by that member. The energy detail screen is then opened by tapping the group page's
 * energy figure. Once both rows have loaded, the test checks that the donation with the larger ts
 * comes first, with its title and score, and the other second. Row and text helpers come from
 * WalletTest and ActivityGroupDetailTest, and group setup from GroupPage.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.ActivityGroupDetailTest.text;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** The group's energy record, opened from the energy figure on its page: newest donation first. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEnergyDetailTest {

    @Test
    public void listsTheDonationsNewestFirst() {
        // Empties the store so rows from earlier tests cannot appear in the list.
        Store.clear();
        Map<String, Object> group = GroupPage.group(DeviceUser.logIn().get("id"));
        Object olga = GroupPage.user("Olga").get("id");
        GroupPage.join(group, olga);
        Store.insert("group_donations", Store.row("group_id", group.get("id"), "user_id", olga, "steps", 500L,
                "energy", 500L, "local_date", "2026-01-02", "ts", 1000L));
        // The larger ts, 90000 against 1000, makes this donation the newest, so it is expected in
        // row 0.
        Store.insert("group_donations", Store.row("group_id", group.get("id"), "user_id", olga, "steps", 1200L,
                "energy", 1200L, "local_date", "2026-01-03", "ts", 90000L));

        ActivityEnergyDetail screen = Robolectric.buildActivity(ActivityEnergyDetail.class,
                GroupPage.tap(GroupPage.open(group), R.id.team_iv_energy)).setup().get();
        RecyclerView list = ((RefreshLoadMoreRecyclerView) screen.findViewById(R.id.energy_recycle)).getRecyclerView();
        // Waits for the server's answer to fill both rows before reading them.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        View newest = row(list, 0);
        // The title joins the member's name and the donated steps.
        assertEquals("Olga donated 1200 steps", text(newest.findViewById(R.id.item_title)));
        assertEquals("+1200", text(newest.findViewById(R.id.item_score)));
        assertEquals("+500", text(row(list, 1).findViewById(R.id.item_score)));
    }
}
