/*
 * Holds a single content string; nothing here sets it, only the getter reads it.
 */
package com.renvoto.antlink.model;

public class About {
    private String content;

    public String getContent() {
        return content;
    }
}
