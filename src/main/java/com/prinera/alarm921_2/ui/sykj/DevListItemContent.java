package com.prinera.alarm921_2.ui.sykj;

/**
 * No constructor sets these fields, so they start as null or 0 until assigned.
 */
public class DevListItemContent {
	
	public String CloudID; 	//云账号,用来与服务器建立链接使用#相当于用户名
	public String ID;			//内部ID,基本没用这里
	public int Type;    	//0 传统主机设备,1带云功能ZG110
	public int OnlineStat; 	// 1在线 0不在线(去 getOnLdevList函数返回值中查找)
	public int OnDefStat;	//1布防 0撤防(去 getLdevDefenceList 函数中返回值中查找)
	public String Name;		//设备名
	public String Num;	 	//设备编号
	public String Pwd;		//设备的密码
	public String InIP;		//设备的内网IP地址
	public int PhonePort;	//向外提供视频的端口
	public int MediaPort;	//向外提供多媒体消息接受端口(主要用于接受图片,语音,文件发送)
	public String OutIP;    //设备的公网IP(depress)
	public String User;  	//设备用户名(一般是admin)
	public int ChannelNums; //连接设备视频通道个数
	public String DueDate;	//到期时间
	public String DefenceMapUrl;//防区地图下载路径

}
