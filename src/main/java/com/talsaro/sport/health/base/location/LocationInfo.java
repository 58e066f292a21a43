/*
 * A plain holder with public fields and no behaviour. Coordinates default to 0.0 and the address
 * strings to null until a caller fills them.
 */
package com.talsaro.sport.health.base.location;

/**
 * One located position and, when the geocoder found one, its address.
 */
public class LocationInfo {
    public double latitude;
    public double longitude;
    /** True once the address fields below were filled. */
    public boolean hasAddress;
    public String address;
    public String province;
    public String city;
    public String area;
    public String cityCode;
    public String postalCode;
    public String countryName;
}
