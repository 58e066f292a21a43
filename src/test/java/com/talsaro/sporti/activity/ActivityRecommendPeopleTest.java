/*
 * Tests that the recommended-people screen lists another user and opens that user's profile with
 * their id. Its card opens an exchange item detail.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.ExchangeInfo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

/** J22: the recommended-people task lists people to follow and its card leads to an exchange item. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRecommendPeopleTest {

    @Test
    public void rowOpensThePersonAndTheCardOpensTheExchangeItem() {
        Map<String, Object> me = DeviceUser.logIn();
        // A second user is needed because the logged-in user is not expected among the
        // recommendations.
        Store.insert("users", Store.row("nick", "Mia", "avatar", "", "sex", 2, "birthday", "1995-03-02", "cy", "DE"));
        ActivityRecommendPeople people = Robolectric.buildActivity(ActivityRecommendPeople.class).setup().get();
        RecyclerView list = ((RefreshLoadMoreRecyclerView) people.findViewById(R.id.recommend_people_list)).getRecyclerView();
        // Rows arrive asynchronously, so the test waits for at least one before reading position
        // 0.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);

        // The name is captured before clicking so it can be compared with the Store nick for the
        // id that the intent carries.
        TextView name = row(list, 0).findViewById(R.id.recommend_people_name);
        row(list, 0).performClick();
        Intent person = shadowOf(people).getNextStartedActivity();
        assertEquals(ActivityUserinfo.class.getName(), person.getComponent().getClassName());
        // target_id must not be my own id, and its Store nick must match the name shown in the
        // row.
        long shown = person.getLongExtra("target_id", 0);
        assertNotEquals(((Number) me.get("id")).longValue(), shown);
        assertEquals(Store.get("users", shown).get("nick"), name.getText().toString());

        // The card opens ActivityScoreExchangeDetail with a serialized ExchangeItem under
        // "exchange".
        people.findViewById(R.id.recommend_people_layout).performClick();
        Intent card = shadowOf(people).getNextStartedActivity();
        assertEquals(ActivityScoreExchangeDetail.class.getName(), card.getComponent().getClassName());
        assertTrue(card.getSerializableExtra("exchange") instanceof ExchangeInfo.ExchangeItem);
    }
}
