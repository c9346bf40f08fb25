package com.prinera.sabsdk.api.client.QuestBean;

public class GetDevEventListByTime {

	public String PktType = "GetDevEventListByTime";// str u r 是 请求命令的类型
	public int DevType;// int u r 是 设备类型
	public String DevID;// str u r 是 设备账号
	public String StartTime;// time u r 是 开始时间，UTC时间
	public String EndTime;// time u r 是 结束时间，UTC时间
	public int StartIndex;// int u r 是 从序号为StartIndex的事件开始获取，序号从0开始
	public int LimitNum;// int u r 是 拟一次获取的事件数目
	public int EventClass; // int u r 是 查询指定的消息，0 全部，1
							// 指定报警(SOS，跌倒，电量，超速等24条)。2 指定围栏 (具体参考事件约束 24条之外的所有事件)

	public GetDevEventListByTime(int devType, String devID, String STTime,
		String ETTime, int startIndex, int pageCnt, int typeIndex,
		int eventType) {
		DevType = devType;
		DevID = devID;
		StartTime = STTime;
		EndTime = ETTime;
		StartIndex = startIndex;
		LimitNum = pageCnt;
		EventClass = eventType;
	}
}
