/*
 * Tests for the privacy and push-message settings lists. Each switch is flipped by clicking a row
 * through clickRow. The tests then check the server row (me), the cached account from
 * AccountHelper and the switch flags in the adapter. A fresh login must reload these values from
 * the stored profile. A refused server call leaves the switch and the account unchanged.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.SelectableItem;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Privacy settings (saved on the server and in the account) and the push switch. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySecretTest {
    /**
     * The user's Store row, which the tests edit directly to stand in for what the server holds.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() {
        Store.clear();
        me = DeviceUser.logIn();
    }

    /**
     * RecyclerView binds no view holders until it is measured and laid out. The fixed 1080x1920
     * layout makes findViewHolderForAdapterPosition return a row for the first positions. The list
     * is returned so callers can read its adapter afterwards.
     */
    private static RecyclerView clickRow(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.setting_secret);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return list;
    }

    @Test
    public void privacyChangeIsSavedOrConfirmedOnLeaving() {
        ActivitySecret screen = Robolectric.buildActivity(ActivitySecret.class).setup().get();
        // Flipping row 1 and pressing back with an unsaved change shows ConfirmInfoDialog instead
        // of finishing.
        clickRow(screen, 1);
        screen.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmInfoDialog);
        assertFalse(screen.isFinishing());

        // The complete button saves, and the screen finishes. privacy_nearby becomes 1 on the
        // server and in the account, while privacy_homepage stays 0.
        screen.findViewById(com.talsaro.sport.R.id.navi_action_complete).performClick();
        idleUntil(screen::isFinishing);
        assertEquals(1, me.get("privacy_nearby"));
        assertEquals(0, me.get("privacy_homepage"));
        assertEquals(1, AccountHelper.getAccount().getUserInfo().privacy_nearby);
    }

    /**
     * Reads each row's on or off state from the visible flag of the adapter's SelectableItem data.
     * The order is the adapter's row order.
     */
    private static List<Boolean> switches(Activity screen) {
        List<Boolean> on = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.setting_secret);
        for (Object row : ((BaseQuickAdapter<?, ?>) list.getAdapter()).g()) on.add(((SelectableItem) row).visible);
        return on;
    }

    @Test
    public void theNextLoginBringsTheStoredProfileBack() {
        // The server row is changed and logIn runs again, so the account and every screen below
        // must take these values from the stored profile.
        me.put("privacy_homepage", 1);
        me.put("privacy_sports_list", 1);
        me.put("fcm_switch", 0);
        me.put("height", 175);
        me.put("first_name", "Ada");
        DeviceUser.logIn();
        assertEquals(List.of(true, false, true), switches(Robolectric.buildActivity(ActivitySecret.class).setup().get()));
        assertEquals(List.of(false), switches(Robolectric.buildActivity(ActivitySettingMsg.class).setup().get()));
        ActivityUserModify modify = Robolectric.buildActivity(ActivityUserModify.class).setup().get();
        RecyclerView rows = modify.findViewById(R.id.user_modify_recycle);
        // Row 1 shows first_name, and row 4 shows height with a cm suffix (175 becomes 175cm).
        assertEquals("Ada", ActivityGroupDetailTest.text(WalletTest.row(rows, 1).findViewById(R.id.item_modity_content)));
        assertEquals("175cm", ActivityGroupDetailTest.text(WalletTest.row(rows, 4).findViewById(R.id.item_modity_content)));
    }

    @Test
    public void pushSwitchIsSentAndRevertedWhenRefused() {
        ActivitySettingMsg screen = Robolectric.buildActivity(ActivitySettingMsg.class).setup().get();
        // The first click turns push off. Both the server row and the cached account must reach 0.
        RecyclerView list = clickRow(screen, 0);
        idleUntil(() -> Integer.valueOf(0).equals(me.get("fcm_switch")));
        idleUntil(() -> AccountHelper.getAccount().getUserInfo().fcm_switch == 0);

        // With the user row gone the next call is refused with "please log in". The switch stays
        // off and the account keeps 0.
        Store.table("users").remove(me.get("id"));
        clickRow(screen, 0);
        idleUntil(() -> "please log in".equals(ShadowToast.getTextOfLatestToast()));
        SelectableItem row = (SelectableItem) ((BaseQuickAdapter<?, ?>) list.getAdapter()).g().get(0);
        assertFalse(row.visible);
        assertEquals(0, AccountHelper.getAccount().getUserInfo().fcm_switch);
    }
}
