/*
 * Basic device list entry; DevBean.setData copies its four fields first.
 */
package com.prinera.sabsdk.api.client.PublicBean;

public class ListOfDevBean {
	public int IsMine;
	public int DevType;
	public String DevID;
	public String DevGroupID;
}
