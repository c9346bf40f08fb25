/*
 * Read-only set of six integer counters. Each getter returns its field, and every counter stays 0
 * when never filled.
 */
package com.renvoto.antlink.model;

public class GetCustomerTotal {
    private int alarms;
    private int days;
    private int myAlarms;
    private int requests;
    private int unAlarms;
    private int unMyAlarms;

    public int getAlarms() {
        return alarms;
    }

    public int getDays() {
        return days;
    }

    public int getMyAlarms() {
        return myAlarms;
    }

    public int getRequests() {
        return requests;
    }

    public int getUnAlarms() {
        return unAlarms;
    }

    public int getUnMyAlarms() {
        return unMyAlarms;
    }
}
