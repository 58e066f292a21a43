/*
 * Bound service that hands the system a sync adapter whose only work, on each sync, is to post a
 * change notification for AccountSyncProvider.CONTENT_URI.
 */
package com.talsaro.sport.sport.run.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

public class AccountSyncService extends Service{
    /**
     * Static, so one adapter is shared by every instance of this service in the process. It is
     * built with the application context, which outlives any one service instance.
     */
    private static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        if(syncAdapter==null) {
            synchronized (AccountSyncService.class){
                if(syncAdapter == null){
                    syncAdapter = new SyncAdapter(getApplicationContext(), true);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having set the adapter; the platform calls onCreate before onBind.
        return syncAdapter.getSyncAdapterBinder();
    }

    public static class SyncAdapter extends AbstractThreadedSyncAdapter {

        public SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
            try {
                // A null observer and false for syncToNetwork notify local observers without
                // asking for another network sync. Any failure is printed and swallowed so the
                // sync call still returns normally.
                getContext().getContentResolver().notifyChange(AccountSyncProvider.CONTENT_URI, null, false);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }
}
