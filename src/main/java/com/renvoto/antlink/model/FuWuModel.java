/*
 * Read-only summary of an alarm: its id, creation and finish times as strings, toCustomerName and
 * a type string, with no setters.
 */
package com.renvoto.antlink.model;

public class FuWuModel {
    private int alarmId;
    private String createTime;
    private String finishTime;
    private String toCustomerName;
    private String type;

    public int getAlarmId() {
        return alarmId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getToCustomerName() {
        return toCustomerName;
    }

    public String getType() {
        return type;
    }
}
