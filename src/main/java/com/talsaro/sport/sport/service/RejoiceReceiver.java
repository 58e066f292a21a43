/*
 * Broadcast receiver whose onReceive does nothing with any broadcast it gets.
 */
package com.talsaro.sport.sport.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RejoiceReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
