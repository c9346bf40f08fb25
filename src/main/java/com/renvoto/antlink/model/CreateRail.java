/*
 * Write-only request body: a customer id and a polygon string, with setters and no getters.
 */
package com.renvoto.antlink.model;

public class CreateRail {
    private int customerId;
    private String polygon;

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setPolygon(String polygon) {
        this.polygon = polygon;
    }
}
