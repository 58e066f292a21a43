package com.talsaro.sporti.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** A push message through the messaging service: the step service is restarted and the push reported. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private boolean reported(String value) {
        for (Map<String, Object> row : Store.table("app_events").values()) {
            String detail = String.valueOf(row.get("detail"));
            if (detail.contains("\"biz\":150") && detail.contains("\"event_value1\":" + value)) return true;
        }
        return false;
    }

    @Test
    public void pushRestartsTheStepServiceAndIsReportedWithOrWithoutData() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("deeplink", "yodo://com.talsaro.sporti/help")));
        service.onMessageReceived(new RemoteMessage(null));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.talsaro.sport.sport.service.RejoiceService", started.getComponent().getClassName());
        for (int i = 0; i < 100 && !(reported("2") && reported("1")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("a data push is reported as 2", reported("2"));
        assertTrue("a push without data is reported as 1", reported("1"));
    }
}
