/*
 * Starts RejoiceService through ServiceLauncher when a battery-changed broadcast arrives. Every
 * call is logged first; a null intent, or any other action, leads to no launch.
 */
package com.talsaro.sport.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.controller.ServiceLauncher;

public class BatterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        DebugLog.error("keep_alive","BatterReceiver");
        if(intent!=null) {
            // The action is compared without regard to case against ACTION_BATTERY_CHANGED.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                ServiceLauncher.startRejoiceService(AppContext.getContext());
            }
        }
    }
}
