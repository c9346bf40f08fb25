package com.prinera.alarm921_2.ui.sykj;

/**
 * One smart-home device of the alarm host, filled by the native smart-home list calls.
 */
public class SmartHomeItem {
	
	public int ID;				//设备序号(删除、开关时使用)
	public String DomyID;		//智能家居设备ID
	public String ZoneName;		//所在区域名
	public String DomyName;		//设备名
	public int IsOpen;			//1开 0关

}
