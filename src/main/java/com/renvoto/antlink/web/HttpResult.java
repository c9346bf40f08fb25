/*
 * Gson target for a server reply, holding a status, a message and a list of T, with getters only.
 */
package com.renvoto.antlink.web;

import java.util.List;

public class HttpResult<T> {
    private int status;
    private String msg;
    private List<T> list;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getList() {
        return list;
    }
}
