/*
 * Tests the web activities against the backend store. The first test launches the mall page and
 * checks that the URL it loads starts with the sporti.api.host system property, that the
 * "YDJSInterface" bridge hands out the account's xyy value, and that leaving with mall notices off
 * asks to turn them on. Confirming sets mall_notify_switch to 1 and closes the page. The second
 * test checks that the share button starts hidden and shows after the
 * "ydweb_action_show_share_btn" broadcast.
 */
package com.talsaro.sporti.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.AppCalls;
import backend.Store;

/** The mall tab's web page: loaded from the replacement through the host setting, with the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityDetailTest {

    @Before
    public void setUp() {
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        // With the switch at 0 the back press triggers the ask to turn on mall notices.
        Store.get("users", AccountHelper.getUid()).put("mall_notify_switch", 0L);
    }

    @Test
    public void mallPageLoadsFromReplacementAndLeavingAsksToTurnOnMallNotices() {
        // what MainActivity's mall tab (selectTab(3)) sends
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SingleTaskWebActivity.launch(from, "http://shop.runapp.example/");
        Intent sent = shadowOf(from).getNextStartedActivity();
        SingleTaskWebActivity page = Robolectric.buildActivity(SingleTaskWebActivity.class, sent).setup().get();
        // Running the looper lets the page load its URL before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = page.webTabGroup.getWebView();
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The page must not load the launch URL as given but one under the host property followed
        // by "/".
        assertTrue(loaded, loaded.startsWith(System.getProperty("sporti.api.host") + "/"));
        WebJsInterface bridge = (WebJsInterface) shadowOf(web).getJavascriptInterface("YDJSInterface");
        assertNotNull(bridge);
        assertEquals(AccountHelper.getAccount().xyy(), bridge.getAndroidXyy());

        // back on the mall's first page: /mall/main says notices are off, so the app asks
        page.onBackPressed();
        // The ask depends on an answer from the server, so the test waits for the dialog rather
        // than checking at once.
        AppCalls.idleUntil("the ask to turn on mall notices", () -> ShadowDialog.getLatestDialog() instanceof ConfirmInfoDialog);
        ConfirmInfoDialog ask = (ConfirmInfoDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(com.talsaro.sporti.R.id.confirm_btn).performClick();
        // Confirming turns the switch on first; only then does the page close.
        AppCalls.idleUntil("the page closing once the switch is on", page::isFinishing);
        assertTrue(page.isFinishing());
        Map<String, Object> user = Store.get("users", AccountHelper.getUid());
        assertEquals(1L, user.get("mall_notify_switch"));
    }

    @Test
    public void pageAskingToShowShareButtonShowsIt() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebActivityDetail_.class)
                .putExtra("open_url", "http://h5.runapp.example/vapps/stretch");
        WebActivityDetail_ page = Robolectric.buildActivity(WebActivityDetail_.class, open).setup().get();
        assertEquals(View.GONE, page.webTabGroup.shareButton.getVisibility());

        // setPackage keeps the broadcast inside the app.
        page.sendBroadcast(new Intent("ydweb_action_show_share_btn").setPackage(page.getPackageName()));
        AppCalls.idleUntil("the share button shown", () -> page.webTabGroup.shareButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.webTabGroup.shareButton.getVisibility());
    }
}
