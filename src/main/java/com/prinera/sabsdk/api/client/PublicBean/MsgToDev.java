/*
 * Request packet carrying message text to one device. PktType is fixed, TempBox always starts at
 * 0, and the two-argument constructor sets DevType to 0.
 */
package com.prinera.sabsdk.api.client.PublicBean;

public class MsgToDev {
	public String PktType = "MsgToDev";
	public int DevType;
	/** 节点编号 */
	public String DevID;
	/** 消息数据 */
	public String MsgData;
	public int TempBox;

	public MsgToDev(String devID, String msgData)
	{
		DevType = 0;
		DevID = devID;
		MsgData = msgData;
		TempBox = 0;
	}

	public MsgToDev(int type,String devID,String msgData){
		DevType = type;
		DevID = devID;
		MsgData = msgData;
		TempBox = 0;
	}
}
