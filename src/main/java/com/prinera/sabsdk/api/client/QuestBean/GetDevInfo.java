package com.prinera.sabsdk.api.client.QuestBean;

public class GetDevInfo {
	/**
	 * Stores the device ID unchanged; PktType is already preset.
	 */
	public GetDevInfo(String id) {
		this.DevID = id;
	}

	public String PktType = "GetDevInfo";// str u r 是 请求命令的类型
	public String DevID;// str u r 是 拟查询的设备账号
}
