/*
 * Serializable holder of a temperature reading, Val, and its update-time string.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class TemperatureBean implements Serializable {
	private static final long serialVersionUID = 666666666l;
	public double Val;
	public String UpdateTime;

}
