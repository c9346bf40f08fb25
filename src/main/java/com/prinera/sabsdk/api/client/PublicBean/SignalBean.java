/*
 * Serializable holder of a signal percentage and its update-time string.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class SignalBean implements Serializable {

	private static final long serialVersionUID = 666666666l;

	public int Percent;

	public String UpdateTime;

}
