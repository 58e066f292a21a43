/*
 * Foreground Android Service that starts and stops location updates through the shared
 * GoogleApiHelper client. Creating, starting and binding the service each call startNotification,
 * which enters the foreground once under notification id 2001; if setNotification supplied
 * nothing, it builds a notification with NotificationHelper. restartLocationUpdates stops current
 * updates, stores the request in a LocationPrepareCallback registered as GoogleApiHelper's
 * standing callback, then calls h() on the client. When that callback reports success, it starts
 * updates with the stored request and posts the notification again under the same id.
 */
package com.talsaro.sport.map.google;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.d;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.location.HealthStatusListener;
import com.talsaro.sport.health.base.location.LocationProvider;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.util.NotificationHelper;

public class GoogleLocaitonService extends Service {
    public static final String TAG = "GoogleLocaitonService";
    /**
     * Ensures startForeground is called only once, however many binds and start commands arrive;
     * nothing sets it back to false.
     */
    private boolean isForeground;
    /**
     * Created lazily by restartLocationUpdates and registered once with GoogleApiHelper; onDestroy
     * drops this reference.
     */
    private LocationPrepareCallback prepareCallback;
    private Notification notification;
    private NotificationManager notificationManager;

    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public GoogleLocaitonService getService() {
            return GoogleLocaitonService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        startNotification();
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startNotification();
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startNotification();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        prepareCallback = null;
        super.onDestroy();
    }

    /**
     * Acts only when getClient().j() is true. If neither fine nor coarse location permission is
     * granted, it reports status 2 to listener and returns before reaching startNotification. A
     * null looper falls back to the client's looper.
     */
    public void startLocationUpdates(final HealthStatusListener listener, LocationRequest request, d callback, Looper looper) {
        try {
            if (GoogleApiHelper.getInstance().getClient().j()) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (listener != null) {
                        listener.onStatusChanged(2);
                    }
                    return;
                }

                if (looper == null) looper = GoogleApiHelper.getInstance().getClient().getLooper();

                LocationServices.a(this).a(request, callback, looper);
            }
            startNotification();
        } catch (Throwable e) {
            LogHelper.error(TAG, "startLocation error: " + e.getMessage());
        }
    }

    public void stopLocationUpdates(d callback) {
        try {
            if (GoogleApiHelper.getInstance().getClient().j()) {
                LocationServices.a(this).a(callback);
            }
        } catch (Throwable e) {
            LogHelper.error(TAG, "stopLocation error: " + e.getMessage());
        }
    }

    public void restartLocationUpdates(HealthStatusListener listener, LocationRequest request, d callback, Looper looper) {
        stopLocationUpdates(callback);

        // The prepare callback is created and registered only once; later restarts overwrite the
        // request it will replay, so only the latest request is started.
        if (prepareCallback == null) {
            prepareCallback = new LocationPrepareCallback();
            GoogleApiHelper.getInstance().setCallback(prepareCallback);
        }
        prepareCallback.setRequest(listener, request, callback, looper);

        try {
            GoogleApiHelper.getInstance().getClient().h();
        } catch (Throwable e) {
            LogHelper.error(TAG, "restartLocation error: " + e.getMessage());
        }
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    private void startNotification() {
        LogHelper.error(TAG, "startNotification");
        // A notification set through setNotification takes priority; the helper-built one is only
        // a fallback.
        if (notification == null) {
            LogHelper.error(TAG, "notification is null");
            notification = new NotificationHelper(AppContext.getContext()).buildNotification();
        }

        // If NotificationHelper still yields null, the service stays out of the foreground until a
        // later call finds a notification.
        if (notification != null && !isForeground) {
            LogHelper.error(TAG, "startForeground");
            startForeground(2001, notification);
            isForeground = true;
        }
    }

    /**
     * GoogleApiHelper calls this with ok true on each successful connection; it then starts
     * updates with the request last stored by setRequest.
     */
    private class LocationPrepareCallback implements LocationProvider.PrepareCallback {
        private HealthStatusListener listener;
        private LocationRequest request;
        private d callback;
        private Looper looper;

        public void setRequest(HealthStatusListener listener, LocationRequest request, d callback, Looper looper) {
            this.listener = listener;
            this.request = request;
            this.callback = callback;
            this.looper = looper;
        }

        @Override
        public void onPrepareFinished(boolean ok, String errorMsg) {
            if (ok) {
                startLocationUpdates(listener, request, callback, looper);
            }
            // The notification is posted again whatever ok is; because it uses id 2001, the same
            // id as startForeground, it updates the existing foreground notification.
            if (notification != null) {
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }
                notificationManager.notify(2001, notification);
            }
        }
    }
}
