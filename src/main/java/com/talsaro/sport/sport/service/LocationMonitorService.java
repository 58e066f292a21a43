/*
 * Bound service that keeps a binding to RejoiceService open while it lives and can move itself to
 * the foreground on request. onCreate binds to RejoiceService and registers a receiver that runs
 * onDestroy on the close broadcast. onDestroy unbinds and unregisters both. Whenever the binding
 * is lost, the service opens TransferActivity and binds again. Clients reach enterForeground
 * through the binder returned by onBind.
 */
package com.talsaro.sport.sport.service;

import android.content.Context;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.talsaro.location.aidl.ILocationMonitorService;
import com.talsaro.location.aidl.ILocationService;
import com.talsaro.sport.aidl.client.TransferActivity;
import com.talsaro.sport.health.base.log.LogHelper;

public class LocationMonitorService extends Service {
    private LocationAliveUtils.CloseServiceReceiver closeReceiver;
    private ForegroundBinder binder;
    /**
     * The current RejoiceService binding. bindRejoiceService replaces it, and null means onDestroy
     * has already unbound.
     */
    private ServiceConnection connection;

    @Override
    public IBinder onBind(Intent intent) {
        // Created on the first bind and reused for later binds.
        if (binder == null)
            binder = new ForegroundBinder();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bindRejoiceService();

        closeReceiver = new LocationAliveUtils.CloseServiceReceiver(this);
        // From Android 13 a receiver registered at runtime must state whether other apps may send
        // to it. RECEIVER_NOT_EXPORTED limits the close action to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, LocationAliveUtils.createCloseFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, LocationAliveUtils.createCloseFilter());
        }
    }

    @Override
    public void onDestroy() {
        // The null checks let onDestroy run twice, once from the close receiver and again from the
        // system, without unbinding or unregistering the same objects a second time.
        if(connection != null){
            unbindService(connection);
            connection = null;
        }
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }

        super.onDestroy();
    }

    private void bindRejoiceService(){
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Converts the binder to ILocationService and calls performAction once per
                // connection. A RemoteException is printed and the connection is still kept.
                ILocationService locationService = ILocationService.LocationServiceStub.asInterface(service);
                try {
                    locationService.performAction();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                LogHelper.error("LocationMonitorService", "LocationMonitorService onServiceConnected,onFinishBind");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Disconnection means the process hosting the bound service went away;
                // TransferActivity is brought up before the binding is renewed.
                launchTransferActivity();
                // Releases this binding and replaces connection with a fresh one, so onDestroy
                // unbinds the only remaining connection.
                unbindService(this);
                bindRejoiceService();
                LogHelper.error("LocationMonitorService", "LocationMonitorService disconnected start rejoiceService");
            }
        };

        Intent mIntent = new Intent();
        mIntent.setClassName(getApplicationContext(), "com.talsaro.sport.sport.service.RejoiceService");
        ComponentName mComponent = new ComponentName(getPackageName(), "com.talsaro.sport.sport.service.RejoiceService");
        // setComponent replaces the component already set by setClassName; both name
        // RejoiceService in this package.
        mIntent.setComponent(mComponent);
        // BIND_AUTO_CREATE starts RejoiceService if it is not running and keeps it alive while
        // this binding exists.
        bindService(mIntent, connection, BIND_AUTO_CREATE);
        LogHelper.error("LocationMonitorService", "LocationMonitorService bindService");
    }

    private void launchTransferActivity(){
        Intent intent = new Intent(getApplicationContext(), TransferActivity.class);
        intent.setComponent(new ComponentName(getPackageName(),"com.talsaro.sport.aidl.client.TransferActivity"));
        intent.setAction("com.talsaro.sport.aidl.client.TransferActivity.FROM_SELF");
        // NEW_TASK is required because a service has no activity task to start the activity in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private class ForegroundBinder extends ILocationMonitorService.LocationMonitorStub {

        @Override
        public void enterForeground(int notificationId) {
            // Promotes this service with a notification built by LocationAliveUtils under the
            // caller's id. Android rejects an id of zero here.
            startForeground(notificationId, LocationAliveUtils.createNotification(getApplicationContext()));

            // Before Android 8.0, stopForeground(true) right after entering removes the
            // notification and the foreground state again, so the service stays foreground only on
            // 8.0 and later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                stopForeground(true);
            }
        }
    }
}
