package com.prinera.sabsdk.api.client.PublicBean;

/**
 * MsgData is read according to EventType; times and IDs are kept as strings.
 */
public class EventInfoBean {
	/**	设备编号 */
	public String DevID;
	/**	事件类型 */
	public String EventType;
	/**	事件数据， 根据事件类型确定 */
	public String MsgData;
	/**	事件发生时间 */
	public String Time;
	/**	事件ID */
	public String EventID;

}
