/*
 * LBS position section of a status reply: coordinates, precision in meters, type and update time,
 * without altitude, speed or address.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class PositionLbsBean implements Serializable {
    private static final long serialVersionUID = 666666666L;
	/* 最新位置更新时间 */
    public String UpdateTime;
	/* 纬度 */
    public double Lat;
	/* 经度 */
    public double Lng;
	/* 精度(米)(LBS定位) */
    public int Precision;
	/* 定位类型 */
    public int Type;
}
