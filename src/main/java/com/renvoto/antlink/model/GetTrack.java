/*
 * One track point; YunDongGuiJiActivity draws a list of these in order.
 */
package com.renvoto.antlink.model;

public class GetTrack {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
