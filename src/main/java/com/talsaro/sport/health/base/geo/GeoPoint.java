/*
 * Plain mutable latitude/longitude pair that TrackPoint extends.
 */
package com.talsaro.sport.health.base.geo;

public class GeoPoint{
    public double latitude;
    public double longitude;
}
