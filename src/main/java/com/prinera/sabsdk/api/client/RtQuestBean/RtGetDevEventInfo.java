package com.prinera.sabsdk.api.client.RtQuestBean;

import com.prinera.sabsdk.api.client.PublicBean.EventInfoBean;

/**
 * Reply carrying one EventInfoBean. Check StatusCode before using EventInfo.
 */
public class RtGetDevEventInfo {
	public String PktType; // { "no": "10", "PktType": "RtGetDevEventInfo",
							// "StatusCode": 0, // 0为正常
	public int StatusCode;
	public String Status; // "status": "OK",
	public String No; // "no": "10",
	public EventInfoBean EventInfo;
}
