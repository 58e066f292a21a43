/*
 * Checks the message centre. It lists one row per message kind with that kind's newest title and
 * unread count. Tapping a kind opens ActivityMessages for that kind, which marks its messages as
 * read. The test seeds two unread messages of kind 0. It checks the centre's first row, opens it
 * and waits for the newer message's read flag. It then opens a kind with no messages and waits for
 * the empty placeholder to be laid out.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.SystemMessage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AppCalls;
import backend.Store;

/** The message centre lists each kind with its last message and unread count; opening a kind reads it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityHomeMessageTest {

    @Test
    public void centreShowsUnreadAndOpeningTheListReadsThem() {
        Store.clear();
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        long me = AccountHelper.getUid();
        // Two kind-0 messages with timestamps 1000 and 2000, so the one at 2000 is the newest.
        Store.insert("messages", Store.row("user_id", me, "type", 0, "title", "Old news", "body", "b1", "ts", 1000L));
        Map<String, Object> last = Store.insert("messages", Store.row("user_id", me, "type", 0,
                "title", "Welcome", "body", "Walk with us", "ts", 2000L));

        ActivityHomeMessage centre = Robolectric.buildActivity(ActivityHomeMessage.class).setup().get();
        RecyclerView list = centre.findViewById(R.id.msg_home_recycler);
        // Three rows mean three kinds are listed even though only kind 0 has messages.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        @SuppressWarnings("unchecked")
        List<SystemMessage> kinds = ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).g();
        assertEquals("Welcome", kinds.get(0).title);
        // The row's title is the one with the highest timestamp, and both unread messages are
        // counted: 2.
        assertEquals(2, kinds.get(0).unreadCount);

        row(list, 0).performClick();
        Intent opened = shadowOf(centre).getNextStartedActivity();
        assertEquals(ActivityMessages.class.getName(), opened.getComponent().getClassName());
        // The kind's number goes in the "type" extra; -1 would show that it was missing.
        assertEquals(0, opened.getIntExtra("type", -1));

        // Creating the list screen is what marks the messages read, and the flag on the stored row
        // is then polled.
        Robolectric.buildActivity(ActivityMessages.class, opened).setup();
        idleUntil(() -> Boolean.TRUE.equals(last.get("read")));

        // a kind without messages shows the "no data" placeholder
        row(list, 1).performClick();
        ActivityMessages empty = Robolectric.buildActivity(ActivityMessages.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        View none = empty.findViewById(R.id.layout_none_data);
        // The placeholder counts only when it is shown and has a non-zero height after layout.
        idleUntil(() -> none.isShown() && none.getHeight() > 0);
    }
}
