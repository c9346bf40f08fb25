/*
 * Read-only row of an order list with identifiers, creation date, product, unit price, quantity
 * and two status codes; it has no setters, so reflection fills it from JSON.
 */
package com.renvoto.antlink.model;

public class Orders {
    private int orderId;
    private String number;
    private String createDate;
    private String productName;
    private String productPic;
    private double price;
    private int qty;
    /**
     * state and payStatus are raw integers; nothing here gives them meanings or limits their
     * range.
     */
    private int state;
    private int payStatus;

    public int getOrderId() {
        return orderId;
    }

    public String getNumber() {
        return number;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPic() {
        return productPic;
    }

    public double getPrice() {
        return price;
    }

    public int getQty() {
        return qty;
    }

    public int getState() {
        return state;
    }

    public int getPayStatus() {
        return payStatus;
    }
}
