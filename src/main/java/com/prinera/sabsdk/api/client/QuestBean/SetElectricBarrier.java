package com.prinera.sabsdk.api.client.QuestBean;

import com.prinera.sabsdk.api.client.PublicBean.ElectricBarrierdData;

import java.util.List;

/** 设置电子围栏 */
public class SetElectricBarrier {
	public String PktType = "SetElectricBarrier";// str u r 是 命令类型
	public int DevType;// int u r 是 DevType,设备类型 int 0 默认为0
	public String DevID;// str u r 是 设置围栏的设备账号 否

	// 设置的电子围栏信息
	public List<ElectricBarrierdData> ElectricBarrier;

	/**
	 * The list is stored by reference, so caller changes made before sending show up in this
	 * request.
	 */
	public SetElectricBarrier(int DevType, String DevID,
		List<ElectricBarrierdData> ElectricBarrier) {
		this.DevType = DevType;
		this.DevID = DevID;
		this.ElectricBarrier = ElectricBarrier;
	}

}
