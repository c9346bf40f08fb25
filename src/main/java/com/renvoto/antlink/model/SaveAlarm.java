/*
 * Write-only request body pairing a customer id with an alarm id.
 */
package com.renvoto.antlink.model;

public class SaveAlarm {
    private int customerId;
    private int alarmId;

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }
}
