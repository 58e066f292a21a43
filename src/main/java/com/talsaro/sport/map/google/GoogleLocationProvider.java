/*
 * Supplies GPS track points by binding a foreground location service and running its start, stop
 * and restart commands on a background HandlerThread. Fixes from the fused-location callback are
 * passed to a main-looper handler. That handler writes them into recycled TrackPoint objects and
 * hands them to the inherited callback. Commands sent before the service connects are dropped, so
 * the connection callback sends a start once the service is available. release() undoes all of it
 * and clears the handlers.
 */
package com.talsaro.sport.map.google;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.AppForegroundUtil;
import com.talsaro.sport.health.base.entity.run.track.TrackPoint;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.map.base.RoutePointBuffer;

public class GoogleLocationProvider extends RoutePointBuffer {
    public static final String TAG = "c";
    /**
     * Set only between onServiceConnected and a disconnect or release. While it is null, every
     * queued command is ignored.
     */
    private GoogleLocaitonService locationService;
    /**
     * gpsThread's looper runs commandHandler. delayThread's looper is passed to the service for
     * location updates, so service calls and callbacks stay off the main thread.
     */
    private HandlerThread gpsThread, delayThread;
    private ServiceCommandHandler commandHandler;
    /**
     * Built on the main looper, so callback.onLocationChanged always runs on the main thread.
     */
    private LocationResultHandler resultHandler;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private GpsServiceConnection serviceConnection;
    private Notification notification;
    // message codes handled by ServiceCommandHandler
    private final char startCode = 0x01;
    private final char stopCode = 0x02;
    private final char restartCode = 0x03;
    /**
     * Written by the connection callbacks and read by bind/unbind. It decides whether to bind
     * again or just send a start.
     */
    private volatile boolean serviceBound;


    public GoogleLocationProvider() {
        // Only the last location of each delivered batch is forwarded. After release() clears
        // resultHandler, fixes are dropped.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location loc = locationResult.getLastLocation();
                if (resultHandler != null) {
                    Message msg = resultHandler.obtainMessage();
                    msg.obj = loc;
                    resultHandler.sendMessage(msg);
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {

            }
        };
    }

    @Override
    protected void setupPoints() {
        createLocationRequest();
    }

    private void createLocationRequest() {
        // The request is built once and reused. stop() treats a null request as "not yet set up".
        if (locationRequest == null) {
            locationRequest = new LocationRequest();
            locationRequest.a(5000L);
            locationRequest.b(5000L);
            locationRequest.a(100);
        }
    }

    /**
     * The threads must start before the handlers, because commandHandler needs gpsThread's looper.
     * HandlerThread.getLooper waits until that looper exists.
     */
    private void initThreadsAndHandlers() {
        if (gpsThread == null) {
            gpsThread = new HandlerThread("GPS_Location");
            gpsThread.start();
        }
        if (delayThread == null) {
            delayThread = new HandlerThread("Delay_Location");
            delayThread.start();
        }
        if (commandHandler == null) {
            commandHandler = new ServiceCommandHandler(gpsThread.getLooper());
        }
        if (resultHandler == null) {
            resultHandler = new LocationResultHandler(Looper.getMainLooper());
        }
    }

    /**
     * When not yet bound, no start is sent here, because onServiceConnected sends it. When already
     * bound, the start is queued directly.
     */
    private void bindLocationService() {
        if (!serviceBound) {
            if (serviceConnection == null) {
                serviceConnection = new GpsServiceConnection();
            }
            AppContext.getContext().bindService(new Intent(AppContext.getContext(), GoogleLocaitonService.class),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } else {
            if (commandHandler != null) {
                commandHandler.sendEmptyMessage(startCode);
            }
        }
    }
    /**
     * serviceBound is cleared here because the platform does not call onServiceDisconnected for a
     * deliberate unbind.
     */
    private void unbindLocationService() {
        if (serviceBound && serviceConnection != null) {
            AppContext.getContext().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    private void startForegroundLocationService() {
        LogHelper.error(TAG, "startForegroundService");
        Intent intent = new Intent(AppContext.getContext(), GoogleLocaitonService.class);
        // From API 26 the service must be started with startForegroundService, and the platform
        // then expects it to enter the foreground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppContext.getContext().startForegroundService(intent);
        } else {
            AppContext.getContext().startService(intent);
        }

    }

    @Override
    public void pause() {
        if (commandHandler != null) {
            commandHandler.sendEmptyMessage(stopCode);
        }
    }

    @Override
    public void start() {
        if (commandHandler != null) {
            commandHandler.sendEmptyMessage(startCode);
        }
    }

    @Override
    public void stop() {
        LogHelper.error(TAG, "restartLocation");
        if (locationRequest == null) {
            createLocationRequest();
            initThreadsAndHandlers();
            startForegroundLocationService();
            bindLocationService();
            if (commandHandler != null) {
                commandHandler.sendEmptyMessage(startCode);
            }
        } else {
            if (commandHandler != null) {
                commandHandler.sendEmptyMessage(restartCode);
            }
        }
    }

    @Override
    public void startForeground(Notification notification) {
        // Nothing is set up unless a notification is given and the app is in the foreground. The
        // notification is stored first so onServiceConnected can pass it on.
        if (notification != null && AppForegroundUtil.isAppInForeground(AppContext.getContext())) {
            this.notification = notification;
            initThreadsAndHandlers();
            bindLocationService();
        }
    }

    @Override
    public void release() {
        if (locationService != null) {
            locationService.stopLocationUpdates(locationCallback);
        }
        unbindLocationService();
        LogHelper.error(TAG, "release");
        AppContext.getContext().stopService(new Intent(AppContext.getContext(), GoogleLocaitonService.class));
        if (gpsThread != null && !gpsThread.isInterrupted()) {
            gpsThread.quit();
            gpsThread = null;
        }
        if (delayThread != null && !delayThread.isInterrupted()) {
            delayThread.quit();
            delayThread = null;
        }
        if (commandHandler != null) {
            commandHandler.removeCallbacksAndMessages(null);
            commandHandler = null;
        }
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
            resultHandler = null;
        }
        locationService = null;
        serviceConnection = null;
        notification = null;
    }

    private class LocationResultHandler extends Handler {

        public LocationResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback != null) {
                final TrackPoint point = toLocationEntity((Location) msg.obj);
                callback.onLocationChanged(point);
            }
        }
    }

    private class ServiceCommandHandler extends Handler {

        public ServiceCommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (locationService != null) {
                switch (msg.what) {
                    case startCode:
                        locationService.startLocationUpdates(callback, locationRequest, locationCallback, delayThread.getLooper());
                        break;
                    case stopCode:
                        locationService.stopLocationUpdates(locationCallback);
                        break;
                    case restartCode:
                        locationService.restartLocationUpdates(callback, locationRequest, locationCallback, delayThread.getLooper());
                        break;
                }
            }
        }
    }

    private class GpsServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogHelper.error(TAG, "onServiceConnected");
            if (iBinder != null && iBinder instanceof GoogleLocaitonService.LocalBinder) {
                locationService = ((GoogleLocaitonService.LocalBinder) iBinder).getService();
                serviceBound = true;
                locationService.setNotification(notification);
                startForegroundLocationService();
                if (commandHandler != null) {
                    commandHandler.sendEmptyMessage(startCode);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing serviceConnection makes the next bindLocationService create a fresh
            // connection.
            serviceBound = false;
            locationService = null;
            serviceConnection = null;
        }
    }

    /**
     * Recycles a fixed pool: it takes the oldest point from the head of points, overwrites it and
     * appends it to the tail. A returned point is therefore rewritten once the pool cycles round.
     * points must not be empty, because pollFirst then returns null.
     */
    private TrackPoint toLocationEntity(Location location) {
        TrackPoint point = points.pollFirst();
        point.setAccuracy(location.getAccuracy());
        point.setLatitude(location.getLatitude());
        point.setLongitude(location.getLongitude());
        point.setSpeed(location.getSpeed());
        point.setBearing(500.0F);
        // A missing altitude is stored as 0.0, which cannot be told apart from a real reading of
        // zero.
        if (location.hasAltitude())
            point.setAltitude(location.getAltitude());
        else
            point.setAltitude(0.0);
        point.setLocation(location);
        point.setMode(2);
        points.addLast(point);
        return point;
    }
}
