/*
 * Computes the great-circle distance between two longitude and latitude pairs given in degrees. A
 * static helper works on raw coordinates, and subclasses implement the abstract method for
 * GeoPoint pairs.
 */
package com.talsaro.sport.health.base.location;

import com.talsaro.sport.health.base.geo.GeoPoint;

public abstract class DistanceCalculator {
    /**
     * Converts each point to a unit vector on the sphere and takes the straight-line chord between
     * them; asin(chord / 2) is half the central angle. That angle is multiplied by the constant
     * and then by 1.02. Arguments come longitude first, then latitude.
     */
    public static double calculateDistance(double lng1,double lat1,double lng2,double lat2)
    {
        // degrees to radians
        double lng_a = lng1 * 0.01745329251994329;
        double lat_a = lat1 * 0.01745329251994329;
        double lng_b = lng2 * 0.01745329251994329;
        double lat_b = 0.01745329251994329 * lat2;
        double sin_lng_a = Math.sin(lng_a);
        double sin_lat_a = Math.sin(lat_a);
        double cos_lng_a = Math.cos(lng_a);
        double cos_lat_a = Math.cos(lat_a);
        double sin_lng_b = Math.sin(lng_b);
        double sin_lat_b = Math.sin(lat_b);
        double cos_lng_b = Math.cos(lng_b);
        double cos_lat_b = Math.cos(lat_b);
        double[] vec_unit_a = new double[3];
        double[] vec_unit_b = new double[3];
        // Spherical to Cartesian: x = cos(lat)cos(lng), y = cos(lat)sin(lng), z = sin(lat).
        vec_unit_a[0] = cos_lng_a * cos_lat_a;
        vec_unit_a[1] = cos_lat_a * sin_lng_a;
        vec_unit_a[2] = sin_lat_a;
        vec_unit_b[0] = cos_lng_b * cos_lat_b;
        vec_unit_b[1] = cos_lat_b * sin_lng_b;
        vec_unit_b[2] = sin_lat_b;
        // The cast to float cuts the result to single precision before the 1.02 factor; identical
        // points give 0.
        double distance = (float) (Math.asin(Math.sqrt((vec_unit_a[0]-vec_unit_b[0])*(vec_unit_a[0]-vec_unit_b[0])
                +(vec_unit_a[1]-vec_unit_b[1])*(vec_unit_a[1]-vec_unit_b[1])
                +(vec_unit_a[2]-vec_unit_b[2])*(vec_unit_a[2]-vec_unit_b[2])
        )/2)* 1.27420015798544E07) * 1.02F;
        return distance;
    }
    public abstract double distance(GeoPoint p1,GeoPoint p2);
}
