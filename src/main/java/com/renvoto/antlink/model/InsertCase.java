/*
 * Write-only request body of a customer id, a type and a short text.
 */
package com.renvoto.antlink.model;

import com.google.gson.annotations.SerializedName;

public class InsertCase {
    private int customerId;
    private int type;
    /**
     * short is a Java keyword and can't be a field name, so Gson's annotation maps shortText to
     * the JSON key "short".
     */
    @SerializedName("short")
    private String shortText;

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShort(String shortText) {
        this.shortText = shortText;
    }
}
