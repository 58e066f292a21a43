/*
 * Runs phone login against the test backend. It first requests a code. A login with a code off by
 * one is then refused with code 2, and a login with the issued code succeeds. That login creates
 * the user under country code plus number and stores a session whose key the account keeps.
 */
package com.talsaro.sport.health.base.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.ParamMap;
import com.talsaro.sport.health.base.net.ApiClient;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppCalls;
import backend.Store;
import backend.routes.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class AccountPhoneLoginTest {

    @Test
    public void phoneLoginNeedsTheIssuedCodeAndKeepsTheSession() {
        // what LoginPhoneActivity sends to have a code texted
        ApiResult sent = AppCalls.await(cb -> ApiClient.getInstance().request(
                AppConfig.apiHost + "/sport/login/phone/upload",
                ParamMap.of("phone", "5550100", "country_code", "+1"), cb));
        assertTrue(sent.isSuccess());
        // Reads the code the backend issued for this number, standing in for reading the text
        // message.
        String code = AccountRoutes.smsCode("+1", "5550100");
        // Adds one and wraps at a million so the wrong code stays six digits, e.g. 999999 becomes
        // 000000.
        String wrongCode = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);

        ApiResult refused = AppCalls.await(cb ->
                AccountHelper.getAccount().loginInternationalPhone("5550100", "+1", wrongCode, cb));
        assertEquals(2, refused.getCode());
        assertEquals("wrong verification code", refused.getMessage());

        ApiResult ok = AppCalls.await(cb ->
                AccountHelper.getAccount().loginInternationalPhone("5550100", "+1", code, cb));
        assertTrue(ok.isSuccess());
        Map<String, Object> user = Store.find("users", "phone", "+15550100");
        // The session row is found by its xyy column holding the key the account now reports.
        Map<String, Object> session = Store.find("sessions", "xyy", AccountHelper.getSessionKey());
        assertEquals(user.get("id"), AccountHelper.getUid());
        assertEquals(user.get("id"), session.get("user_id"));
        assertTrue(AccountHelper.getAccount().hasLogin());
    }
}
