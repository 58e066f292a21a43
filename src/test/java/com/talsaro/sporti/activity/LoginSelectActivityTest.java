/*
 * Exercises each sign-in button on the login choice screen, with the SDK results faked. Google
 * uses a test account and a simulated activity result, Facebook a test access token, and Instagram
 * its WebView redirect. Each test checks the backend's new user row, the stored login way (5, 4,
 * 6) and that the country picker opens next. Other tests cover the unchecked terms box, a
 * cancelled sign-in, and the skip button through to logging out. setUp empties the store and
 * tearDown removes the faked accounts, so one test's sign-in cannot carry into the next.
 */
package com.talsaro.sporti.activity;

import static com.talsaro.sporti.activity.WelcomeActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.facebook.login.l;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sporti.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Store;

/** J3 (Google, Facebook, Instagram sign-in) and J4 (no account, then log out) from the login choice. */
@RunWith(RobolectricTestRunner.class)
public class LoginSelectActivityTest {

    @Before
    public void setUp() {
        Store.clear();
    }

    @After
    public void tearDown() {
        GoogleSignInAccount.setTestAccount(null);
        l.setTestAccessToken(null);
    }

    /**
     * Sets the terms checkbox directly, since the sign-in buttons refuse to act while it is
     * unchecked.
     */
    private static LoginSelectActivity open(boolean acceptTerms) {
        LoginSelectActivity a = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.pri_check)).setChecked(acceptTerms);
        return a;
    }

    /**
     * Pops the next intent from the application's queue, so each call consumes one started screen,
     * and checks which class it targets.
     */
    private static void assertNext(Class<? extends Activity> screen) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /**
     * way is the value getPersonLoginWay must return for that sign-in.
     */
    private static void assertLoggedInAs(Map<String, Object> user, int way) {
        assertNotNull(user);
        assertEquals(user.get("id"), AccountHelper.getUid());
        assertEquals(way, AppConfig.getInstance().getPersonLoginWay());
    }

    @Test
    public void googleAndFacebookAccountsAreVerifiedByTheServer() throws Exception {
        GoogleSignInAccount.setTestAccount(new GoogleSignInAccount("google-id-token-1", "ann@example.com"));
        LoginSelectActivity a = open(true);
        a.findViewById(R.id.login_google).performClick();
        // The Google button starts an activity for a result. Replying RESULT_OK with an empty
        // intent leaves the test account set above to supply the sign-in data.
        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        until(a::isFinishing);
        // the account's id goes as uid, its id token as token
        assertLoggedInAs(Store.find("users", "google_uid", "ann@example.com"), 5);
        assertNext(CountryOrRegionSelectActivity.class);

        // The lookup below expects fb-42 from this token as the user's facebook_uid.
        l.setTestAccessToken(new com.facebook.a_2("fb-token-1", "fb-42"));
        LoginSelectActivity b = open(true);
        b.findViewById(R.id.login_facebook).performClick();
        // No activity result is fed here; the screen finishes by itself once the test token
        // exists.
        until(b::isFinishing);
        assertLoggedInAs(Store.find("users", "facebook_uid", "fb-42"), 4);
        assertNext(CountryOrRegionSelectActivity.class);
    }

    @Test
    public void instagramRedirectIsCaughtByTheWebView() throws Exception {
        LoginSelectActivity a = open(true);
        a.findViewById(R.id.login_instagram).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.ll_parent)).getChildAt(0);
        // Instagram sends the browser back to the redirect_uri the app asked for, with the code
        String redirect = Uri.parse(shadowOf(view).getLastLoadedUrl()).getQueryParameter("redirect_uri");
        // Calling onPageStarted on the page's own client simulates the browser reaching the
        // redirect with a code. The client is expected to take ins-code-7 and finish the page.
        shadowOf(view).getWebViewClient().onPageStarted(view, redirect + "?code=ins-code-7", null);
        until(web::isFinishing);
        assertLoggedInAs(Store.find("users", "ins_code", "ins-code-7"), 6);
        assertNext(CountryOrRegionSelectActivity.class);
    }

    @Test
    public void termsMustBeAcceptedAndCancelledSignInStaysHere() {
        LoginSelectActivity a = open(false);
        a.findViewById(R.id.login_google).performClick();
        assertEquals(a.getString(R.string.string_1617), ShadowToast.getTextOfLatestToast());
        // While the terms are unchecked, only a toast appears and no sign-in activity is started.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // no Google account handed over: the sign-in ends cancelled, nobody logs in
        ((CheckBox) a.findViewById(R.id.pri_check)).setChecked(true);
        a.findViewById(R.id.login_google).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        // RESULT_CANCELED is delivered with no test account set.
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertTrue(Store.table("users").isEmpty());
    }

    @Test
    public void laterLogsInByDeviceThenLogOutReturnsToLogin() throws Exception {
        LoginSelectActivity a = open(true);
        a.findViewById(R.id.login_later).performClick();
        until(a::isFinishing);
        Map<String, Object> user = Store.get("users", AccountHelper.getUid());
        assertNotNull(user.get("device_id"));
        // Skipping counts one use without login in the app's preferences.
        assertEquals(1, AppContext.getInstance().getAppPreferences().getInt("times_use_no_login", 0));
        assertNext(CountryOrRegionSelectActivity.class);

        // log out from the settings (Me tab, item 5), confirmed in the dialog
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySetting.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the footer row below the settings list
        ReflectionHelpers.<android.view.View>getField(setting, "footerActionView").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setting.isFinishing());
        // Logging out leaves a uid of zero or less, and the login screen is the next started
        // activity.
        assertTrue(AccountHelper.getUid() <= 0);
        assertFalse(AccountHelper.getAccount().hasLogin());
        assertNext(LoginSelectActivity.class);
    }
}
