/*
 * Robolectric test of a science-tab banner. The server's banner table is reduced to one row and
 * MainActivity is set up with its science tab clicked. The banner pager is measured and laid out
 * by hand until it has a child; clicking that child must start WebActivityDetail_ with the row's
 * jump URL in open_url. The page must then load that path from the host in the sporti.api.host
 * system property.
 */
package com.talsaro.sporti.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AppCalls;
import backend.Store;
import com.talsaro.sport.health.base.account.AccountHelper;

/** J35: a banner of the science tab opens its page, loaded from the replacement through the host setting. */
@RunWith(RobolectricTestRunner.class)
public class SciencePageTest {

    @Test
    public void scienceBannerOpensItsPage() {
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        // Clearing first leaves exactly this one banner, so the pager's first child is the row
        // below.
        Store.table("fitness_banners").clear();
        Store.insert("fitness_banners", Store.row("title", "Stretch", "subtitle", "Five minutes a day", "image_url", "",
                "jump_url", "http://h5.runapp.example/vapps/stretch", "action_type", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findViewById(R.id.tab_science_rl).performClick();
        ViewGroup banner = main.findViewById(R.id.item_science_ad_banner);
        ViewGroup pager = (ViewGroup) banner.getChildAt(0);
        // Each round idles the looper, measures and lays out the banner at 1080 by 400, and
        // sleeps. The 500 rounds of at least 20 ms bound the wait to about ten seconds before the
        // asserts run regardless.
        for (int i = 0; i < 500 && pager.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            banner.layout(0, 0, 1080, 400);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked because the test method declares no checked exceptions.
                throw new IllegalStateException(e);
            }
        }
        // The description view shows the row's subtitle once the banner is bound.
        assertEquals("Five minutes a day", ((TextView) main.findViewById(R.id.item_science_ad_banner_des_tv)).getText().toString());
        // Clicks the pager's first page, the one banner row.
        pager.getChildAt(0).performClick();

        Intent sent = shadowOf(main).getNextStartedActivity();
        // The start intent carries the jump URL unchanged; any host change happens only when the
        // page loads it.
        assertEquals("http://h5.runapp.example/vapps/stretch", sent.getStringExtra("open_url"));
        WebActivityDetail_ page = Robolectric.buildActivity(WebActivityDetail_.class, sent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView's shadow records the last loaded URL. It must start with the configured host
        // followed by the jump URL's path, so only the host is replaced.
        String loaded = shadowOf(page.webTabGroup.getWebView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(System.getProperty("sporti.api.host") + "/vapps/stretch"));
    }
}
