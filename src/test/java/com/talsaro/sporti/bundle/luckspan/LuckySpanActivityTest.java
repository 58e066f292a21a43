/*
 * Tests the lucky spin wheel against the in-process backend store, where spin rows for the user
 * decide how many spins are left. The first test seeds three spins, opens the wheel through the
 * task centre's third task, spins once and checks the new spin row, the points total, the reward
 * dialog and the heart icons. It then adds a row behind the screen's back and expects the server
 * to refuse. The second test seeds five spins, so none are left, and checks that a destroyed wheel
 * screen stops updating its countdown while a newly opened one keeps ticking.
 */
package com.talsaro.sporti.bundle.luckspan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityHomeTask;
import com.talsaro.sporti.dialog.SignRewardDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AppCalls;
import backend.Store;
import backend.routes.IntegralRoutes;

/** J23: the lucky spin wheel, opened from the task centre; the server counts the spins left. */
@RunWith(RobolectricTestRunner.class)
public class LuckySpanActivityTest {

    /**
     * Steps the main looper 10 ms at a time until the condition holds, failing after 10 s of
     * wall-clock time; the looper's clock moves only through these steps.
     */
    private static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Reads back the resource id the heart ImageView's drawable was created from, so tests compare
     * icons by resource rather than by pixels.
     */
    private static int heart(LuckySpanActivity wheel, int id) {
        return shadowOf(((ImageView) wheel.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void spinAddsThePrizeAndIsRefusedWithNoSpinsLeft() {
        // Every test logs in by device first; the user row, uid and the spin rows all hang off
        // this account.
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        Map<String, Object> user = Store.get("users", AccountHelper.getUid());
        // Points start at zero, so after one spin the total equals that spin's prize.
        user.put("integral", 0L);
        // Clears every user's spins and task progress, so counts below depend only on the rows
        // this test inserts.
        Store.table("lucky_spins").clear();
        Store.table("task_progress").clear();
        // Template spin row stamped now, in seconds since the epoch.
        Map<String, Object> spent = Store.row("user_id", user.get("id"), "ts", System.currentTimeMillis() / 1000);
        // Each insert gets its own copy of the template, so the inserted rows are separate maps.
        for (int i = 0; i < 3; i++) Store.insert("lucky_spins", new java.util.HashMap<>(spent)); // 2 of 5 left

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHomeTask.class).putExtra("tag", 0);
        ActivityHomeTask centre = Robolectric.buildActivity(ActivityHomeTask.class, intent).setup().get();
        RecyclerView tasks = centre.findViewById(R.id.home_task_viewpager).findViewById(R.id.task_recycler);
        // The task list loads asynchronously; the test needs all four rows before it can click the
        // one at position 2.
        idleUntil(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 4);
        // findViewHolderForAdapterPosition only finds holders of laid-out children, so the list is
        // measured and laid out at 1080 px wide first.
        tasks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        tasks.layout(0, 0, 1080, tasks.getMeasuredHeight());
        tasks.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_complete).performClick(); // "Spin the lucky wheel"
        Intent open = shadowOf(centre).getNextStartedActivity();
        while (open.getComponent() == null) open = shadowOf(centre).getNextStartedActivity(); // the router's bare intent
        assertEquals(LuckySpanActivity.class.getName(), open.getComponent().getClassName());

        LuckySpanActivity wheel = Robolectric.buildActivity(LuckySpanActivity.class, open).setup().get();
        // The third heart's drawable is set once the spin count has arrived, so its presence
        // signals the screen is ready.
        idleUntil(() -> ((ImageView) wheel.findViewById(R.id.lucky_span_lover3)).getDrawable() != null);
        // Two spins left: the second heart is filled and the third is outlined.
        assertEquals(R.mipmap.icon_love_solid, heart(wheel, R.id.lucky_span_lover2));
        assertEquals(R.mipmap.icon_love_stroken, heart(wheel, R.id.lucky_span_lover3));

        View start = wheel.findViewById(R.id.lucky_span_start);
        start.performClick();
        // The second tap comes before the spin ends and only gets the "waiting....." toast, adding
        // no spin row.
        start.performClick(); // a second tap while the wheel turns
        assertEquals("waiting.....", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> wheel.findViewById(R.id.lucky_span).getAnimation() != null);
        // Fifteen seconds of looper time let the turn finish and its result arrive before the
        // store is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        List<Map<String, Object>> spins = Store.select("lucky_spins", "user_id", user.get("id"));
        // Three seeded rows plus this spin gives 4; the test takes index 3 as the new row.
        assertEquals(4, spins.size());
        long won = ((Number) spins.get(3).get("integral")).longValue();
        assertEquals(won, IntegralRoutes.pointsOf(user));
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof SignRewardDialog);
        // The dialog text is string_185 followed by string_1530 formatted with the won amount.
        assertEquals(wheel.getString(R.string.string_185) + wheel.getString(R.string.string_1530, String.valueOf(won)),
                ((TextView) result.findViewById(R.id.sign_confirm_info_tv)).getText().toString());
        // One spin left now, so the second heart turns to an outline.
        assertEquals(R.mipmap.icon_love_stroken, heart(wheel, R.id.lucky_span_lover2));

        // the last spin was used on another device: the server refuses
        Store.insert("lucky_spins", new java.util.HashMap<>(spent));
        // The screen still counts one spin, but the store now holds five rows, so the tap reaches
        // the server and is refused.
        start.performClick();
        idleUntil(() -> "no spins left".equals(ShadowToast.getTextOfLatestToast()));
        // A refused spin adds neither points nor a row: the total stays at the earlier prize and
        // the count at 5.
        assertEquals(won, IntegralRoutes.pointsOf(user));
        assertEquals(5, Store.select("lucky_spins", "user_id", user.get("id")).size());
    }

    @Test
    public void countdownStopsWhenTheWheelIsLeft() {
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        Map<String, Object> user = Store.get("users", AccountHelper.getUid());
        Store.table("lucky_spins").clear();
        Map<String, Object> spent = Store.row("user_id", user.get("id"), "ts", System.currentTimeMillis() / 1000);
        // Five rows used up, so the screen shows the countdown instead of spins.
        for (int i = 0; i < 5; i++) Store.insert("lucky_spins", new java.util.HashMap<>(spent)); // none left

        ActivityController<LuckySpanActivity> left = Robolectric.buildActivity(LuckySpanActivity.class).setup();
        TextView leftTime = left.get().findViewById(R.id.lucky_span_remain_time);
        String shown = leftTime.getText().toString();
        // Waits until the text differs from its first value, proving the countdown ticks.
        idleUntil(() -> !shown.contentEquals(leftTime.getText())); // counting down
        left.pause().stop().destroy();
        // Value the destroyed screen showed last; it must not change afterwards.
        String lastShown = leftTime.getText().toString();

        // opened again: its countdown ticks, the one of the screen left does not
        TextView againTime = Robolectric.buildActivity(LuckySpanActivity.class).setup().get().findViewById(R.id.lucky_span_remain_time);
        String first = againTime.getText().toString();
        // Waiting for the new screen's tick runs the looper on, which would also fire any timer
        // the destroyed screen left behind.
        idleUntil(() -> !first.contentEquals(againTime.getText()));
        assertEquals(lastShown, leftTime.getText().toString());
    }
}
