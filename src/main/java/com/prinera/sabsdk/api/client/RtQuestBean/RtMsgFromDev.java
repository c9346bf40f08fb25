/*
 * Reply to a device message: the constructor echoes the given No and sets PktType RtMsgFromDev,
 * StatusCode 0 and Status OK.
 */
package com.prinera.sabsdk.api.client.RtQuestBean;

public class RtMsgFromDev {

	public RtMsgFromDev(String no) {
		this.No = no;
		PktType = "RtMsgFromDev";
		StatusCode = 0;
		Status = "OK";
	}

	public String PktType;// { "no": "10", "PktType": "RtMsgFromDev",
							// "StatusCode": 0, "Status": "OK",
	public int StatusCode;
	public String Status;
	public String No;// "no": "10",
}
