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
import com.talsaro.sporti.web.SingleTaskWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.AppCalls;

/** MainActivity as the entry of deep links: a VIEW link at start, a native_extra on a running one. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDeepLinkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
    }

    private Intent started(MainActivity main, Class<?> cls) {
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
        assertEquals("/help", ((DeepLinkData) faq.getSerializableExtra("native_extra")).url);

        // what DeepLinkRouter sends for /main/mall while the app runs
        Intent mall = new Intent(app, MainActivity.class);
        mall.putExtra("native_extra", DeepLinkData.parse("yodo://com.talsaro.sporti/main/mall"));
        controller.newIntent(mall);
        Intent page = started(main, SingleTaskWebActivity.class);
        assertNotNull("the mall tab opens its web page", page);
        assertEquals("http://shop.runapp.example/", page.getStringExtra("open_url"));
    }
}
