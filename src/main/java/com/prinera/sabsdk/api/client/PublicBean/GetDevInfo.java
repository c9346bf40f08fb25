/*
 * Request packet asking for one device's details, with PktType fixed to GetDevInfo.
 */
package com.prinera.sabsdk.api.client.PublicBean;

public class GetDevInfo {
	public String PktType = "GetDevInfo";
	public String DevID;
	public GetDevInfo(String devID) {
		DevID = devID;
	}
}
