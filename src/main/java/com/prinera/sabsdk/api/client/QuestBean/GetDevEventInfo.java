package com.prinera.sabsdk.api.client.QuestBean;

public class GetDevEventInfo {
	public String PktType = "GetDevEventInfo";// str u r 是 请求命令的类型
	public String DevID;// str u r 是 拟请求的设备账号
	public String EventID;// str u r 是 拟获取的事件ID

	/**
	 * Both IDs are stored exactly as given and are not checked.
	 */
	public GetDevEventInfo(String devID, String evtID) {
		DevID = devID;
		EventID = evtID;
	}
}
