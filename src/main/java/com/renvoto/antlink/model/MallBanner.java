/*
 * Read-only holder of one banner image file path.
 */
package com.renvoto.antlink.model;

public class MallBanner {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }
}
