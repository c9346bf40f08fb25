/*
 * Read-only pair of a creation time string and a path.
 */
package com.renvoto.antlink.model;

public class FangHu {
    private String createTime;
    private String path;

    public String getCreateTime() {
        return createTime;
    }

    public String getPath() {
        return path;
    }
}
