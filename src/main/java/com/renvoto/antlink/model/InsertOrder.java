/*
 * Write-only order request body: customer, address and product ids, a quantity and yue. All are
 * ints that stay 0 when their setter is not called.
 */
package com.renvoto.antlink.model;

public class InsertOrder {
    private int customerId;
    private int addressId;
    private int productId;
    private int qty;
    private int yue;

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setYue(int yue) {
        this.yue = yue;
    }
}
