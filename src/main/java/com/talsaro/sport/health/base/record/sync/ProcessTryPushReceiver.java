/*
 * Turns any received broadcast into an upload attempt. The intent's action and extras are not
 * read, and tryPushRecord runs inside onReceive.
 */
package com.talsaro.sport.health.base.record.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talsaro.sport.health.appconfig.DataSyncManager;

/**
 * Receives DataPushMgr.mulProcessTryPushRecord's broadcast (action_talsaro_push_records), sent
 * when a run was saved, and tries to upload the pending runs.
 */
public class ProcessTryPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DataSyncManager.getPushMgr().tryPushRecord();
    }
}
