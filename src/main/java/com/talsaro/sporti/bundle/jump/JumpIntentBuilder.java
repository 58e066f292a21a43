/*
 * Builds an intent whose extras use the same four keys that parseResult reads, filled from the
 * current account, the client device id and JumpSession.
 */
package com.talsaro.sporti.bundle.jump;

import android.content.Intent;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.net.ApiClient;

public class JumpIntentBuilder {

    public static Intent buildIntent() {
        Intent intent = new Intent();

        intent.putExtra("user_id", AccountHelper.getUid());
        intent.putExtra("device_id", ApiClient.deviceId);
        // This is still null, and ts still 0, until a refreshSession fetch has succeeded.
        intent.putExtra("token", JumpSession.token);
        intent.putExtra("ts", JumpSession.timestamp);


        return intent;
    }

}
