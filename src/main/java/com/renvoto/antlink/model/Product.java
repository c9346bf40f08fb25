/*
 * Read-only product detail with a name, price, main picture and intro, plus a list of extra
 * picture URLs, each wrapped in Data.
 */
package com.renvoto.antlink.model;

import java.util.List;

public class Product {
    private int productId;
    private String name;
    /**
     * Price is a String here, so it is kept as received and must be parsed before any arithmetic.
     */
    private String price;
    private String mianPic;
    private String intro;
    private List<Data> pics;

    public int getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getMianPic() {
        return mianPic;
    }

    public String getIntro() {
        return intro;
    }

    public List<Data> getPics() {
        return pics;
    }

    /**
     * Static nested, so it can be created without an outer Product; each element of pics holds one
     * url.
     */
    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
