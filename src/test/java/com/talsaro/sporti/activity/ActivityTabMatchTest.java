/*
 * Drives the match tab screen against the backend Store, which setUp clears and reseeds before
 * each test with a logged-in device user, a user Nia placed close by and a user Faraway placed far
 * off. One test gives the user a birthday and waits for Nia, and only Nia, to appear in some list
 * on screen. Another leaves the birthday unset and expects the FullUserTipsDialog, whose confirm
 * button must open ActivityUserModify. The third reaches the screen through the friends-ranking
 * deep link, checks the ranking order and step count, and likes a friend. Every check polls with
 * idleUntil because the screen loads its data asynchronously.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.ActivityGroupDetailTest.text;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sporti.R;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;
import com.talsaro.sporti.bean.HomeData;
import com.talsaro.sporti.bean.RankInfo;
import com.talsaro.sporti.dialog.FullUserTipsDialog;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.AppCalls;
import backend.Store;

/** The match tab: friends ranked by today's steps; people near me, or the "complete your profile" prompt first. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTabMatchTest {
    private Map<String, Object> me;

    @Before
    public void setUp() {
        // Clearing must come first, so rows left by an earlier test cannot change who counts as
        // near or who is ranked.
        Store.clear();
        me = DeviceUser.logIn();
        // Nia is 0.01 degrees of latitude away and Faraway is ten degrees away on both axes. The
        // nearby test expects the first to fall inside the screen's range and the second outside
        // it.
        Map<String, Object> nia = ActivityGroupDetailTest.user("Nia");
        nia.put("latitude", 0.01);
        nia.put("longitude", 0.0);
        Map<String, Object> far = ActivityGroupDetailTest.user("Faraway");
        far.put("latitude", 10.0);
        far.put("longitude", 10.0);
    }

    /**
     * Walks the whole view tree recursively, so the test does not depend on which tab or list
     * holds the people. A RecyclerView counts when its adapter is a BaseQuickAdapter and its g()
     * result holds a HomeData.UserItem with this nick. A leaf view, or a tree with no such list,
     * gives false.
     */
    private static boolean shows(View view, String nick) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof BaseQuickAdapter) {
            for (Object item : ((BaseQuickAdapter<?, ?>) ((RecyclerView) view).getAdapter()).g()) {
                if (item instanceof HomeData.UserItem && nick.equals(((HomeData.UserItem) item).nick)) return true;
            }
        }
        // A RecyclerView is also a ViewGroup, so after its adapter check the search continues into
        // its children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), nick)) return true;
            }
        }
        return false;
    }

    @Test
    public void nearbyPeopleOnceTheProfileIsComplete() {
        // The birthday is the only difference from the incomplete-profile test, which leaves it
        // unset and gets the tips dialog instead.
        me.put("birthday", "1990-05-01");
        ActivityTabMatch screen = Robolectric.buildActivity(ActivityTabMatch.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // The test waits for Nia first, because checking that Faraway is absent before loading
        // finishes would pass trivially.
        idleUntil(() -> shows(root, "Nia"));
        assertTrue(!shows(root, "Faraway"));
    }

    /**
     * Returns the first FullUserTipsDialog among the dialogs Robolectric has recorded as shown, or
     * null while none has appeared yet.
     */
    private static Dialog tipsDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof FullUserTipsDialog) return dialog;
        }
        return null;
    }

    @Test
    public void incompleteProfileIsAskedToBeCompleted() {
        ActivityTabMatch screen = Robolectric.buildActivity(ActivityTabMatch.class).setup().get();
        idleUntil(() -> tipsDialog() != null);
        Dialog tips = tipsDialog();
        assertEquals("string_1503", text(tips.findViewById(R.id.dlg_full_user_tips_comfirm)));
        // Clicking confirm must start ActivityUserModify from the match screen itself, so the
        // intent is read from that activity's shadow.
        tips.findViewById(R.id.dlg_full_user_tips_comfirm).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityUserModify.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void friendsRankedByTodaysStepsAndLiked() {
        Map<String, Object> bea = ActivityGroupDetailTest.user("Bea");
        // Two follow rows in opposite directions make Bea and me follow each other, which is what
        // puts her on the friends ranking.
        Store.insert("follows", Store.row("user_id", me.get("id"), "follow_id", bea.get("id")));
        Store.insert("follows", Store.row("user_id", bea.get("id"), "follow_id", me.get("id")));
        // Step rows are keyed by LocalDate.now() as text, so they count as today's steps on
        // whatever day the test runs.
        String today = LocalDate.now().toString();
        Store.insert("steps", Store.row("user_id", bea.get("id"), "step", 8000L, "local_date", today));
        Store.insert("steps", Store.row("user_id", me.get("id"), "step", 3000L, "local_date", today));
        DeepLinkData link = new DeepLinkData();
        link.url = "/rank/friends";
        // The screen is reached through DeepLinkRouter with the "/rank/friends" path rather than
        // built directly. The intent the router started is then used to build ActivityTabMatch, so
        // any extras the router adds reach the screen.
        DeepLinkRouter.open(RuntimeEnvironment.getApplication(), link);
        ActivityTabMatch screen = Robolectric.buildActivity(ActivityTabMatch.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView list = ((RefreshLoadMoreRecyclerView) screen.findViewById(R.id.friend_rank_recycleView)).getRecyclerView();
        // my row, a spacer, then me and my friends by steps
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // Index 2 skips my own row and the spacer. Bea, with 8000 steps, ranks above me with 3000,
        // so she is the first ranked entry.
        RankInfo.RankUser first = (RankInfo.RankUser) ((BaseQuickAdapter<?, ?>) list.getAdapter()).g().get(2);
        assertEquals("Bea", first.nick);
        assertEquals(8000, first.sport);
        View row = row(list, 2);
        row.findViewById(R.id.item_rank_rl).performClick();
        // The like is sent asynchronously, so the test polls the RankUser's iLike field until the
        // reply has updated the item.
        idleUntil(() -> first.iLike == 1);
        // Forces a layout pass at a fixed size, so row 2 is bound again after the like before its
        // text is read.
        list.layout(0, 0, 1080, 4000);
        assertEquals("1", text(row(list, 2).findViewById(R.id.item_rank_explain)));
        // The stored side is checked too: the sport_likes row created for me must name Bea as the
        // liked user.
        assertEquals(bea.get("id"), Store.find("sport_likes", "user_id", me.get("id")).get("like_user_id"));
    }
}
