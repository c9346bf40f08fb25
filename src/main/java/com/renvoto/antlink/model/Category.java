/*
 * Holds one picture path, read by getMianPic; no setter exists.
 */
package com.renvoto.antlink.model;

public class Category {
    private String mianPic;

    public String getMianPic() {
        return mianPic;
    }
}
