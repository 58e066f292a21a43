package com.talsaro.sporti.activity;

import static com.talsaro.sporti.activity.ActivityGroupDetailTest.idleUntil;
import static com.talsaro.sporti.activity.ActivityGroupDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.HomeData;
import com.talsaro.sporti.dialog.FullUserTipsDialog;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppCalls;
import backend.Store;

/** The match tab's nearby page: people near me, or the "complete your profile" prompt first. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTabMatchTest {
    private Map<String, Object> me;

    @Before
    public void setUp() {
        Store.clear();
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        me = Store.get("users", AccountHelper.getUid());
        Map<String, Object> nia = ActivityGroupDetailTest.user("Nia");
        nia.put("latitude", 0.01);
        nia.put("longitude", 0.0);
        Map<String, Object> far = ActivityGroupDetailTest.user("Faraway");
        far.put("latitude", 10.0);
        far.put("longitude", 10.0);
    }

    private static boolean shows(View view, String nick) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof BaseQuickAdapter) {
            for (Object item : ((BaseQuickAdapter<?, ?>) ((RecyclerView) view).getAdapter()).g()) {
                if (item instanceof HomeData.UserItem && nick.equals(((HomeData.UserItem) item).nick)) return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), nick)) return true;
            }
        }
        return false;
    }

    @Test
    public void nearbyPeopleOnceTheProfileIsComplete() {
        me.put("birthday", "1990-05-01");
        ActivityTabMatch screen = Robolectric.buildActivity(ActivityTabMatch.class).setup().get();
        View root = screen.getWindow().getDecorView();
        idleUntil(() -> shows(root, "Nia"));
        assertTrue(!shows(root, "Faraway"));
    }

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
        tips.findViewById(R.id.dlg_full_user_tips_comfirm).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityUserModify.class.getName(), next.getComponent().getClassName());
    }
}
