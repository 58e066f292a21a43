/*
 * Robolectric test of the reward-waiting notification. A fresh user logs in by phone and the
 * notify service is started. Notification 16 must stay absent while the user has no steps today,
 * and appear once a 6100-step row for today is stored on the server and the notify check is asked
 * for again.
 */
package com.talsaro.sporti.service;

import static backend.AppCalls.idleUntil;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.out.TalsaroSdk;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.AppCalls;
import backend.Store;
import backend.routes.AccountRoutes;

/** J20: the reward-waiting notification appears once the server says today's step reward waits. */
@RunWith(RobolectricTestRunner.class)
public class NotifyGetRewardServiceTest {

    @Test
    public void notifiesOnlyWhenTheStepRewardWaits() throws InterruptedException {
        // a user of its own (no steps yet), logged in by phone
        assertTrue(AppCalls.await(cb -> ApiClient.getInstance().request(AppConfig.apiHost + "/sport/login/phone/upload",
                ParamMap.of("phone", "5550180", "country_code", "+62"), cb)).isSuccess());
        // The SMS code is taken from the backend's routes for this phone after the upload step, so
        // the login uses the code the server issued.
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().loginInternationalPhone("5550180", "+62",
                AccountRoutes.smsCode("+62", "5550180"), cb)).isSuccess());
        Application app = RuntimeEnvironment.getApplication();
        // what MainActivity.startNotifyService starts
        Robolectric.buildService(NotifyGetRewardService.class, new Intent(app, NotifyGetRewardService.class))
                .create().startCommand(0, 1);
        // Reads the notifications the service posts through the application's NotificationManager.
        ShadowNotificationManager notes = shadowOf(app.getSystemService(NotificationManager.class));

        TalsaroSdk.get().requestNotify(); // no steps today: target not reached
        // Waiting until the run aim is loaded means the server's no-steps answer has been handled.
        // Without this, the null check below could pass before anything ran.
        idleUntil(() -> TalsaroSdk.get().getCurrentRunAim() != null && TalsaroSdk.get().getCurrentRunAim().loaded);
        assertNull(notes.getNotification(16));

        // 6100 steps stored on the server for the current user under today's local date.
        Store.insert("steps", Store.row("user_id", AccountHelper.getUid(), "local_date", LocalDate.now().toString(),
                "step", 6100L));
        // A second request reads the new step count; the notification is then polled for.
        TalsaroSdk.get().requestNotify();
        idleUntil(() -> notes.getNotification(16) != null);
    }
}
