package com.prinera.sabsdk.api.client.PublicBean;

/**
 * setInfoData copies every field except DevType and DevID, which DevBean takes from the list
 * entry.
 */
public class DevInfoBean {
	/** 拥有者名字 */
	public String OwnerName;
	/** 分配时间 */
	public String DevAssignTime;
	/** 到期时间 */
	public String ExpirationTime;
	/** 设备头像 */
	public String DevHead;
	/** IMSI号 */
	public String IMSI;
	/** 注册时间 */
	public String RegTime;
	/** 拥有者头像 */
	public String OwnerHead;
	/** 电话号 */
	public String PhoneNum;
	/** 拥有者 */
	public String Owner;
	/** IMEI号 */
	public String IMEI;
	/** ICCID号 */
	public String ICCID;
	/** 设备类型 */
	public int DevType;
	/** 设备型号 */
	public String DevMode;
	/**
	 *    按位表示的设备标志
	 *    Bit[0]:布防
	 *    Bit[1]:计费
	 *    Bit[2]:WiFi定位计费
	 *    Bit[3]:固件升级
	 *    Bit[8]:短连接设备
	 */
	public int DevClass;
	/** 设备名字 */
	public String DevName;
	/** 状态 */
	public int DevStatusCode;
	/** 设备编号 */
	public String DevID;
	/** 状态 */
	public String DevStatusText;
	/** 设备固件版本 */
	public String DevVer;

}
