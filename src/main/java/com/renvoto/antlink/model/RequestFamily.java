/*
 * Write-only request body linking a customer id to a family id; with no getters, its values leave
 * only through serialization.
 */
package com.renvoto.antlink.model;

public class RequestFamily {
    private int customerId;
    private int familyId;

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }
}
