/*
 * Abstract lifecycle of a location service: start, run in the foreground with a notification,
 * report to a listener, pause, stop and release.
 */
package com.talsaro.sport.health.base.location;

import android.app.Notification;

public abstract class LocationService {
    public abstract void start();
    public abstract void startForeground(Notification notification);
    public abstract void setListener(HealthStatusListener listener);
    public abstract void stop();
    public abstract void release();
    public abstract void pause();
}
