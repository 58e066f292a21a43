/*
 * Callback that reports a refresh with a record, a refresh flag, a message and a success flag.
 */
package com.talsaro.sporti.health.callback;

public interface RefreshListener {

    void onRefresh(Object record, boolean refresh, String message, boolean success);

}
