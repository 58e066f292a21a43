/*
 * Drives the step-rank screens against the backend Store. setUp clears the store, logs the device
 * user in, and seeds steps for Ann and Ben for today and yesterday. Each test opens
 * ActivitySportRank either through the deep-link router or directly. list lays out the
 * RecyclerView so its rows can be found, nicks turns the adapter's items into "nick rank;" text,
 * and idleUntil waits out the asynchronous loads before each check. The tests cover ranking,
 * liking, sharing and the yesterday page, refresh popups after the screen is gone, and the cheat
 * notice that follows the rule dialog.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.ActivityGroupDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.base.steps.FootRecord;
import com.talsaro.sport.health.base.steps.FootRecordDbHelper;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;
import com.talsaro.sporti.bean.RankUser;
import com.talsaro.sporti.dialog.RankRuleDialog;
import com.talsaro.sporti.dialog.ShareTipRuleDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** The world step rank of today and yesterday, computed by the server from the steps sent. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySportRankTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The signed-in user's backend row; its id and nick appear in expected text, and fields put on
     * it before the screen loads, as the cheat test does, are what the server sees.
     */
    private Map<String, Object> me;
    /**
     * Kept so the like check can expect Ann's id as the liked user.
     */
    private Map<String, Object> ann;

    /**
     * Adds one steps row per call. The server adds up a user's rows for a day, as the ranking
     * shows: Ben's 4000 + 3000 = 7000 ranks above my 5000, which would not hold if only one row
     * counted.
     */
    private static void steps(Map<String, Object> user, LocalDate day, long steps) {
        Store.insert("steps", Store.row("user_id", user.get("id"), "step", steps, "local_date", day.toString()));
    }

    @Before
    public void setUp() {
        Store.clear();
        me = DeviceUser.logIn();
        ann = ActivityGroupDetailTest.user("Ann");
        Map<String, Object> ben = ActivityGroupDetailTest.user("Ben");
        LocalDate today = LocalDate.now();
        steps(ann, today, 9000);
        steps(ben, today, 4000);
        steps(ben, today, 3000);
        // Yesterday Ben's 12000 leads Ann's 3000, the reverse of today's order.
        steps(ben, today.minusDays(1), 12000);
        steps(ann, today.minusDays(1), 3000);
    }

    private static RecyclerView list(Activity screen) {
        RecyclerView list = ((RefreshLoadMoreRecyclerView) screen.findViewById(R.id.activity_sport_rank_recyclerview))
                .getRecyclerView();
        // measure(0, 0) uses unspecified specs; laying out on 1080 by 8000 makes the RecyclerView
        // bind enough rows for findViewHolderForAdapterPosition to return them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    private static String nicks(Activity screen) {
        StringBuilder out = new StringBuilder();
        // Each element from the adapter's g() is cast to RankUser; the adapter's item count runs
        // one above the entries listed here (6 against 5), so adapter positions are one ahead of
        // these entries.
        for (Object user : ((BaseQuickAdapter<?, ?>) list(screen).getAdapter()).g()) {
            // An entry with an empty nick and rank 0 gives " 0;", the refresh row at the start of
            // the expected text.
            out.append(((RankUser) user).getNick()).append(' ').append(((RankUser) user).getRank()).append(';');
        }
        return out.toString();
    }

    @Test
    public void todayRankLikeShareAndYesterday() {
        DeepLinkData link = new DeepLinkData();
        link.url = "/watch_user_today_world_rank";
        // The router starts ActivitySportRank through the application; that started intent is
        // taken from the queue and used to build the screen.
        DeepLinkRouter.open(app, link);
        ActivitySportRank screen = Robolectric.buildActivity(ActivitySportRank.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // the refresh row, my own row, then everybody by steps
        idleUntil(() -> list(screen).getAdapter().getItemCount() == 5);
        // The rule dialog is shown as soon as the screen opens.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RankRuleDialog);
        // my walk is sent from the refresh row, and the next pull ranks it
        long dayStart = DateUtil.getDayStart(System.currentTimeMillis()) / 1000;
        FootRecord walk = new FootRecord();
        walk.setStartTime(dayStart + 60);
        walk.setEndTime(dayStart + 300);
        walk.setSteps(5000);
        FootRecordDbHelper.getInstance().saveFootRecord(walk);
        // Adapter position 1 is the refresh row, the first entry after the extra leading item.
        list(screen).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_sport_rank_mine_refresh_icon)
                .performClick();
        idleUntil(() -> !Store.select("steps", "user_id", me.get("id")).isEmpty());
        ((RefreshLoadMoreRecyclerView) screen.findViewById(R.id.activity_sport_rank_recyclerview)).startRefresh();
        // Pulling to refresh reloads the rank, which now includes my 5000 steps, so one row is
        // added: 5 becomes 6.
        idleUntil(() -> list(screen).getAdapter().getItemCount() == 6);
        // Refresh row, my own row ranked 3, then Ann 9000 (1), Ben 4000 + 3000 = 7000 (2) and me
        // 5000 (3).
        assertEquals(" 0;" + me.get("nick") + " 3;Ann 1;Ben 2;" + me.get("nick") + " 3;", nicks(screen));
        // The header shows the user ranked first.
        assertEquals("Ann", text(screen.findViewById(R.id.sport_rank_head_nick)));

        // Adapter position 3 is Ann, since the adapter runs one ahead of the entries: refresh at
        // 1, my row at 2, Ann at 3.
        View annRow = list(screen).findViewHolderForAdapterPosition(3).itemView;
        annRow.findViewById(R.id.item_sport_rank_like_container).performClick();
        idleUntil(() -> "1".equals(text(annRow.findViewById(R.id.item_sport_rank_like_count))));
        // The like is stored in rank_likes under my id, with Ann's id as the liked user.
        assertEquals(ann.get("id"), Store.find("rank_likes", "user_id", me.get("id")).get("like_user_id"));

        screen.findViewById(R.id.activity_sport_rank_share).performClick();
        ShadowActivity.IntentForResult share = shadowOf(screen).getNextStartedActivityForResult();
        // The share is started for a result with request code 1000, and the image send intent sits
        // inside the started intent's EXTRA_INTENT.
        assertEquals(1000, share.requestCode);
        Intent image = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, image.getAction());
        // Returning RESULT_OK for that request makes the screen show the share tip dialog.
        shadowOf(screen).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareTipRuleDialog);

        screen.findViewById(R.id.sport_rank_head_yesterday).performClick();
        // The yesterday header item starts ActivitySportRankYesterday, which is built from the
        // intent it started.
        ActivitySportRankYesterday yesterday = Robolectric.buildActivity(ActivitySportRankYesterday.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        idleUntil(() -> list(yesterday).getAdapter().getItemCount() == 3);
        // Here the adapter count of 3 matches the three entries: my row with rank 0 first, then
        // Ben 12000 (1) and Ann 3000 (2).
        assertEquals(me.get("nick") + " 0;Ben 1;Ann 2;", nicks(yesterday));
    }

    @Test
    public void refreshRibbonsShowOnlyWhileTheScreenIsOpen() {
        DeepLinkData link = new DeepLinkData();
        link.url = "/watch_user_today_world_rank";
        DeepLinkRouter.open(app, link);
        ActivityController<ActivitySportRank> opened = Robolectric.buildActivity(ActivitySportRank.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idleUntil(() -> list(opened.get()).getAdapter().getItemCount() == 5);
        View refresh = list(opened.get()).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.item_sport_rank_mine_refresh_icon);
        refresh.performClick();
        // idleFor advances the main looper's clock by two seconds, which runs the delayed popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PopupWindow ribbons = shadowOf(app).getLatestPopupWindow();
        assertNotNull(ribbons);

        refresh.performClick();
        // The screen is torn down right after the second tap, before its delayed popup would run;
        // the same popup object must still be the latest afterwards.
        opened.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(ribbons, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void cheatNoticeFollowsTheRulesAndLeadsToTheFaq() {
        // Set on my backend row before the screen is built, so the notice it shows carries this
        // date.
        me.put("cheat_status", 2);
        me.put("last_cheat_date", "2026-12-01");
        ActivitySportRank screen = Robolectric.buildActivity(ActivitySportRank.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RankRuleDialog);
        // The cheat notice only appears after the rule dialog is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sport_rank_rule_confirm).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        // The expected text joins string_1422, the stored date and 7 with spaces.
        assertEquals("string_1422 2026-12-01 7", text(notice.findViewById(R.id.confirm_info_tv)));
        notice.findViewById(R.id.confirm_btn).performClick();
        // The notice's button opens ActivityFaq.
        assertEquals(ActivityFaq.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
