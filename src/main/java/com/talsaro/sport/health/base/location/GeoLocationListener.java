/*
 * Callback that receives one location result together with an error message string.
 */
package com.talsaro.sport.health.base.location;

public interface GeoLocationListener {
    public void onGelLocation(final LocationInfo locationInfo, final String errMsg);
}
