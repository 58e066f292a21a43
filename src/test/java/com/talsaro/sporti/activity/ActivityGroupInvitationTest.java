/*
 * Checks the group invitation screen, reached from the group page's invite button. It lists the
 * owner's mutual followers who are not in the group, each ticked at first. The test makes two
 * users follow the owner both ways and unticks the second one, which clears the select-all box. It
 * presses finish and checks that only the first user got a group_invites row. The second user
 * stays in the list afterwards.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Friends not yet in the group are listed, all ticked; the ones left ticked are invited. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGroupInvitationTest {

    @Test
    public void invitesTheFriendsLeftTicked() {
        Store.clear();
        Object me = DeviceUser.logIn().get("id");
        Map<String, Object> group = GroupPage.group(me);
        Object ann = GroupPage.user("Ann").get("id");
        Object ben = GroupPage.user("Ben").get("id");
        // Follows are written in both directions for each user; the assertions show that two-way
        // follows put both users on the list.
        for (Object friend : new Object[] {ann, ben}) {
            Store.insert("follows", Store.row("user_id", me, "follow_id", friend));
            Store.insert("follows", Store.row("user_id", friend, "follow_id", me));
        }
        ActivityGroupInvitation screen = Robolectric.buildActivity(ActivityGroupInvitation.class,
                GroupPage.tap(GroupPage.open(group), R.id.team_invite)).setup().get();
        RecyclerView list = ((RefreshLoadMoreRecyclerView) screen.findViewById(R.id.data_list)).getRecyclerView();
        // Two rows mean only the two friends are listed; the owner, who is already in the group,
        // is not.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // Row 1 is the second friend added.
        CheckBox benBox = row(list, 1).findViewById(R.id.group_checkBox_item);
        assertTrue(benBox.isChecked());

        // Unticking one row also unticks select-all.
        benBox.performClick();
        assertFalse(((CheckBox) screen.findViewById(R.id.group_checkBox_all)).isChecked());
        screen.findViewById(R.id.text_finish).performClick();
        // The invite call is asynchronous, so the test waits for its success toast before reading
        // the store.
        idleUntil(() -> "string_964".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> invites = Store.select("group_invites", "group_id", group.get("id"));
        assertEquals(1, invites.size());
        // Only the first friend, left ticked, is invited.
        assertEquals(ann, invites.get(0).get("user_id"));
        // Ben is still offered
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
