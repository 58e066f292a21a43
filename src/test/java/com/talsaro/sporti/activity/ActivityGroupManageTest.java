/*
 * Tests ActivityGroupManage, opened from the group page's more button. For a member it shows the
 * member list with a quit button; for the owner it shows an overview list of typed rows. The row
 * helper waits until the adapter holds an item matching a predicate on MemberItem. It then lays
 * the list out and returns that item's view, so each test chooses rows by itemType and, when
 * needed, by user id or nick. The three tests cover a member quitting, the owner handling join
 * requests, renaming and making the group private, and the owner removing a member before
 * disbanding.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.ActivityGroupDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.GroupMemberInfo.MemberItem;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** A member leaves a group from its manage screen; its owner manages it there. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGroupManageTest {
    private Object me;

    @Before
    public void logIn() {
        Store.clear();
        me = DeviceUser.logIn().get("id");
    }

    private static boolean isMember(Map<String, Object> group, Object userId) {
        // Reads membership from the backend's group_members table rather than from the screen.
        return Store.select("group_members", "group_id", group.get("id")).stream().anyMatch(m -> userId.equals(m.get("user_id")));
    }

    /** The row of the first item the screen's list holds that matches, laid out. */
    private static View row(ActivityGroupManage screen, Predicate<MemberItem> which) {
        RecyclerView list = ((RefreshLoadMoreRecyclerView) screen.findViewById(R.id.data_list)).getRecyclerView();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Waits until the adapter's item list exists and contains a match, because the rows load
        // asynchronously.
        idleUntil(() -> adapter.g() != null && adapter.g().stream().anyMatch(i -> which.test((MemberItem) i)));
        List<?> items = adapter.g();
        // A fixed 1080 by 6000 layout binds view holders for the rows;
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        // The loop has no bound; it stops only because the wait above ensured that a matching item
        // exists.
        for (int i = 0; ; i++) {
            if (which.test((MemberItem) items.get(i))) return list.findViewHolderForAdapterPosition(i).itemView;
        }
    }

    /**
     * Matches rows by itemType alone; callers combine a type with a user id or nick when several
     * rows share it.
     */
    private static Predicate<MemberItem> type(int itemType) {
        return i -> i.itemType == itemType;
    }

    private static ActivityGroupManage openFromGroupPage(Map<String, Object> group) {
        // Opens the screen with the exact intent the group page's more button starts, so the same
        // extras are used.
        Intent intent = GroupPage.tap(GroupPage.open(group), R.id.team_info_more);
        return Robolectric.buildActivity(ActivityGroupManage.class, intent).setup().get();
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails early if the latest dialog is not a confirmation, instead of pressing the wrong
        // button.
        assertTrue(dialog instanceof ConfirmInfoDialog);
        dialog.findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void memberQuitsTheGroup() {
        // The group is owned by another user and then joined, so the device user is an ordinary
        // member.
        Map<String, Object> group = GroupPage.group(GroupPage.user("Olga").get("id"));
        GroupPage.join(group, me);

        ActivityGroupManage screen = openFromGroupPage(group);
        // a member's screen opens on the member list
        row(screen, type(9));
        // For a member, the member section is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_group_member).getVisibility());

        screen.findViewById(R.id.group_exit).performClick();
        confirm();
        idleUntil(screen::isFinishing);
        assertEquals("string_966", ShadowToast.getTextOfLatestToast());
        // After quitting, only the owner's membership row is left.
        assertEquals(1, Store.select("group_members", "group_id", group.get("id")).size());
    }

    @Test
    public void ownerAcceptsARequestRenamesAndMakesTheGroupPrivate() {
        Map<String, Object> group = GroupPage.group(me);
        Object carl = GroupPage.user("Carl").get("id");
        Object dana = GroupPage.user("Dana").get("id");
        // Two pending join requests, in insertion order: the first user, then the second.
        Store.insert("group_applies", Store.row("group_id", group.get("id"), "user_id", carl));
        Store.insert("group_applies", Store.row("group_id", group.get("id"), "user_id", dana));
        ActivityGroupManage screen = openFromGroupPage(group);
        // For the owner, the member-only section is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.lin_group_member).getVisibility());

        // Carl is accepted from the overview's heads; the arrow by Dana's opens the requests
        GridView requests = row(screen, type(1)).findViewById(R.id.applyGridView);
        // The first head in the grid belongs to the first applicant, whose agree icon accepts
        // them.
        requests.getChildAt(0).findViewById(R.id.group_icon_agreeadd).performClick();
        idleUntil(() -> isMember(group, carl));
        // The row is looked up again after the accept because the list is rebuilt, and an earlier
        // reference may be stale.
        requests = row(screen, type(1)).findViewById(R.id.applyGridView);
        // With the first applicant accepted, the grid's first head is now the second applicant,
        // and its arrow opens the request rows.
        requests.getChildAt(0).findViewById(R.id.icon_slide_right).performClick();
        // Request rows have itemType 8; the one chosen is the second applicant's, and its refuse
        // button is pressed.
        row(screen, i -> i.itemType == 8 && dana.equals(i.userId)).findViewById(R.id.item_refuse).performClick();
        // Accepting and refusing both remove the request, so the table ends up empty.
        idleUntil(() -> Store.table("group_applies").isEmpty());
        assertFalse(isMember(group, dana));
        // Going back from the request rows returns to the overview list instead of closing the
        // screen.
        screen.onBackPressed();

        // Tapping the name in the itemType 3 row adds an itemType 7 row with an edit field and an
        // OK button.
        row(screen, type(3)).findViewById(R.id.text_group_name).performClick();
        View rename = row(screen, type(7));
        ((EditText) rename.findViewById(R.id.item_editText)).setText("Night Owls");
        rename.findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> "Night Owls".equals(text(row(screen, type(3)).findViewById(R.id.text_group_name))));
        assertEquals("Night Owls", group.get("group_name"));

        row(screen, type(3)).findViewById(R.id.lev_item_select_switch).performClick();
        // Switching the type 3 row's toggle stores join_type 1 on the group.
        idleUntil(() -> Integer.valueOf(1).equals(group.get("join_type")));
    }

    @Test
    public void ownerRemovesAMemberThenDisbandsTheGroup() {
        Map<String, Object> group = GroupPage.group(me);
        Object bob = GroupPage.user("Bob").get("id");
        // The member is given 300 energy and the group total is set to match, so removing them can
        // be checked as 300 becoming 0.
        GroupPage.join(group, bob).put("energy", 300L);
        group.put("energy", 300L);
        ActivityGroupManage screen = openFromGroupPage(group);

        // The arrow in the itemType 5 row opens the member list.
        row(screen, type(5)).findViewById(R.id.lin_text_arrow_bg).performClick();
        // The itemType 4 header is found by its nick prefix and shows that prefix followed by 1.
        assertEquals("string_961 1", text(row(screen, i -> i.itemType == 4 && i.nick.startsWith("string_961")).findViewById(R.id.text_info)));
        row(screen, i -> i.itemType == 9 && bob.equals(i.userId)).findViewById(R.id.tv_delete).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmInfoDialog);
        // The delete confirmation includes the removed member's 300 energy and hides its image.
        assertEquals("string_929 300", text(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_info_tv)));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.confirm_info_img).getVisibility());
        confirm();
        idleUntil(() -> !isMember(group, bob));
        // Removing the member takes their 300 energy away from the group total.
        assertEquals(0L, group.get("energy"));

        // back on the overview, the last row disbands the group
        screen.onBackPressed();
        // The itemType 6 row holds the disband action; it still needs a confirmation.
        row(screen, type(6)).findViewById(R.id.group_item_text).performClick();
        confirm();
        idleUntil(screen::isFinishing);
        assertEquals("string_965", ShadowToast.getTextOfLatestToast());
        assertTrue(Store.table("groups").isEmpty());
        // After disbanding, the screen finishes and starts ActivityTabMatch.
        assertEquals(ActivityTabMatch.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
