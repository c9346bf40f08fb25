/*
 * Write-only request body pairing a customer id with a device id string; AppContractImpl posts it
 * to Customer/UpdateCustomerDeviceId.
 */
package com.renvoto.antlink.model;

public class UpdateCustomerDeviceId {
    private int customerId;
    private String deviceId;

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
