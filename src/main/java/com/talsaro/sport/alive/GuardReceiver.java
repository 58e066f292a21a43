/*
 * A broadcast receiver that does nothing: onReceive ignores its context and intent and returns at
 * once.
 */
package com.talsaro.sport.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GuardReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
