/*
 * Walks a new user through the app's start sequence. Each screen is created from the intent the
 * previous one sent, with checks on the backend Store in between. The open helper links the steps:
 * it idles the main looper, drains the intents started on the shadow application, and builds the
 * first one for the wanted class, retrying for 500 rounds of 20 ms sleeps. The other two tests
 * build MainActivity directly for a logged-in user. They check the new-user reward card and its
 * one-time points, and the Me tab's dot when a newer release exists. Every test clears the Store
 * first, so an earlier test's user cannot satisfy it.
 */
package com.talsaro.sporti.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.entity.run.HomeData;
import com.talsaro.sport.health.out.TalsaroSdk;
import com.talsaro.sporti.R;
import com.talsaro.sporti.bean.StatusLabel;
import com.talsaro.sporti.bundle.login.RegisterSuccessActivity;
import com.talsaro.sporti.dialog.RewardDialog;
import com.talsaro.sporti.widget.TabSportView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import backend.AppCalls;
import backend.Store;
import backend.routes.ConfigRoutes;
import backend.routes.IntegralRoutes;

/**
 * J1: the app's start for a new user, as the app navigates: splash, login choice, "later" (device
 * login), country (sets the currency), invite code (skipped), welcome, main screen with its tabs;
 * no update offered, the Me tab names the user by the id. After the guide, the new-user reward.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Test
    public void newUserGoesFromSplashToMainTabs() throws Exception {
        Store.clear(); // a new user: the server knows no one yet
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // no ad for a guest: the splash moves on after its one-second timer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // open only returns once the splash has started the login choice, and by then the splash
        // must be finishing.
        LoginSelectActivity login = open(LoginSelectActivity.class);
        assertTrue(welcome.isFinishing());

        ((CheckBox) login.findViewById(R.id.pri_check)).setChecked(true);
        login.findViewById(R.id.login_later).performClick();
        CountryOrRegionSelectActivity country = open(CountryOrRegionSelectActivity.class);
        // the device login made a user on the server, still without a currency
        Map<String, Object> user = Store.get("users", AccountHelper.getUid());
        assertEquals("", user.get("currency"));

        country.findViewById(R.id.next_btn).performClick();
        // The next button shows a confirmation dialog, and confirming it sends the chosen country
        // to the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        InviteCodeActivity invite = open(InviteCodeActivity.class);
        // the chosen country set the user's currency on the server
        assertNotEquals("", user.get("currency"));

        invite.findViewById(R.id.skip_btn).performClick();
        // The welcome screen's button leads on to the main screen.
        open(RegisterSuccessActivity.class).findViewById(R.id.reg_success_bn).performClick();
        MainActivity main = open(MainActivity.class);

        // All five tab buttons must exist in the main layout.
        for (int id : new int[]{R.id.tab_sport_rl, R.id.tab_health_rl, R.id.tab_user_rl, R.id.tab_mall_rl, R.id.tab_science_rl}) {
            assertNotNull(main.findViewById(id));
        }
        ViewGroup container = main.findViewById(R.id.main_container);
        // The last child added to the container is the sport tab's view.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof TabSportView);
        // the container adds each tab without layout params; the tab still fills its width
        assertEquals(container.getWidth(), container.getChildAt(0).getWidth());

        // the install is the release the server offers: no update is offered
        AppCalls.idleUntil(() -> AppContext.getDefaultPreferences().contains("app_version_info"));
        // Takes every intent the main activity started until none are left, and fails if any of
        // them targets the upgrade screen.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(main, ActivityUpgrade.class), i.getComponent());
        }
        // With no update offered, the Me tab's red dot stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tab_user_red).getVisibility());

        // no names yet: the Me tab, as wide as the container, shows the user by the last four digits of the id
        main.findViewById(R.id.tab_user_rl).performClick();
        // Idling lets the tab switch and the binding of its list run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(container.getWidth(), container.getChildAt(0).getWidth());
        String id = String.valueOf(AccountHelper.getUid());
        View me = WalletTest.row(main.findViewById(R.id.recycler_me), 0);
        // string_678 is formatted with the id's last four digits; for example, uid 1234567 gives
        // "4567".
        assertEquals(main.getString(R.string.string_678, id.substring(id.length() - 4)),
                ActivityGroupDetailTest.text(me.findViewById(R.id.me_nick)));
    }

    @Test
    public void newUserGetsTheRewardDialogAfterTheGuideAndItsPointsOnce() {
        Store.clear();
        Map<String, Object> user = DeviceUser.logInByPhone("5550190"); // no currency yet: need_currency
        // MainActivity is built directly, so this test skips the start flow of the first test.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = main.findViewById(R.id.app_task_red);
        // while the reward waits the sport tab shows the new-user card and the task dot
        AppCalls.idleUntil("new-user card", () -> hasCard(11) && dot.getVisibility() == View.VISIBLE);

        // The main screen starts the guide for a result. Feeding RESULT_OK back, as if the guide
        // had finished, is what leads to the reward dialog.
        ShadowActivity.IntentForResult guide = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityNewGuidance.class.getName(), guide.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(guide.intent, Activity.RESULT_OK, null);
        AppCalls.idleUntil("reward dialog", () -> ShadowDialog.getLatestDialog() instanceof RewardDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_reward_bn).performClick();
        // Confirming the dialog draws the reward. Once the home data is refreshed, the user has
        // 100 points and both card type 11 and the task dot are gone.
        AppCalls.idleUntil("drawn", () -> IntegralRoutes.pointsOf(user) == 100L && !hasCard(11)
                && dot.getVisibility() != View.VISIBLE);

        StatusLabel card = new StatusLabel(); // the card drawn again
        card.type = 11;
        // Opens the red packet screen for card type 11 again, passing the same bean extra the card
        // would pass.
        Robolectric.buildActivity(RedRewardActivity.class, new Intent(main, RedRewardActivity.class)
                .putExtra("red_bean", card)).setup();
        AppCalls.idleUntil("refused", () -> "no reward to draw".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second draw leaves the points at 100.
        assertEquals(100L, IntegralRoutes.pointsOf(user));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNewerReleaseMarksTheMeTab() {
        Store.clear();
        DeviceUser.logIn();
        // The settings' release map is changed in place, so the config route serves a version code
        // one above the app's own.
        Map<String, Object> release = (Map<String, Object>) ConfigRoutes.settings().get("release");
        Object vcode = release.get("vcode");
        release.put("vcode", ApiClient.appVersionCode + 1);
        try {
            View dot = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tab_user_red);
            AppCalls.idleUntil("update offered", () -> dot.getVisibility() == View.VISIBLE);
        } finally {
            // Restored in finally, so later tests see the original release even if the wait fails.
            release.put("vcode", vcode);
        }
    }

    private static boolean hasCard(int type) {
        HomeData aim = TalsaroSdk.get().getCurrentRunAim();
        // A null run aim or a null reward list counts as no card of that type.
        return aim != null && aim.getRewards() != null && aim.getRewards().stream().anyMatch(r -> r.getType() == type);
    }

    /**
     * Runs the main looper (network answers come back on it) until the app starts the screen,
     * then creates it from the intent the app sent.
     */
    private static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        // The inner loop consumes every pending intent, including ones for other screens, so a
        // start that is not wanted is discarded.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent = app.getNextStartedActivity(); intent != null; intent = app.getNextStartedActivity()) {
                if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                    return Robolectric.buildActivity(screen, intent).setup().get();
                }
            }
            // The sleep gives answers produced off the main thread time to be posted to the looper
            // before the next idle.
            Thread.sleep(20);
        }
        // Reached only after all 500 rounds pass without the wanted screen being started.
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }
}
