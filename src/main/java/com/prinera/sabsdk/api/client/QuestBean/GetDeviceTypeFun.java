package com.prinera.sabsdk.api.client.QuestBean;

public class GetDeviceTypeFun {
	public String PktType = "GetDeviceTypeFun";// str u r 是 请求命令的类型
	public int DevType;// int u r 是 拟获取的设备类型
	public int Language;// int u r 是 是2:繁体中文，3:英语

	/**
	 * The second argument becomes Language; use the codes noted beside that field.
	 */
	public GetDeviceTypeFun(int devType, int language) {
		DevType = devType;
		Language = language;
	}

};
