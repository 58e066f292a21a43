package com.talsaro.ad.base;

/**
 * Result of a Facebook or Google sign-in: success, cancel, or an error with its text.
 */
public interface AdEvents {

    void onLoginError(String msg);

    void onLoginSuccess();

    void onLoginCancel();
}
