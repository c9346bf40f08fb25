/*
 * Read-only entry with a title, an amount and a record date string, filled from JSON.
 */
package com.renvoto.antlink.model;

public class RiModel {
    private String title;
    private double amount;
    private String recordDate;

    public String getTitle() {
        return title;
    }

    public double getAmount() {
        return amount;
    }

    public String getRecordDate() {
        return recordDate;
    }
}
