/*
 * Empty interface that YDMapView accepts as its marker-click listener type.
 */
package com.talsaro.sport.health.base.map;

public interface OnMarkerClickListener {
}
