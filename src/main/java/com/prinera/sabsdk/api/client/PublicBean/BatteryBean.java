/*
 * Battery section of a status reply: charge percent, voltage and the last update time as text.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class BatteryBean implements Serializable {
    private static final long serialVersionUID = 666666666L;
	/* 电量百分比(0~100) */
    public int Percent;
    /* 最后电池信息更新时间 */
    public String UpdateTime;
    /* 电池电压(V) */
    public double Voltage;
}
