/*
 * Read-only record of one order: product name, picture and price, the amount paid, and the
 * recipient's name, phone and address. It has no setters and no constructor arguments, so its
 * fields can be filled only by reflection, as the Gson converter does for response bodies.
 */
package com.renvoto.antlink.model;

public class Order {
    private int orderId;
    private String productName;
    private String productPic;
    private double price;
    private double payAmount;
    private String name;
    private String phone;
    private String address;

    public int getOrderId() {
        return orderId;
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

    public double getPayAmount() {
        return payAmount;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }
}
