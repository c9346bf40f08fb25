/*
 * Serializable holder for a single integer switch field, IsOn.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class WeiXinNotifyBean implements Serializable {
	private static final long serialVersionUID = 666666666l;
	public int IsOn;
}
