/*
 * Wraps a login flow behind one lazily created instance that reports results to an AdEvents
 * listener. Construction runs once, on the first getInstance call; it creates callbackManager and
 * registers this object with it. login stores the listener and passes the activity with the
 * permissions "public_profile" and "user_friends". The hosting activity's results have to be
 * passed to onActivityResult, which hands them to callbackManager, so that the three a callbacks
 * can forward success, cancel or error to the listener.
 */
package com.talsaro.sport.health.base.account;

import android.app.Activity;
import android.content.Intent;

import com.facebook.f;
import com.facebook.h;
import com.facebook.j;
import com.facebook.login.l;
import com.facebook.login.n;
import com.talsaro.ad.base.AdBase;
import com.talsaro.ad.base.AdEvents;
import com.talsaro.sport.common.uibase.AppContext;

import java.util.Arrays;

public class FacebookLogin extends AdBase implements h<n> {

    private static FacebookLogin instance = null;

    public static FacebookLogin getInstance() {
        if( instance == null ){
            instance = new FacebookLogin();
        }
        return instance;
    }

    private f callbackManager;
    private AdEvents callback;

    private FacebookLogin() {
        // SDK初始化
        com.facebook.n.a(AppContext.getContext(), (com.facebook.n.a_2) null);
        callbackManager = f.a_2.a();

        // 监测Facebook三方Activity（登录授权页）回调
        l.d().a(callbackManager,this);
    }

    public void login(Activity activity, AdEvents events) {
        // 执行登录代码
        this.callback = events;
        l.d().a(activity, Arrays.asList("public_profile", "user_friends"));
    }


    public String getAccessToken() {
        com.facebook.a_2 current = com.facebook.a_2.a();
        // Returns null when the current value is null.
        if (current != null) {
            return current.d();
        }
        return null;
    }

    public String getUserId() {
        com.facebook.a_2 current = com.facebook.a_2.a();
        if (current != null) {
            return current.m();
        }
        return null;
    }


    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // 监测Facebook三方Activity（登录授权页）回调
        return callbackManager.a(requestCode, resultCode, data);
    }

    // 登录成功
    @Override
    public void a(n loginResult) {
        // Success maps to onLoginSuccess, cancel to onLoginCancel, and error to onLoginError with
        // the exception text.
        if (callback != null) {
            // Results that arrive before any login call are dropped, since callback is still null.
            callback.onLoginSuccess();
        }
    }

    // 取消登录
    @Override
    public void a() {
        if (callback != null) {
            callback.onLoginCancel();
        }
    }

    // 登录出错
    @Override
    public void a(j exception) {
        if (callback != null) {
            callback.onLoginError(exception.getMessage());
        }
    }


    public void logout() {
        l.d().e();
    }
}
