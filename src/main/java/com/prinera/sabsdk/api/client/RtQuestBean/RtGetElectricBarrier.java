/*
 * Response holder for PktType RtGetElectricBarrier: status code and text, device type and ID, and
 * the ElectricBarrierdData list.
 */
package com.prinera.sabsdk.api.client.RtQuestBean;

import com.prinera.sabsdk.api.client.PublicBean.ElectricBarrierdData;

import java.util.List;

public class RtGetElectricBarrier {
	public String PktType; // { "no": "10", "PktType": "RtGetElectricBarrier",
	public int StatusCode; // "StatusCode": 0, "Status": "OK", "DevType": 0, "DevID": "22000011",
	public String Status;
	public int DevType;
	public String DevID;
	public List<ElectricBarrierdData> ElectricBarrier;

}
