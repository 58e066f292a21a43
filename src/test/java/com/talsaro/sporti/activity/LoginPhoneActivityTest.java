/*
 * Drives the phone login screen against the backend. The happy path sends a code, reads it back
 * through AccountRoutes, logs in, and checks the new user row, the uid and login way 0. The
 * refusal path checks that an empty number, a short code and a wrong code each leave nobody logged
 * in. Store.clear before each test keeps the users and sms_codes tables empty, so lookups by phone
 * only see this test's rows.
 */
package com.talsaro.sporti.activity;

import static com.talsaro.sporti.activity.WelcomeActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sporti.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import backend.routes.AccountRoutes;

/** J2: log in with a phone number and the code the SMS carries. */
@RunWith(RobolectricTestRunner.class)
public class LoginPhoneActivityTest {

    @Before
    public void setUp() {
        Store.clear();
    }

    private LoginPhoneActivity open() {
        // as LoginSelectActivity opens it
        return Robolectric.buildActivity(LoginPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginPhoneActivity.class)).setup().get();
    }

    private static String text(LoginPhoneActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void phoneAndSmsCodeLogIn() throws Exception {
        LoginPhoneActivity a = open();
        // The country code is read from the screen so the backend keys match; the user's phone is
        // stored as that code followed by the number.
        String cc = text(a, R.id.country_action);
        ((EditText) a.findViewById(R.id.phone_editor)).setText("5550177");
        a.findViewById(R.id.code_send_action).performClick();
        // until polls until the backend has stored a code for this number, which shows the send
        // request reached it.
        until(() -> AccountRoutes.smsCode(cc, "5550177") != null);

        ((EditText) a.findViewById(R.id.code_editor)).setText(AccountRoutes.smsCode(cc, "5550177"));
        a.findViewById(R.id.login_action).performClick();
        until(a::isFinishing);

        Map<String, Object> user = Store.find("users", "phone", cc + "5550177");
        assertEquals(user.get("id"), AccountHelper.getUid());
        assertEquals(0, AppConfig.getInstance().getPersonLoginWay());
        // a new user picks a country first
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CountryOrRegionSelectActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyNumberShortOrWrongCodeAreRefused() throws Exception {
        LoginPhoneActivity a = open();
        String cc = text(a, R.id.country_action);
        // no number: no code is sent
        a.findViewById(R.id.code_send_action).performClick();
        // Idling runs the posted work, and the error text is expected with a leading asterisk.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("*" + a.getString(R.string.string_328), text(a, R.id.phone_error));
        assertTrue(Store.table("sms_codes").isEmpty());

        // sending is throttled to once a second (wall clock)
        Thread.sleep(1001);
        ((EditText) a.findViewById(R.id.phone_editor)).setText("5550178");
        a.findViewById(R.id.code_send_action).performClick();
        until(() -> AccountRoutes.smsCode(cc, "5550178") != null);
        // a code shorter than six: refused before the server is asked
        ((EditText) a.findViewById(R.id.code_editor)).setText("1234");
        a.findViewById(R.id.login_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("*" + a.getString(R.string.string_329), text(a, R.id.code_error));
        // No user row exists for the number, so the short code never led to a login.
        assertNull(Store.find("users", "phone", cc + "5550178"));

        // a wrong code: the server refuses and the app shows its message
        String code = AccountRoutes.smsCode(cc, "5550178");
        ((EditText) a.findViewById(R.id.code_editor)).setText(
                String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        // The code typed above is the real code plus one, wrapped at a million and padded to six
        // digits. For example, 999999 becomes 000000 and 123456 becomes 123457. It always differs
        // from the real code but still passes the length check.
        a.findViewById(R.id.login_action).performClick();
        until(() -> text(a, R.id.code_error).contains("wrong verification code"));
        // The login button is enabled again and the screen stays open, so the user can retry.
        assertTrue(a.findViewById(R.id.login_action).isEnabled());
        assertFalse(a.isFinishing());
        assertFalse(AccountHelper.getAccount().hasLogin());
    }
}
