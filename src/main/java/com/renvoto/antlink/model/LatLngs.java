/*
 * One read-only latitude and longitude pair, both 0.0 until filled.
 */
package com.renvoto.antlink.model;

public class LatLngs {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
