package com.renvoto.antlink.model;

public class GetTrack {
    private double lat;
    private double lng;
    private String createTime;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getCreateTime() {
        return createTime;
    }
}
