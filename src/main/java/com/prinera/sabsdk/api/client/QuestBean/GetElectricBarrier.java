package com.prinera.sabsdk.api.client.QuestBean;

/** 获取电子围栏 */
public class GetElectricBarrier {
	public String PktType = "GetElectricBarrier";// str u r 是 命令类型
	public int DevType;// int u r 是 DevType,设备类型 int 0 默认为0
	public String DevID;// str u r 是 获取的设备账号 否

	/**
	 * Parameters shadow the fields, hence the this-qualified assignments.
	 */
	public GetElectricBarrier(int DevType, String DevID) {
		this.DevType = DevType;
		this.DevID = DevID;
	}
}
