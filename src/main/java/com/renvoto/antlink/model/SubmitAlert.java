/*
 * Write-only request body for a customer's alert, carrying the customer id, a path string and an
 * address string.
 */
package com.renvoto.antlink.model;

public class SubmitAlert {
    private int customerId;
    private String path;
    private String address;

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
