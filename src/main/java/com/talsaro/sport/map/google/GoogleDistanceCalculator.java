/*
 * Computes the distance in metres between two latitude/longitude points on a spherical earth. Each
 * point becomes a unit vector, and the straight-line chord between the two vectors is turned back
 * into an arc length along the surface.
 */
package com.talsaro.sport.map.google;

import com.talsaro.sport.health.base.geo.GeoPoint;
import com.talsaro.sport.health.base.location.DistanceCalculator;

public class GoogleDistanceCalculator extends DistanceCalculator {
    @Override
    public double distance(GeoPoint startPoint, GeoPoint endPoint) {
        double lon1 = startPoint.longitude;
        double lan1 = startPoint.latitude;
        double lon2 = endPoint.longitude;
        double lan2 = endPoint.latitude;
        // Multiplying by pi/180 turns degrees into radians, which Math.sin and Math.cos expect.
        lon1 = lon1 * 0.01745329251994329;
        lan1 = lan1 * 0.01745329251994329;
        lon2 = lon2 * 0.01745329251994329;
        lan2 = lan2 * 0.01745329251994329;

        double[] earth01 = new double[3];
        double[] earth02 = new double[3];
        double sinlon01 = Math.sin(lon1);
        double sinlan01 = Math.sin(lan1);
        double coslan01 = Math.cos(lan1);
        double coslon01 = Math.cos(lon1);

        double coslon02 = Math.cos(lon2);
        double coslan02 = Math.cos(lan2);
        double sinlon02 = Math.sin(lon2);
        double sinlan02 = Math.sin(lan2);
        // (cos lat · cos lon, cos lat · sin lon, sin lat) is the point's position on a unit
        // sphere, so both vectors have length 1.
        earth01[0] = coslan01 * coslon01;
        earth01[1] = coslan01 * sinlon01;
        earth01[2] = sinlan01;
        earth02[0] = coslan02 * coslon02;
        earth02[1] = coslan02 * sinlon02;
        earth02[2] = sinlan02;
        double distance;
        // This is the squared chord length between the two unit vectors. It lies in the range 0 to
        // 4.
        distance = (earth01[0] - earth02[0]) * (earth01[0] - earth02[0]) + (earth01[1] - earth02[1]) * (earth01[1] - earth02[1]) + (earth01[2] - earth02[2]) * (earth01[2] - earth02[2]);

        distance = Math.sqrt(distance);
        // Half the chord equals sin(θ/2), where θ is the central angle. So asin gives θ/2, and
        // multiplying by the diameter gives radius·θ. For example, two equator points 90° apart
        // have chord √2, half-chord 0.7071 and asin π/4, which gives about 1.0008E7 m before the
        // 2% increase.
        distance = distance / 2;
        // earth diameter in metres
        double sa = 1.27420015798544E07;

        distance = Math.asin(distance);

        distance = distance * sa;

        // great-circle distance, narrowed to float and raised by 2%
        return (float) distance * 1.02f;
    }

}
