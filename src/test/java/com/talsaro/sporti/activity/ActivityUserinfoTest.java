/*
 * Tests ActivityUserinfo against the backend Store in three scenarios. The first follows another
 * user from their profile. The second checks the own profile's seven-day step and run charts. The
 * third checks the own profile's counters, its new-item markers, its follow and fans lists, and
 * unfollowing through the more menu. listed is also used by ActivityUserModifyTest: it builds
 * ActivityFriendInterst from a started intent and returns the nicks it shows. Each test clears
 * Store and logs in first, then waits with idleUntil because counts and lists arrive
 * asynchronously.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.ActivityGroupDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.a.c;
import com.talsaro.sporti.adapter.UserInfoSportAdapter;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.bean.UserList;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AppCalls;
import backend.Store;

/** Profiles: the counts the server computes, following and unfollowing, the follow and fans lists. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserinfoTest {

    @Test
    public void followAnotherUserFromTheProfile() {
        Store.clear();
        // AppCalls.await blocks until the login callback runs, so the uid read next belongs to
        // this fresh login.
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        long me = AccountHelper.getUid();
        Map<String, Object> bea = ActivityGroupDetailTest.user("Bea");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserinfo.class);
        intent.putExtra("target_id", (Long) bea.get("id"));
        ActivityUserinfo screen = Robolectric.buildActivity(ActivityUserinfo.class, intent).setup().get();
        TextView nick = screen.findViewById(R.id.user_info_nick);
        TextView fans = screen.findViewById(R.id.me_fans_count);
        // Waiting for the nick means the profile reply has arrived, so the fans count read right
        // after is the server's value, not the layout's default.
        idleUntil(() -> "Bea".equals(text(nick)));
        assertEquals("0", text(fans));
        View follow = screen.findViewById(R.id.user_info_head_interst);
        assertEquals(View.VISIBLE, follow.getVisibility());

        // Following must raise Bea's fan count from 0 to 1, show the follow toast and hide the
        // button. The stored follow row must have me as the follower.
        follow.performClick();
        idleUntil(() -> "1".equals(text(fans)));
        assertEquals("string_775", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, follow.getVisibility());
        Map<String, Object> row = Store.find("follows", "user_id", me);
        assertEquals(bea.get("id"), row.get("follow_id"));

        screen.findViewById(R.id.me_fans_rl).performClick();
        Intent fansList = shadowOf(screen).getNextStartedActivity();
        assertNotNull(fansList);
        assertEquals(ActivityFriendInterst.class.getName(), fansList.getComponent().getClassName());
        // The fans entry must open ActivityFriendInterst with type 2; the last test opens Cal's
        // fans list through the same entry.
        assertEquals(2, fansList.getIntExtra("type", -1));
    }

    @Test
    public void ownProfileChartsTheLastSevenDays() {
        Store.clear();
        Map<String, Object> me = DeviceUser.logIn();
        LocalDate today = LocalDate.now();
        // Today has 4000 steps, yesterday 2500, and earlier days have none. The run is at 07:00
        // today, converted to epoch seconds in the system zone so that it falls on today's bar.
        Store.insert("steps", Store.row("user_id", me.get("id"), "local_date", today.toString(), "step", 4000L));
        Store.insert("steps", Store.row("user_id", me.get("id"), "local_date", today.minusDays(1).toString(), "step", 2500L));
        Store.insert("runs", Store.row("user_id", me.get("id"), "distance", 3200.0,
                "time", today.atTime(7, 0).atZone(ZoneId.systemDefault()).toEpochSecond()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserinfo.class);
        ViewPager charts = Robolectric.buildActivity(ActivityUserinfo.class, intent.putExtra("target_id", (Long) me.get("id")))
                .setup().get().findViewById(R.id.user_info_chart_vp);
        // The chart adapter is set before its pages receive data, so the wait also requires the
        // first page's xDate list.
        idleUntil(() -> charts.getAdapter() != null
                && ((UserInfoSportAdapter) charts.getAdapter()).getItem(0).getArguments().getStringArrayList("xDate") != null);
        Bundle steps = ((UserInfoSportAdapter) charts.getAdapter()).getItem(0).getArguments();
        List<String> days = steps.getStringArrayList("xDate");
        // There are seven labels in MM/dd format ending with today, so index 6 is today and index
        // 5 is yesterday.
        assertEquals(7, days.size());
        assertEquals(today.format(DateTimeFormatter.ofPattern("MM/dd")), days.get(6));
        List<c> stepBars = (List<c>) steps.getSerializable("yValus");
        // The a() values of bars 4, 5 and 6 must be 0, 2500 and 4000. Two days ago has no step
        // row, so it shows 0.
        assertEquals(List.of(0f, 2500f, 4000f), List.of(stepBars.get(4).a(), stepBars.get(5).a(), stepBars.get(6).a()));
        // The second page charts runs. The stored distance of 3200.0 must appear as 3.2 on today's
        // bar, which is the distance divided by 1000.
        List<c> runBars = (List<c>) ((UserInfoSportAdapter) charts.getAdapter()).getItem(1).getArguments().getSerializable("yValus");
        assertEquals(3.2f, runBars.get(6).a(), 0.001);
    }

    /**
     * Inserts a follow row straight into the Store, without going through any screen.
     */
    private static void follow(Object from, Object to) {
        Store.insert("follows", Store.row("user_id", from, "follow_id", to));
    }

    /**
     * Fails unless the list fills and the empty-data placeholder is hidden, so it cannot check an
     * empty list; the last test checks that case separately. Each g() element is cast to
     * UserList.FollowUser to read its nick.
     */
    static List<String> listed(Intent intent) {
        ActivityFriendInterst screen = Robolectric.buildActivity(ActivityFriendInterst.class, intent).setup().get();
        RecyclerView list = ((RefreshLoadMoreRecyclerView) screen.findViewById(R.id.recycle_friend)).getRecyclerView();
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_none_data).getVisibility());
        List<String> nicks = new ArrayList<>();
        for (Object user : ((BaseQuickAdapter<?, ?>) list.getAdapter()).g()) nicks.add(((UserList.FollowUser) user).nick);
        return nicks;
    }

    @Test
    public void ownProfileListsAndUnfollowingAfterConfirming() {
        Store.clear();
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        long me = AccountHelper.getUid();
        Object bea = ActivityGroupDetailTest.user("Bea").get("id");
        Object cal = ActivityGroupDetailTest.user("Cal").get("id");
        follow(me, bea);
        follow(bea, me);
        follow(me, cal);
        Store.insert("sport_likes", Store.row("user_id", bea, "like_user_id", me, "date", "2024-05-01"));
        Store.insert("sport_likes", Store.row("user_id", cal, "like_user_id", me, "date", "2024-05-02"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserinfo.class);
        intent.putExtra("target_id", me);
        ActivityUserinfo own = Robolectric.buildActivity(ActivityUserinfo.class, intent).setup().get();
        idleUntil(() -> "2".equals(text(own.findViewById(R.id.me_interst_count))));
        assertEquals("1", text(own.findViewById(R.id.me_fans_count)));
        assertEquals("1", text(own.findViewById(R.id.me_friend_count)));
        assertEquals("2", text(own.findViewById(R.id.me_like_count)));
        // Both the fans and following markers must show while their lists hold entries that have
        // not been viewed yet.
        assertEquals(View.VISIBLE, own.findViewById(R.id.me_fans_red).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.me_interst_red).getVisibility());

        own.findViewById(R.id.me_interst_rl).performClick();
        assertEquals(List.of("Bea", "Cal"), listed(shadowOf(own).getNextStartedActivity()));
        own.findViewById(R.id.me_fans_rl).performClick();
        assertEquals(List.of("Bea"), listed(shadowOf(own).getNextStartedActivity()));
        // the lists seen, only the friends list (not opened) is still new
        ActivityUserinfo again = Robolectric.buildActivity(ActivityUserinfo.class, intent).setup().get();
        idleUntil(() -> "2".equals(text(again.findViewById(R.id.me_interst_count))));
        assertEquals(View.GONE, again.findViewById(R.id.me_fans_red).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.me_interst_red).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.me_friend_red).getVisibility());

        // Putting a new target_id into the same intent replaces the extra, so this opens Cal's
        // profile instead of mine.
        intent.putExtra("target_id", (Long) cal);
        ActivityUserinfo other = Robolectric.buildActivity(ActivityUserinfo.class, intent).setup().get();
        idleUntil(() -> "Cal".equals(text(other.findViewById(R.id.user_info_nick))));
        other.findViewById(R.id.user_info_more).performClick();
        // On another user's profile, the more button opens a popup whose first entry is the
        // unfollow item. Unfollowing also requires clicking confirm in the dialog that follows.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("string_744", text((TextView) menu.getChildAt(0)));
        menu.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        idleUntil(() -> "string_776".equals(ShadowToast.getTextOfLatestToast()));
        // Only the follow of Bea must remain, and the follow button must show again on Cal's
        // profile.
        assertEquals(1, Store.select("follows", "user_id", me).size());
        assertEquals(View.VISIBLE, other.findViewById(R.id.user_info_head_interst).getVisibility());
        // Cal has no fans now: the placeholder stands in for the list
        other.findViewById(R.id.me_fans_rl).performClick();
        View none = Robolectric.buildActivity(ActivityFriendInterst.class, shadowOf(other).getNextStartedActivity())
                .setup().get().findViewById(R.id.layout_none_data);
        // The list loads asynchronously, so the test polls until the placeholder becomes visible.
        idleUntil(() -> none.getVisibility() == View.VISIBLE);
    }
}
