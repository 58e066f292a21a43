/*
 * Redeems exchange codes on ChangeMoneyActivity against a seeded exchange_codes row, reaching the
 * page through ActivityBase.open from a bare activity. The test goes through an empty submit, an
 * unknown code, the valid code and then the same code again. The valid code credits the wallet and
 * opens ChangeResultActivity; the repeat is refused and leaves the balance unchanged. The server's
 * toast texts are matched literally.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sporti.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.routes.WalletRoutes;

/** J20: an exchange code pays its reward into the wallet once; unknown and used codes are refused. */
@RunWith(RobolectricTestRunner.class)
public class ChangeMoneyTest {

    @Test
    public void exchangeCodePaysOnce() {
        Map<String, Object> user = DeviceUser.logIn();
        // Starting from a zero balance makes the reward the whole expected balance.
        user.put("balance", 0L);
        Store.insert("exchange_codes", Store.row("code", "RUN2026", "reward", 3000L));
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityBase.open(me, ChangeMoneyActivity.class); // as the user tab's item does
        ChangeMoneyActivity page = next(me, ChangeMoneyActivity.class);
        EditText code = page.findViewById(R.id.withdraw_exception_edit);
        View redeem = page.findViewById(R.id.withdraw_exception_submit);

        // An empty code is rejected on the device, so its toast is read at once without waiting.
        redeem.performClick();
        assertEquals("string_180", ShadowToast.getTextOfLatestToast());
        code.setText("RUN2025");
        redeem.performClick();
        idleUntil(() -> "invalid exchange code".equals(ShadowToast.getTextOfLatestToast()));

        code.setText("RUN2026");
        redeem.performClick();
        // The balance is read from the stored user through WalletRoutes. The result page is
        // started only after the reply, so it is awaited separately.
        idleUntil(() -> WalletRoutes.balanceOf(user) == 3000L);
        idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        ChangeResultActivity result = next(page, ChangeResultActivity.class);
        String shown = ((TextView) result.findViewById(R.id.result_msg)).getText().toString();
        // Only the prefix is compared, so any text after the amount is allowed. The shown text is
        // passed as the failure message.
        assertTrue(shown, shown.startsWith("string_182 3000"));

        // The same code again must be refused by the server, and the balance must stay at the
        // single reward of 3000.
        redeem.performClick();
        idleUntil(() -> "this code has already been used".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3000L, WalletRoutes.balanceOf(user));
    }
}
