/*
 * Callback that gets either a result string on success or an error message.
 */
package com.talsaro.sporti.health.callback;

public interface  ResultListener {

    void onSuccess(String result);

    void onFailure(String err_msg);
}
