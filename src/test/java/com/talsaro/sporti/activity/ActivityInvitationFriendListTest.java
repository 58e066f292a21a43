/*
 * Tests inviting phone contacts by SMS and reminding those who have not joined. The phone book
 * comes from the stub Contacts provider. The list screen is opened with the intent produced by the
 * invite screen's "invite by message" choice. The first test selects two contacts and checks the
 * SMS intent. It then makes the first contact a registered invitee and opens the success list to
 * check the reward row, and reminds the one who has not joined. The second test denies the
 * contacts permission and checks the empty state.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.ActivityGroupDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.R;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Inviting phone contacts by SMS, then seeing who joined and reminding the others. */
@RunWith(RobolectricTestRunner.class)
public class ActivityInvitationFriendListTest {
    /**
     * The Robolectric application, used to grant or deny permissions and to reach the latest popup
     * window.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The logged-in user's row; its id and invite_code are used to link the invitee and to check
     * the SMS body.
     */
    private Map<String, Object> me;

    /** The phone's contacts: id, number, name, photo id. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{1, "+1 555-0100", "Ann", 0L});
            cursor.addRow(new Object[]{2, "555 0101", "Ben", 0L});
            cursor.addRow(new Object[]{3, "555-0102", "Cy", 0L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        Store.clear();
        me = DeviceUser.logIn();
        // Registering under the contacts authority sends the app's contact queries to the stub
        // above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    /**
     * Lays the list out at a fixed size so view holders exist for every row before they are looked
     * up.
     */
    private static RecyclerView list(Activity screen) {
        RecyclerView list = ((RefreshLoadMoreRecyclerView) screen.findViewById(R.id.recycler_friend)).getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private static void clickRow(Activity screen, int position) {
        list(screen).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Starts from the invite screen the way a user would. It waits for the invite code to load,
     * opens the invite popup and picks the message option, then returns the intent that was
     * started.
     */
    private Intent listIntent() {
        ActivityInvitationFriend invite = Robolectric.buildActivity(ActivityInvitationFriend.class).setup().get();
        idleUntil(() -> !text(invite.findViewById(R.id.invite_code)).isEmpty());
        invite.findViewById(R.id.invite_now).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_invite_message).performClick();
        return shadowOf(invite).getNextStartedActivity();
    }

    @Test
    public void inviteContactsThenRemindThoseWhoHaveNotJoined() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<ActivityInvitationFriendList> controller =
                Robolectric.buildActivity(ActivityInvitationFriendList.class, listIntent()).setup();
        ActivityInvitationFriendList screen = controller.get();
        // All three contacts are listed.
        assertEquals(3, list(screen).getAdapter().getItemCount());
        clickRow(screen, 0);
        clickRow(screen, 1);
        // The button's label carries the number of selected contacts, 2.
        assertEquals("string_425(2)", text(screen.findViewById(R.id.text_ok)));
        screen.findViewById(R.id.text_ok).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Numbers are reduced to their digits and joined with ";". "+1 555-0100" becomes 15550100
        // and "555 0101" becomes 5550101.
        assertEquals("smsto:15550100;5550101", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body.contains((String) me.get("invite_code")));

        // back from the SMS app only Cy is left to invite
        controller.pause().resume();
        assertEquals(1, list(screen).getAdapter().getItemCount());

        // Makes the first contact a registered user invited by me: the phone matches their contact
        // number, and an invites row carries a timestamp in seconds.
        Map<String, Object> ann = ActivityGroupDetailTest.user("Ann");
        ann.put("phone", "15550100");
        ann.put("inviter_id", me.get("id"));
        Store.insert("invites", Store.row("inviter_id", me.get("id"), "invitee_id", ann.get("id"),
                "ts", System.currentTimeMillis() / 1000));
        // The navigation bar's complete button opens the list of invited contacts.
        screen.findViewById(com.talsaro.sport.R.id.navi_action_complete).performClick();
        Intent joined = shadowOf(screen).getNextStartedActivity();
        ActivityInvitationFriendSuccessList success =
                Robolectric.buildActivity(ActivityInvitationFriendSuccessList.class, joined).setup().get();
        // header (1 joined), Ann, header, Ben: invited by SMS, not joined yet
        idleUntil(() -> list(success).getAdapter().getItemCount() == 4);
        // Ann's row: the day she joined and my reward for her, in my currency (USD, 1000 cents)
        View annRow = list(success).findViewHolderForAdapterPosition(1).itemView;
        // The join date shown is today's date, taken from the invites row's timestamp.
        assertEquals("string_441:" + LocalDate.now(), text(annRow.findViewById(R.id.item_subtitle)));
        assertEquals("+$10", text(annRow.findViewById(R.id.text_right)));
        // Select-all picks only the rows that can still be reminded, here the second contact, so
        // the count is 1.
        success.findViewById(R.id.checkBox_all).performClick();
        assertEquals("string_425(1)", text(success.findViewById(R.id.text_ok)));
        success.findViewById(R.id.text_ok).performClick();
        Intent remind = shadowOf(success).getNextStartedActivity();
        // The reminder goes only to the contact who has not joined, with the same message body as
        // the first invitation.
        assertEquals("smsto:5550101", remind.getDataString());
        assertEquals(body, remind.getStringExtra("sms_body"));
    }

    @Test
    public void refusedContactsPermissionShowsTheEmptyState() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        ActivityInvitationFriendList screen =
                Robolectric.buildActivity(ActivityInvitationFriendList.class, listIntent()).setup().get();
        // Feeds a denial straight into the permission callback with request code 1.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("string_20000089", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.linear_bottom).getVisibility());
        // With no contacts read, the list holds a single row, the empty state, and the bottom bar
        // is hidden.
        assertEquals(1, list(screen).getAdapter().getItemCount());
    }
}
