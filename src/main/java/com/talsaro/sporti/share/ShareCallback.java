/*
 * Gets share outcomes: 0 and "OK" on success, -1 and a message otherwise.
 */
package com.talsaro.sporti.share;

public interface ShareCallback {
    public void onResult(int code, String msg);
}
