package com.talsaro.ad.base;

/**
 * Implementers receive text through onMessage plus onStart2 and onStop2 calls.
 */
public interface AdEvents {

    void onMessage(String msg);

    void onStop2();

    void onStart2();
}
