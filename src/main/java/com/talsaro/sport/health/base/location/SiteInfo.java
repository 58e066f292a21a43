/*
 * Holds a place's address parts, phone, name, coordinates and city code. The setters for address
 * parts and coordinates return true unconditionally. Phone and name have no setters, so within
 * this class they keep their default null. The identifier is the phone's text form.
 */
package com.talsaro.sport.health.base.location;

import com.talsaro.sport.health.base.entity.BaseEntity;

import java.io.Serializable;

public class SiteInfo extends BaseEntity implements Serializable {
    private String province;
    private String city;
    private String area;
    private String address;
    private String phone;
    private String name;
    /**
     * Coordinates stay 0.0 until set.
     */
    private double longitude;
    private double latitude;
    /**
     * When loaded by SiteInfoManager, this becomes -1 if the stored JSON lacks it.
     */
    private String cityCode;

    public String getProvince() {
        return province;
    }

    /**
     * Returns true unconditionally, so the result carries no success information.
     */
    public boolean setProvince(String province) {
        this.province = province;
        return true;
    }

    public String getCity() {
        return city;
    }

    public boolean setCity(String city) {
        this.city = city;
        return true;
    }

    public String getArea() {
        return area;
    }

    public boolean setArea(String area) {
        this.area = area;
        return true;
    }

    public String getAddress() {
        return address;
    }

    public boolean setAddress(String address) {
        this.address = address;
        return true;
    }

    public String getPhone() {
        return phone;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean setLongitude(double longitude) {
        this.longitude = longitude;
        return true;
    }

    public double getLatitude() {
        return latitude;
    }

    public boolean setLatitude(double latitude) {
        this.latitude = latitude;
        return true;
    }

    /**
     * Builds a one-line summary of every field except cityCode; null fields print as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("toString: province:");
        sb.append(province);
        sb.append(" city:");
        sb.append(city);
        sb.append(" area:");
        sb.append(area);
        sb.append(" address:");
        sb.append(address);
        sb.append(" phone:");
        sb.append(phone);
        sb.append(",name:");
        sb.append(name);
        sb.append(" longitude:");
        sb.append(longitude);
        sb.append(" latitude:");
        sb.append(latitude);
        return sb.toString();
    }

    /**
     * Uses the phone as identity. String.valueOf turns a null phone into the text null, so every
     * site without a phone shares that identifier.
     */
    @Override
    public String getId() {
        return String.valueOf(phone);
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
