package com.talsaro.sporti.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.net.NetStatusObserver;
import com.talsaro.sport.language.LanguageManager;
import com.talsaro.sport.health.base.net.ApiClient;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.AppCalls;
import backend.Store;

/** Logs the test's app in by device against the backend replacement. */
final class DeviceUser {
    private DeviceUser() {
    }

    /** The server's row of the user the app is now logged in as. */
    static Map<String, Object> logIn() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        LanguageManager.initialize(app);
        ApiClient.setInstance(new ApiClient(app));
        NetStatusObserver.refreshState();
        assertTrue(AppCalls.await(cb -> AccountHelper.getAccount().deviceLogin(cb)).isSuccess());
        return Store.get("users", AccountHelper.getUid());
    }
}
