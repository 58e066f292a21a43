/*
 * Robolectric tests of the push messaging service, each message delivered as an intent with the
 * messaging action to a freshly built service. A data message and an empty message must both start
 * the RejoiceService, and each must add an app_events row on the server with biz 150 and
 * event_value1 of 2 or 1. After device login, a notification message must post exactly one
 * notification. Its tap must resolve to MainActivity, which then starts the FAQ page among the
 * activities it opens.
 */
package com.talsaro.sporti.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sporti.activity.ActivityFaq;
import com.talsaro.sporti.activity.MainActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AppCalls;
import backend.Store;

/**
 * A push message through the messaging service: a data message restarts the step service and is
 * reported; a notification message is shown and its tap opens the page its link names.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * The same application object records the started services and activities that the assertions
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private boolean reported(String value) {
        // Scans every stored event and matches its detail text by substring, so field order inside
        // it does not matter.
        for (Map<String, Object> row : Store.table("app_events").values()) {
            String detail = String.valueOf(row.get("detail"));
            if (detail.contains("\"biz\":150") && detail.contains("\"event_value1\":" + value)) return true;
        }
        return false;
    }

    /** The message as the push transport hands it to the app's messaging service. */
    private static void deliver(Intent message) {
        // The action FirebaseMessagingService handles as an incoming message.
        message.setAction("com.google.firebase.MESSAGING_EVENT");
        // create followed by one startCommand hands the message over once.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushRestartsTheStepServiceAndIsReportedWithOrWithoutData() {
        // The deeplink extra makes this a data message; the second intent carries no data at all.
        deliver(new Intent().putExtra("deeplink", "yodo://com.talsaro.sporti/help"));
        deliver(new Intent());

        // Only the first started service is read; both deliveries are expected to start this same
        // one.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.talsaro.sport.sport.service.RejoiceService", started.getComponent().getClassName());
        // Reports reach the server after a delay, so both are awaited first. The separate asserts
        // then name which one is missing.
        AppCalls.idleUntil("both reports on the server", () -> reported("2") && reported("1"));
        assertTrue("a data push is reported as 2", reported("2"));
        assertTrue("a push without data is reported as 1", reported("1"));
    }

    @Test
    public void notificationMessageIsShownAndItsTapOpensTheLinkedPage() throws Exception {
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        // Extras with the gcm.notification prefix make this a notification message with a title,
        // body and link, not a data message.
        deliver(new Intent().putExtra("gcm.notification.title", "Your weekly report")
                .putExtra("gcm.notification.body", "See how you walked")
                .putExtra("gcm.notification.link", "yodo://com.talsaro.sporti/help?from_type=2&from=push"));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Your weekly report", shadowOf(shown.get(0)).getContentTitle().toString());

        // Sending the content intent plays the user's tap; the activity it starts is recorded on
        // the application.
        shown.get(0).contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        // Resolved through the package manager because the tap intent need not name its class
        // directly.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // Built with the tap intent so it handles the link. Idling lets it start the pages it
        // posts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Skips intents with no component or for other pages, such as what main opens at start,
        // until the FAQ page or the end of the queue.
        while (next != null && (next.getComponent() == null
                || !ActivityFaq.class.getName().equals(next.getComponent().getClassName()))) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertTrue("the /help link opens the FAQ", next != null);
    }
}
