/*
 * Railout record: the customer it belongs to, its name, its creation time, whether it has been
 * read, and two coordinate pairs. Only the id and the coordinates have setters, so the rest comes
 * from deserialization.
 */
package com.renvoto.antlink.model;

import java.io.Serializable;

public class RailoutModel implements Serializable {
    private int railoutId;
    private int customerId;
    private String name;
    private String createTime;
    /**
     * readed is a primitive, so it is false when absent from the source data.
     */
    private boolean readed;
    private double lat;
    private double lng;
    private double lat2;
    private double lng2;

    public int getRailoutId() {
        return railoutId;
    }

    public void setRailoutId(int railoutId) {
        this.railoutId = railoutId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getName() {
        return name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isReaded() {
        return readed;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * lat2 and lng2 can be set but have no getters, so they leave the object only through
     * serialization.
     */
    public void setLat2(double lat2) {
        this.lat2 = lat2;
    }

    public void setLng2(double lng2) {
        this.lng2 = lng2;
    }
}
