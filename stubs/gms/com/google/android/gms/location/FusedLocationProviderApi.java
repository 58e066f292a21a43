// Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms.location):
// the same hand-on to the platform LocationManager, for a client and a LocationListener.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        // Works whether or not the client is connected, where the real call needs it connected.
        Looper looper = Looper.myLooper();
        new FusedLocationProviderClient(client.getContext()).request(listener, request, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        }, looper);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        new FusedLocationProviderClient(client.getContext()).remove(listener);
    }
}
