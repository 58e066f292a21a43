/*
 * Sends requests through ApiClient to the backend routes used by the tests and checks how answers
 * reach the callback. A check_update answer is parsed and delivered on the main looper thread. A
 * forced-update setting yields a blocked result with its message, and an unknown path keeps its
 * 404. With no active network the call ends with code -52 and the server stores no event.
 * AppCalls.await turns each callback-style request into a returned ApiResult.
 */
package com.talsaro.sport.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;
import com.talsaro.sport.health.base.net.NetStatusObserver;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AppCalls;
import backend.Store;
import backend.routes.ConfigRoutes;

@RunWith(RobolectricTestRunner.class)
public class NetCallbacksTest {

    @Test
    public void answerIsParsedAndDeliveredOnTheMainThread() {
        // A one-slot array, because the lambda can only capture effectively final locals; it
        // records which thread ran the callback.
        final Thread[] deliveredOn = new Thread[1];
        ApiResult result = AppCalls.await(cb -> ApiClient.getInstance().request(
                AppConfig.apiHost + "/app_config/check_update", ParamMap.of("vcode", 0), r -> {
                    deliveredOn[0] = Thread.currentThread();
                    cb.onNetFinished(r);
                }));

        assertTrue(result.isSuccess());
        assertEquals(1, result.getBody().optJSONObject("data").optInt("need_update"));
        assertSame(Looper.getMainLooper().getThread(), deliveredOn[0]);
    }

    @Test
    public void refusalsAndFailuresKeepTheirCodes() {
        @SuppressWarnings("unchecked")
        Map<String, Object> release = (Map<String, Object>) ConfigRoutes.settings().get("release");
        // Raising min_vcode to the largest int makes every client version too old, so check_update
        // refuses. It is set back to 0 before the asserts, so a failing assert still leaves the
        // setting restored.
        release.put("min_vcode", Integer.MAX_VALUE);
        ApiResult blocked = AppCalls.await(cb -> ApiClient.getInstance().request(
                AppConfig.apiHost + "/app_config/check_update", ParamMap.create(), cb));
        release.put("min_vcode", 0);
        assertTrue(blocked.isBlocked());
        assertEquals("please update to " + release.get("version"), blocked.getMessage());

        ApiResult missing = AppCalls.await(cb -> ApiClient.getInstance().request(
                AppConfig.apiHost + "/no/such/path", ParamMap.create(), cb));
        assertEquals(404, missing.getCode());
        assertFalse(missing.isSuccess());

        // without a network nothing is sent and the caller gets -52
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Removing the active network and then refreshing the observer makes ApiClient treat the
        // device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        NetStatusObserver.refreshState();
        // Event count before the call; an unchanged count afterwards means the request never
        // reached the server.
        int events = Store.table("app_events").size();
        try {
            ApiResult offline = AppCalls.await(cb -> ApiClient.getInstance().request(
                    AppConfig.apiHost + "/manage/report/app_event", ParamMap.of("detail", "[]"), cb));
            assertEquals(-52, offline.getCode());
            assertEquals(events, Store.table("app_events").size());
        } finally {
            // the observer keeps a lost connection for two minutes: give the next tests theirs back
            shadowOf(cm).setActiveNetworkInfo(network);
            NetStatusObserver.refreshState();
        }
    }
}
