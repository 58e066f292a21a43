/*
 * Follows the feedback deep link to the withdrawal-problem page and checks that the category
 * picked from its popup is the one stored with the report. Two categories are inserted into
 * faq_sorts, and the id of the second is kept for the final check. Submit stays disabled until a
 * category is chosen. After submit the page finishes, the stored feedbacks row is found by its
 * description, and the success page is started with extra_withdraw set to 1.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sporti.R;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** J19: reporting a withdrawal problem sends the category the user chose. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawExceptionTest {

    @Test
    public void problemIsSentWithTheChosenCategory() {
        DeviceUser.logIn();
        Store.insert("faq_sorts", Store.row("sort_name", "Not received"));
        // Store.insert returns the inserted row, which carries the generated id.
        long wrongAmount = (Long) Store.insert("faq_sorts", Store.row("sort_name", "Wrong amount")).get("id");
        Application app = RuntimeEnvironment.getApplication();
        // Opening through DeepLinkRouter also exercises the /feedback route; the intent it started
        // is then built into the page.
        DeepLinkRouter.open(app, new DeepLinkData("/feedback", null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityWithdrawException page = Robolectric.buildActivity(ActivityWithdrawException.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.withdraw_exception_edit)).setText("Paid 20000, got 10000");
        ((EditText) page.findViewById(R.id.contact)).setText("5550100");
        TextView submit = page.findViewById(R.id.withdraw_exception_submit);
        assertFalse(submit.isEnabled()); // no category yet

        // A one-element array lets the lambda hand the popup out of the wait.
        PopupWindow[] types = new PopupWindow[1];
        // The problem field is clicked again on each poll, because a popup opened before the
        // categories arrive would show too few; the wait ends once the list holds more than one
        // item.
        idleUntil(() -> {
            page.findViewById(R.id.tv_problem).performClick();
            types[0] = shadowOf(app).getLatestPopupWindow();
            RecyclerView list = types[0].getContentView().findViewById(R.id.rv_feedback_type);
            return list.getAdapter().getItemCount() > 1;
        });
        RecyclerView list = types[0].getContentView().findViewById(R.id.rv_feedback_type);
        // The last position is Wrong amount, inserted second, as long as the list keeps insertion
        // order.
        row(list, list.getAdapter().getItemCount() - 1).performClick(); // the last added
        assertEquals("Wrong amount", ((TextView) page.findViewById(R.id.tv_problem)).getText().toString());
        submit.performClick();
        idleUntil(page::isFinishing);
        Map<String, Object> sent = Store.find("feedbacks", "desc", "Paid 20000, got 10000");
        // Compared through Number because the stored sort_id may not be boxed as the Long that
        // insert returned.
        assertEquals(wrongAmount, ((Number) sent.get("sort_id")).longValue());
        Intent done = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityWithdrawSuccess.class.getName(), done.getComponent().getClassName());
        assertEquals(1, done.getIntExtra("extra_withdraw", 0));
    }
}
