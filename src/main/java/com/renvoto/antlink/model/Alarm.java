/*
 * Read-only alarm record. Every field has a getter and none has a setter or constructor, so values
 * can only be filled reflectively, for example by a JSON mapper. Times are kept as unparsed
 * strings and the position as a lat/lng pair.
 */
package com.renvoto.antlink.model;

import java.util.ArrayList;

public class Alarm {
    private String address;
    private int alarmId;
    private String companyName;
    private String createTime;
    private String fCustomerName;
    private String feedback;
    private String finishTime;
    /**
     * Plain doubles stay 0.0 when never filled, which cannot be told apart from a real 0
     * coordinate.
     */
    private double lat;
    private double lng;
    private String phone;
    /**
     * Null until filled. getPics returns this list itself, not a copy, so changes made through it
     * affect this alarm.
     */
    private ArrayList<AlarmPicModel> pics;
    private String receiveTime;
    private String remark;
    private int state;
    private String toCustomerName;
    private String type;
    private String videoUrl;

    public String getAddress() {
        return address;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFCustomerName() {
        return fCustomerName;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPhone() {
        return phone;
    }

    public ArrayList<AlarmPicModel> getPics() {
        return pics;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public String getRemark() {
        return remark;
    }

    public int getState() {
        return state;
    }

    public String getToCustomerName() {
        return toCustomerName;
    }

    public String getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
