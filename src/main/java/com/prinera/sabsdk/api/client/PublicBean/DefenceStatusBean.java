/*
 * Arming section of a status reply: a 0 or 1 state and the time that state last changed.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class DefenceStatusBean implements Serializable {
    private static final long serialVersionUID = 666666666L;
	/* 布防状态(0 未布防)，(1 已布防) */
    public int Status;
    /* 最近布防状态的更改时间 */
    public String UpdateTime;
}
