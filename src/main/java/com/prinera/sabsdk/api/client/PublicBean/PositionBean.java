/*
 * Current position section of a status reply: coordinates, precision in meters, type, altitude,
 * speed and update time. Address starts null and nothing in this class fills it.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class PositionBean implements Serializable {
    private static final long serialVersionUID = 666666666L;
	/* 纬度 */
    public double Lat;
	/* 经度 */
    public double Lng;
	/* 精度(米) */
    public int Precision;
	/* 定位类型 */
    public int Type;
	/* 最新位置更新时间 */
    public String UpdateTime;
    public double Altitude;
    public double Speed;
    /* 地址 */
    public String Address = null;
}
