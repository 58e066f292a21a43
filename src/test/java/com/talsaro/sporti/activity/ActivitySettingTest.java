/*
 * Tests the settings list opened through the settings deep link: each row opens its screen or
 * toggles its setting. The shared release config is changed to trigger the forced-update and
 * upgrade paths. Sync is run both online and with the network removed. Everything these tests
 * change in shared state (the release codes, the active network and NetStatusObserver) is restored
 * in tearDown.
 */
package com.talsaro.sporti.activity;

import static backend.AppCalls.idleUntil;
import static com.talsaro.sporti.activity.WalletTest.next;
import static com.talsaro.sporti.activity.WalletTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sporti.R;
import com.talsaro.sporti.api.DeepLinkData;
import com.talsaro.sporti.api.DeepLinkRouter;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import backend.routes.ConfigRoutes;

/** J38: each settings row opens or does what the code names (logging out: LoginSelectActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The release map is the live config that the server answers with, so edits here change what
     * the app sees. The original vcode and min_vcode are kept for tearDown.
     */
    private Map<String, Object> release;
    private Object releaseVcode;
    private Object releaseMinVcode;
    /**
     * Captured when the test is created so tearDown can put the original network back after the
     * offline case.
     */
    private final NetworkInfo network = connectivity().getActiveNetworkInfo();
    private ActivitySetting settings;
    private RecyclerView list;

    @SuppressWarnings("unchecked")
    @Before
    public void setUp() {
        DeviceUser.logIn();
        release = (Map<String, Object>) ConfigRoutes.settings().get("release");
        releaseVcode = release.get("vcode");
        releaseMinVcode = release.get("min_vcode");
        // Opening through the deep link, then building from the intent it started, also checks
        // that the link routes to ActivitySetting.
        DeepLinkRouter.open(app, DeepLinkData.parse("yodo://com.talsaro.sporti/settings"));
        settings = Robolectric.buildActivity(ActivitySetting.class, shadowOf(app).getNextStartedActivity()).setup().get();
        list = settings.findViewById(R.id.setting_list);
    }

    @After
    public void tearDown() {
        release.put("vcode", releaseVcode);
        release.put("min_vcode", releaseMinVcode);
        // The restore order matters: the network comes back first, then refreshState lets the
        // observer see it.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        NetStatusObserver.refreshState(); // its state is kept across tests
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void rowsOpenTheirScreensAndCheckForUpdates() {
        // a release this version may no longer run: the forced update screen opens
        release.put("min_vcode", ApiClient.appVersionCode + 1);
        row(list, 7).performClick();
        idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        next(settings, ActivityForceUpdate.class);
        // min_vcode is reset here, so the later click on row 7 reaches the ordinary upgrade path
        // instead of the forced one.
        release.put("min_vcode", releaseMinVcode);

        row(list, 0).performClick();
        next(settings, LanguageChooseActivity.class);
        // Row 2 flips the voice switch in AppConfig, so the value must differ after the click.
        boolean voice = AppConfig.getInstance().isVoiceSwitch();
        row(list, 2).performClick();
        assertNotEquals(voice, AppConfig.getInstance().isVoiceSwitch());
        row(list, 4).performClick();
        next(settings, ActivitySecret.class);
        row(list, 5).performClick();
        next(settings, ActivitySettingMsg.class);

        // a newer release: the upgrade screen opens and the version row shows its mark
        release.put("vcode", ApiClient.appVersionCode + 1);
        row(list, 7).performClick();
        idleUntil(() -> row(list, 7).findViewById(R.id.item_tip_update).getVisibility() == View.VISIBLE);
        next(settings, ActivityUpgrade.class);

        // sync data: the databases and logs reach the server
        int uploaded = Store.table("log_files").size();
        row(list, 8).performClick();
        idleUntil(() -> settings.getString(R.string.string_199).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Store.table("log_files").size() > uploaded);

        // sync data offline is refused with the app's message
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        NetStatusObserver.refreshState();
        row(list, 8).performClick();
        assertEquals(settings.getString(R.string.string_20000087), ShadowToast.getTextOfLatestToast());
    }
}
