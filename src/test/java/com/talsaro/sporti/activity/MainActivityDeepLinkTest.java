/*
 * Checks MainActivity's handling of deep links. A VIEW intent at launch opens the matching screen,
 * and a new intent carrying native_extra switches to the mall's web page. A /main link from
 * another app ends with a result that holds a session token. setUp logs in by device first, and
 * started searches the activity's started intents for one of a given class.
 */
package com.talsaro.sporti.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.bundle.jump.JumpSession;
import com.talsaro.sporti.web.SingleTaskWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import backend.AppCalls;
import backend.Store;

/** MainActivity as the entry of deep links: a VIEW link at start, a native_extra on a running one, another app's /main link. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDeepLinkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test starts with a device login; the token test then logs in again by phone on top
        // of it.
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
    }

    private Intent started(MainActivity main, Class<?> cls) {
        // Idles first so that intents posted during start or newIntent are queued. It then pops
        // intents until one targets cls. Those passed over are dropped, and null means none
        // matched.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void viewLinkOpensItsPageAndNativeExtraSwitchesToTheMallTab() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yodo://com.talsaro.sporti/help?from_type=2&from=push"));
        link.setClass(app, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity main = controller.get();
        Intent faq = started(main, ActivityFaq.class);
        assertNotNull("the /help link opens the FAQ", faq);
        // The extra the FAQ receives is the parsed link, whose url is the path /help without the
        // query.
        assertEquals("/help", ((DeepLinkData) faq.getSerializableExtra("native_extra")).url);

        // what DeepLinkRouter sends for /main/mall while the app runs
        Intent mall = new Intent(app, MainActivity.class);
        mall.putExtra("native_extra", DeepLinkData.parse("yodo://com.talsaro.sporti/main/mall"));
        // newIntent delivers to the running instance, the way a link arrives while the app is
        // open.
        controller.newIntent(mall);
        Intent page = started(main, SingleTaskWebActivity.class);
        assertNotNull("the mall tab opens its web page", page);
        assertEquals("http://shop.runapp.example/", page.getStringExtra("open_url"));
    }

    @Test
    public void viewLinkWithAWordAsItsSourceStillOpensItsPage() {
        // from_type holds a word here instead of a number, and the link must still open its page.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yodo://com.talsaro.sporti/help?from_type=push"))
                .setClass(app, MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertNotNull("the /help link opens the FAQ", started(main, ActivityFaq.class));
    }

    @Test
    public void mainLinkFromAnotherAppReturnsASessionToken() {
        Map<String, Object> user = DeviceUser.logInByPhone("5550192");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yodo://com.talsaro.sporti/main")).setClass(app, MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // JumpSession.token is a static field; the wait ends once it equals a token the backend
        // issued for this user.
        AppCalls.idleUntil("the user's token", () -> Store.select("task_tokens", "user_id", user.get("id")).stream()
                .anyMatch(t -> t.get("token").equals(JumpSession.token)));
        String issued = JumpSession.token;
        main.onBackPressed();
        main.onBackPressed(); // the second press within 3 s leaves, with the result for the calling app
        // The result intent carries the same token and a positive ts.
        Intent result = shadowOf(main).getResultIntent();
        assertEquals(issued, result.getStringExtra("token"));
        assertTrue(result.getLongExtra("ts", 0) > 0);
    }
}
