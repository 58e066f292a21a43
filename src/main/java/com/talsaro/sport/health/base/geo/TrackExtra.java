/*
 * Mutable row object for TrackExtraTable: a local id with intro and expand text, both defaulting
 * to empty.
 */
package com.talsaro.sport.health.base.geo;

public class TrackExtra{
    public long localId = 0;
    public String intro = "";
    public String expand = "";
}
