/*
 * Tests for the invite screens, run under Robolectric against the in-memory backend Store. Each
 * test starts from a cleared Store with a logged-in device user, seeds rows, builds a screen, and
 * uses idleUntil to wait for its asynchronous calls to finish. It then checks views, started
 * intents, toasts and Store rows. The me map is the user's own Store row, so changes made through
 * the routes can be asserted on it directly.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.ActivityGroupDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.talsaro.sport.health.out.TalsaroSdk;
import com.talsaro.sporti.R;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AppCalls;
import backend.Store;
import backend.routes.SocialRoutes;
import backend.routes.WalletRoutes;

/** Sharing my invite code, the sport tab's rank button and the invite page's way to the world rank, entering a friend's code later. */
@RunWith(RobolectricTestRunner.class)
public class ActivityInvitationFriendTest {
    /**
     * The logged-in user's Store row. Tests read fields such as inviter_id from it after an action
     * to see what the server side wrote.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() {
        // Clearing before logIn keeps users, invites and steps from earlier tests out of the
        // counts, percentages and balances asserted here.
        Store.clear();
        me = DeviceUser.logIn();
    }

    @Test
    public void shareMyInviteCode() {
        ActivityInvitationFriend screen = Robolectric.buildActivity(ActivityInvitationFriend.class).setup().get();
        String code = SocialRoutes.inviteCode(me);
        // The code loads asynchronously. Waiting until the view shows the route's code ensures the
        // share text built from it will contain the code.
        idleUntil(() -> code.equals(text(screen.findViewById(R.id.invite_code))));

        screen.findViewById(R.id.invite_now).performClick();
        Application app = RuntimeEnvironment.getApplication();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        View content = sheet.getContentView();
        // The copy option starts an ACTION_SEND intent, and its EXTRA_TEXT must carry the code.
        content.findViewById(R.id.tv_invite_copy).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        // WhatsApp is not installed: the share is refused with the app's message
        screen.findViewById(R.id.invite_now).performClick();
        // This clicks the content view captured from the first sheet rather than fetching the
        // newest popup again.
        content.findViewById(R.id.tv_invite_whatsapp).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("string_281"));
    }

    @Test
    public void rewardsInMyCurrencyAndHowManyInvitedFriendsWalkedOnTheirFirstTwoDays() {
        // Both friends get an invite at 01:00 yesterday (start of day plus 3600 s) and 800 steps
        // today. Only Ann also walks yesterday (500). So on the first day 1 of 2 walked (50%) and
        // on the second day 2 of 2 walked (100%).
        LocalDate yesterday = LocalDate.now().minusDays(1);
        for (String name : new String[]{"Ann", "Ben"}) {
            Map<String, Object> friend = ActivityGroupDetailTest.user(name);
            Store.insert("invites", Store.row("inviter_id", me.get("id"), "invitee_id", friend.get("id"),
                    "ts", yesterday.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + 3600));
            Store.insert("steps", Store.row("user_id", friend.get("id"), "local_date", LocalDate.now().toString(), "step", 800L));
            if (name.equals("Ann")) {
                Store.insert("steps", Store.row("user_id", friend.get("id"), "local_date", yesterday.toString(), "step", 500L));
            }
        }
        ActivityInvitationFriend screen = Robolectric.buildActivity(ActivityInvitationFriend.class).setup().get();
        // A filled invite code is the sign that the page data has arrived before the reward texts
        // are read.
        idleUntil(() -> !text(screen.findViewById(R.id.invite_code)).isEmpty());
        // the first listed currency (USD, 100 cents): 1000 and 500 cents
        assertEquals("+10", text(screen.findViewById(R.id.invite_reward)));
        // 500 cents in the first listed currency show as +5.
        assertEquals("+5", text(screen.findViewById(R.id.invited_reward)));
        assertEquals("string_1588 50%", text(screen.findViewById(R.id.invite_first_day)));
        assertEquals("string_1589 100%", text(screen.findViewById(R.id.invite_second_day)));
    }

    @Test
    public void theSportTabsRankButtonAndTheInvitePageOpenTheWorldRank() {
        // Phone login gives the main screen the account state it needs before the sport tab is
        // used.
        DeviceUser.logInByPhone("5550177");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The SDK showing its card marks the main screen as done starting up.
        idleUntil(() -> TalsaroSdk.get().isDisplayCard());
        // This drains every intent started at launch, so the next check sees only what the rank
        // button opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened at its start
        }
        main.findViewById(R.id.sport_action).performClick();
        // The rank button on the sport tab must lead to ActivitySportRank.
        WalletTest.next(main, ActivitySportRank.class);
        ActivityInvitationFriend invite = Robolectric.buildActivity(ActivityInvitationFriend.class).setup().get();
        // On the invite page, the shape_friend view is the way to the same world rank.
        invite.findViewById(R.id.shape_friend).performClick();
        WalletTest.next(invite, ActivitySportRank.class);
    }

    @Test
    public void enterAFriendsCodeLater() {
        Map<String, Object> friend = ActivityGroupDetailTest.user("Fay");
        InviteTabCodeActivity screen = Robolectric.buildActivity(InviteTabCodeActivity.class).setup().get();
        EditText codeEdit = screen.findViewById(R.id.invite_tab_code_et);
        View submit = screen.findViewById(R.id.invite_tab_code_submit_btn);

        // An unknown code leaves inviter_id at 0, so no inviter is recorded.
        codeEdit.setText("NOSUCHCODE");
        submit.performClick();
        idleUntil(() -> "invalid invite code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0L, me.get("inviter_id"));

        // A real code makes the screen finish, sets me as the friend's invitee in the invites
        // table, and credits the friend with 1000 cents (the +10 reward).
        codeEdit.setText(SocialRoutes.inviteCode(friend));
        submit.performClick();
        idleUntil(screen::isFinishing);
        assertEquals("string_100000112", ShadowToast.getTextOfLatestToast());
        assertEquals(friend.get("id"), me.get("inviter_id"));
        assertEquals(me.get("id"), Store.find("invites", "inviter_id", friend.get("id")).get("invitee_id"));
        // the friend gets the invite reward the invite page and the invitee list show
        assertEquals(1000L, WalletRoutes.balanceOf(friend));
    }
}
