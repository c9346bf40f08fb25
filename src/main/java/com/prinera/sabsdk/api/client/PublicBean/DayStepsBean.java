/*
 * Today's step count and its update time, read from the DaySteps section of a status reply.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class DayStepsBean implements Serializable {
    private static final long serialVersionUID = 666666666L;
	/* 最后今天步数信息更新时间 */
    public String UpdateTime;
    /* 步数 */
    public int Steps;
}
