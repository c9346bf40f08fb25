/*
 * Generic response envelope: a status code, a message, and a payload given as one data object, a
 * list or a file URL.
 */
package com.renvoto.antlink.network;

import java.util.List;

public class Result<T> {
    private int status;
    private String msg;
    private T data;
    /**
     * list and data share the type T; any field absent from the JSON stays null, so callers check
     * the one they expect.
     */
    private List<T> list;
    private String fileUrl;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public List<T> getList() {
        return list;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
