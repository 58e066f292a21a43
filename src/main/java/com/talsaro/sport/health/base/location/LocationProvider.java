/*
 * Abstract location backend that prepares itself with an asynchronous callback, starts location
 * requests, creates map views, and lazily creates one LocationService that later calls reuse.
 */
package com.talsaro.sport.health.base.location;

import android.content.Context;

import com.talsaro.sport.health.base.map.YDMapView;

public abstract class LocationProvider {
    protected LocationService service;
    /**
     * Creates the service on the first call and returns that same instance afterwards.
     */
    public LocationService getService(){
        if (service == null){
            service = createService();
        }
        return service;
    }
    protected abstract LocationService createService();
    public interface  PrepareCallback{
        void onPrepareFinished(boolean success,String message);
    }
    public abstract void prepare(PrepareCallback callback);
    public abstract void startLocation(GeoLocationListener listener);
    public abstract YDMapView createMapView(Context context);
    public abstract boolean isReady();
}
