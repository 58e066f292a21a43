// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid): the service told
// when the push token changes; no token is issued here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * onTokenRefresh does nothing unless overridden.
 */
public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
