/*
 * Starts RejoiceService through ServiceLauncher on any broadcast it receives, using the
 * application context rather than the receiver's context. It logs a tag first, and any Throwable
 * is caught and printed so onReceive never throws.
 */
package com.talsaro.sport.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.controller.ServiceLauncher;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.e("keep_alive","AlarmReceiver");
            ServiceLauncher.startRejoiceService(AppContext.getContext());
        }catch (Throwable e){
            e.printStackTrace();
        }

    }


}
