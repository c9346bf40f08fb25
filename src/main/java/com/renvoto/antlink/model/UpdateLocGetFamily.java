/*
 * Write-only request body with a customer's latitude, longitude and railout flag.
 */
package com.renvoto.antlink.model;

public class UpdateLocGetFamily {
    private int customerId;
    private double lat;
    private double lng;
    /**
     * A primitive, so an unset flag is sent as false rather than left out.
     */
    private boolean railout;

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setRailout(boolean railout) {
        this.railout = railout;
    }
}
