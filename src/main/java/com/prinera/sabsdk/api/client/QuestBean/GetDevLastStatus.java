package com.prinera.sabsdk.api.client.QuestBean;

public class GetDevLastStatus {
	public String PktType = "GetDevLastStatus";// str u r 是 请求命令的类型
	public String DevID;// str u r 是 拟获取的设备ID

	/**
	 * Stores the device ID as given; no validation happens here.
	 */
	public GetDevLastStatus(String devID) {
		DevID = devID;
	}
};
