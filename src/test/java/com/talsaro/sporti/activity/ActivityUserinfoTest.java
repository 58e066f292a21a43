package com.talsaro.sporti.activity;

import static com.talsaro.sporti.activity.ActivityGroupDetailTest.idleUntil;
import static com.talsaro.sporti.activity.ActivityGroupDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.AppCalls;
import backend.Store;

/** Another user's profile: the counts the server computes, following them, their fans list. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserinfoTest {

    @Test
    public void followAnotherUserFromTheProfile() {
        Store.clear();
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        long me = AccountHelper.getUid();
        Map<String, Object> bea = ActivityGroupDetailTest.user("Bea");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUserinfo.class);
        intent.putExtra("target_id", (Long) bea.get("id"));
        ActivityUserinfo screen = Robolectric.buildActivity(ActivityUserinfo.class, intent).setup().get();
        TextView nick = screen.findViewById(R.id.user_info_nick);
        TextView fans = screen.findViewById(R.id.me_fans_count);
        idleUntil(() -> "Bea".equals(text(nick)));
        assertEquals("0", text(fans));
        View follow = screen.findViewById(R.id.user_info_head_interst);
        assertEquals(View.VISIBLE, follow.getVisibility());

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
        assertEquals(2, fansList.getIntExtra("type", -1));
    }
}
