/*
 * Logs the app's account in through its own account calls and returns the backend row for the uid
 * the app then holds. A test can edit that row (points, phone) and see the app react to the
 * change. Both helpers assert that every call succeeded before the row is read.
 */
package com.talsaro.sporti.activity;

import static org.junit.Assert.assertTrue;

import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.base.net.ApiClient;

import java.util.Map;

import backend.AppCalls;
import backend.Store;
import backend.routes.AccountRoutes;

/** Logs the test's app in by device against the backend replacement. */
final class DeviceUser {
    private DeviceUser() {
    }

    /** The server's row of the user the app is now logged in as. */
    static Map<String, Object> logIn() {
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        return Store.get("users", AccountHelper.getUid());
    }

    /** The server's row of a user logged in by phone and SMS code (a login that hasLogin() counts). */
    static Map<String, Object> logInByPhone(String phone) {
        // The code is requested for the number first, so the backend holds one that smsCode can
        // return for the login that follows. The country code has to be the same in both calls.
        assertTrue(AppCalls.await(cb -> ApiClient.getInstance().request(AppConfig.apiHost + "/sport/login/phone/upload",
                ParamMap.of("phone", phone, "country_code", "+62"), cb)).isSuccess());
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().loginInternationalPhone(phone, "+62",
                AccountRoutes.smsCode("+62", phone), cb)).isSuccess());
        return Store.get("users", AccountHelper.getUid());
    }
}
