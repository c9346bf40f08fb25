package com.prinera.sabsdk.api.client.RtQuestBean;

import com.prinera.sabsdk.api.client.PublicBean.DevInfoBean;

public class RtGetDevInfo {
	public String PktType; // {
	public int StatusCode; // "PktType": "RtGetDevInfo",
	public String Status; // "StatusCode": 0, // 0为成功 "Status": "OK",
	/**
	 * DevInfo holds the device data returned with a successful reply.
	 */
	public DevInfoBean DevInfo;

	// DevInfo 查询到的设备信息
}
