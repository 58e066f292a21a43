/*
 * Google-backed LocationProvider. The constructor makes sure the shared GoogleApiHelper exists,
 * readiness and preparation go through its client, and it supplies GMapView as the map view and
 * GoogleLocationProvider as the location service. startLocation hands the listener to a
 * SingleGoogleLocator held as a BindableTask.
 */
package com.talsaro.sport.map.google;

import android.content.Context;

import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.base.location.GeoLocationListener;
import com.talsaro.sport.health.base.location.LocationProvider;
import com.talsaro.sport.health.base.location.LocationService;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.base.map.YDMapView;
import com.talsaro.sport.map.base.BindableTask;

public class GoogleMapControl extends LocationProvider {
    private BindableTask mapProvider = new SingleGoogleLocator();

    public GoogleMapControl() {
        // Running init here lets getInstance succeed in the other methods; later controllers reuse
        // the client created by the first one.
        GoogleApiHelper.init(AppContext.getContext());
    }

    @Override
    public boolean isReady() {
        try {
            // Any Throwable from this check is logged and reported as not ready.
            return GoogleApiHelper.getInstance().getClient().j();
        } catch (Throwable e) {
            LogHelper.error("LocMapControlGoogle", "prepared error: " + e.getMessage());
        }
        return false;
    }

    @Override
    public void prepare(PrepareCallback callback) {
        // The callback becomes GoogleApiHelper's one-shot callback, called once by the next
        // connection success or failure.
        GoogleApiHelper.getInstance().connect(callback);
    }

    @Override
    protected LocationService createService() {
        return new GoogleLocationProvider();
    }

    @Override
    public YDMapView createMapView(Context context) {
        return new GMapView(context);
    }

    @Override
    public void startLocation(GeoLocationListener listener) {
        mapProvider.attach(listener);
    }
}
