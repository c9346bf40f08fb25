package com.prinera.sabsdk.api.client.QuestBean;

/** 设置电子围栏是否启用 */
public class SetElectricBarrierEnable {
	public String PktType = "SetElectricBarrierEnable";// str u r 是 命令类型
	public String DevID;// str u r 是 设置围栏的设备账号 否
	public int IsOn;// IsOn int u r 是 1为启用,0为禁用

	/**
	 * Pass 1 to enable and 0 to disable; other values are stored unchecked.
	 */
	public SetElectricBarrierEnable(String devID, int isOn) {
		DevID = devID;
		IsOn = isOn;
	}
}
