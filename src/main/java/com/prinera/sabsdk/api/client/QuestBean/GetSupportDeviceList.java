package com.prinera.sabsdk.api.client.QuestBean;

/**
 * Carries only the command type; this request has no parameters.
 */
public class GetSupportDeviceList {
	public String PktType = "GetSupportDeviceList";// str u r 是 请求命令的类型
}
