/*
 * A lazily created, shared source of map helpers, always backed by the Google map classes.
 */
package com.talsaro.sport.health.controller;

import com.talsaro.sport.health.base.location.DistanceCalculator;
import com.talsaro.sport.health.base.location.LocationProvider;
import com.talsaro.sport.map.google.GoogleDistanceCalculator;
import com.talsaro.sport.map.google.GoogleMapControl;

public class MapManager {

    private volatile static MapManager instance;
    private LocationProvider provider;

    private MapManager() {

    }

    public static MapManager getInstance() {
        if (instance == null) {
            synchronized (MapManager.class) {
                if (instance == null) {
                    instance = new MapManager();
                }
            }
        }
        return instance;
    }

    /**
     * mapType is not read; each call returns a new GoogleDistanceCalculator.
     */
    public DistanceCalculator createDistanceCalculator(int mapType) {

        return new GoogleDistanceCalculator();
    }

    /**
     * type is not read. The first call creates a GoogleMapControl, and every later call returns
     * that same object.
     */
    public LocationProvider getLocationProvider(int type) {
        if (provider != null) {
            return provider;
        }
        provider = new GoogleMapControl();
        return provider;
    }

}
