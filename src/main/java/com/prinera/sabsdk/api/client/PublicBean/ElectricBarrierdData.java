/*
 * A named fence with a type code and its boundary as latitude/longitude points, kept in list
 * order.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.util.List;

public class ElectricBarrierdData {
	/** 类型 */
	public int Property;
	/** 名字 */
	public String Name;
	/** 区域 */
	public List<AreaBean> Area;

	public static class AreaBean {
		public double Lat;
		public double Lng;
	}
}
