/*
 * Routes sample links through DeepLinkRouter.open and PageJumper.openPage and reads which activity
 * the application was asked to start, with which extras. route parses and opens in one step and
 * returns the next started intent, or null when nothing started. setUp points AppContext at the
 * Robolectric application, so the context the routing code uses is the one whose starts are read.
 * The cases cover rank tabs, wallet bill filters, web links, a third_page whose inner link can't
 * be decoded, and the short list of paths PageJumper accepts.
 */
package com.talsaro.sporti.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talsaro.sporti.activity.ActivityBillDetail;
import com.talsaro.sporti.activity.ActivityHomeTask;
import com.talsaro.sporti.activity.ActivityTabMatch;
import com.talsaro.sporti.activity.MainActivity;
import com.talsaro.sporti.bundle.jump.PageJumper;
import com.talsaro.sporti.web.WebActivityDetail_;

import com.talsaro.sport.common.uibase.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Deep links as pushes, messages and task rows hand them on: parsed by DeepLinkData, routed by
 * DeepLinkRouter (or PageJumper for another app's /main and /sign) to the screen they name.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContext.setApplication(app);
    }

    /**
     * parse's result is passed as is; every link given here parses.
     */
    private Intent route(String link) {
        DeepLinkRouter.open(app, DeepLinkData.parse(link));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rankLinksOpenTheirMatchTab() {
        Intent group = route("yodo://com.talsaro.sporti/rank/group");
        assertEquals(ActivityTabMatch.class.getName(), group.getComponent().getClassName());
        // /rank/group selects tab 2; the -1 default shows when the extra is missing.
        assertEquals(2, group.getIntExtra("tab_position", -1));

        // The short form without a host routes too, to tab 1, and the whole parsed link is
        // forwarded in native_extra so the tab can read from_type.
        Intent nearby = route("yodo://rank/nearby?from_type=2");
        assertEquals(1, nearby.getIntExtra("tab_position", -1));
        DeepLinkData sent = (DeepLinkData) nearby.getSerializableExtra("native_extra");
        assertEquals("/rank/nearby", sent.url);
        assertEquals("2", sent.params.get("from_type"));
    }

    @Test
    public void walletDetailLinksOpenTheMatchingBillList() {
        Intent withdraw = route("yodo://com.talsaro.sporti/wallet_detail/withdraw");
        assertEquals(ActivityBillDetail.class.getName(), withdraw.getComponent().getClassName());
        assertEquals("check_moeny", withdraw.getStringExtra("from"));
        // The reward path maps to the income filter.
        assertEquals("income", route("yodo://com.talsaro.sporti/wallet_detail/reward").getStringExtra("from"));
    }

    @Test
    public void webLinkOpensTheDecodedPage() {
        // open_page is percent-decoded once before it becomes open_url: %3A to a colon, %2F to a
        // slash, %3F to a question mark, %3D to an equals sign.
        Intent web = route("yodo://com.talsaro.sporti/web?open_page=http%3A%2F%2F127.0.0.1%3A8080%2Fhelp%3Fa%3D1");
        assertEquals(WebActivityDetail_.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/help?a=1", web.getStringExtra("open_url"));
    }

    @Test
    public void thirdPageWithBrokenDeeplinkOpensNothingAndSaysSo() {
        // as a push hands it on in native_extra: the link inside can't be decoded
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("package_name", "com.other.app");
        params.put("deeplink", "%E0%A4%A");
        // Built directly instead of parsed, as a push passes it on; when the inner deeplink can't
        // be decoded, the router starts nothing and shows a toast.
        DeepLinkRouter.open(app, new DeepLinkData("/third_page", params));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("deeplink is null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherAppJumpsOpenMainOrTasksAndNothingElse() {
        // PageJumper maps /sign to the task page and /main to MainActivity with the link forwarded
        // in native_extra; any other path, such as /lucky_spin, starts nothing.
        PageJumper.openPage(app, DeepLinkData.parse("yodo://com.talsaro.sporti/sign"));
        assertEquals(ActivityHomeTask.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        PageJumper.openPage(app, DeepLinkData.parse("yodo://com.talsaro.sporti/main"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("/main", ((DeepLinkData) main.getSerializableExtra("native_extra")).url);

        PageJumper.openPage(app, DeepLinkData.parse("yodo://com.talsaro.sporti/lucky_spin"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
