// Stand-in for Google Play services' fused location provider (com.google.android.gms.location):
// hands requests on to the platform LocationManager's GPS provider and passes its fixes back to
// the callback or listener on the looper asked for.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final Map<Object, android.location.LocationListener> registered = new HashMap<>();
    private final Context context;

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** requestLocationUpdates(request, callback, looper) */
    public void a(LocationRequest request, final d callback, Looper looper) {
        // This call returns nothing, where the real one returns a Task.
        request(callback, request, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onProviderEnabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }

            @Override
            public void onProviderDisabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(false));
            }
        }, looper);
    }

    /** removeLocationUpdates(callback) */
    public void a(d callback) {
        remove(callback);
    }

    void request(Object key, LocationRequest request, android.location.LocationListener listener, Looper looper) {
        remove(key);
        // Only the two intervals are used, the smaller as the GPS minimum time; the real client
        // merges location sources by the request's priority.
        long interval = Math.min(request.getInterval(), request.getFastestInterval());
        manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0f, listener,
                looper != null ? looper : Looper.getMainLooper());
        synchronized (registered) {
            registered.put(key, listener);
        }
    }

    void remove(Object key) {
        android.location.LocationListener listener;
        synchronized (registered) {
            listener = registered.remove(key);
        }
        if (listener != null) {
            manager().removeUpdates(listener);
        }
    }
}
