/*
 * Alarm section of a status reply: a numeric alarm state plus the time it last changed.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class AlarmBean implements Serializable {
    private static final long serialVersionUID = 666666666L;
	/* 报警状态 */
    public int Status;
	/* 最近状态的更改时间 */
    public String UpdateTime;
}
