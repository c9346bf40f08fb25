/*
 * GPS position section of a status reply, with the same fields as PositionBean in a different
 * order. Address starts null and is not filled here.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class PositionGpsBean implements Serializable {
    private static final long serialVersionUID = 666666666L;
	/* 最新位置更新时间 */
    public String UpdateTime;
	/* 纬度 */
    public double Lat;
	/* 经度 */
    public double Lng;
	/* 精度(米)(GPS定位) */
    public int Precision;
	/* 定位类型 */
    public int Type;
    /* 海拔 */
    public double Altitude;
    /* 速度 */
    public double Speed;
    /* 地址 */
    public String Address = null;

}
