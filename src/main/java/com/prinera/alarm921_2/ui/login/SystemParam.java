/*
 * Bundles the main and backup domains and ports of the account server and the main server for a
 * work mode. The int constructor fills them from a fixed table keyed by the mode constants.
 */
package com.prinera.alarm921_2.ui.login;

public class SystemParam {
	public static final int WORKMODE_SYKJ=0;
	public static final int WORKMODE_SYJJA=1;
	public static final int WORKMODE_SYBJ=2;
	public int ModeCode;
	public String AMDomain;		//account链接服务器域名
	public String ASDomain;		//account备份链接域名
	public String MMDomain;		//mainsvr链接域名
	public String MSDomain;		//mainsvr备份链接域名
	public int AMPort;			//account链接服务器端口
	public int ASPort;			//account备份链接端口
	public int MMPort;			//mainsvr链接端口
	public int MSPort;			//mainsvr备份链接端口
	
	public SystemParam(){
		ModeCode = 0;
		AMDomain = "";
		ASDomain = "";
		MMDomain = "";
		MSDomain = "";
		AMPort = 0;
		ASPort = 0;
		MMPort = 0;
		MSPort = 0;
	}
	/**
	 * Only the first two modes get addresses, and neither has a backup domain or port.
	 * WORKMODE_SYBJ leaves every field empty or zero. A code outside the three constants skips the
	 * switch, leaving the strings null and the ints, ModeCode included, at zero.
	 */
	public SystemParam(int WorkMode){
		switch(WorkMode){
		case WORKMODE_SYKJ:
			ModeCode = WORKMODE_SYKJ;
			AMDomain = "server-a.example";
			ASDomain = "";
			MMDomain = "server-a.example";
			MSDomain = "";
			AMPort = 8888;
			ASPort = 0;
			MMPort = 9000;
			MSPort = 0;
			break;
		case WORKMODE_SYJJA:
			ModeCode = WORKMODE_SYJJA;
			AMDomain = "server-b.example";
			ASDomain = "";
			MMDomain = "server-b.example";
			MSDomain = "";
			AMPort = 7777;
			ASPort = 0;
			MMPort = 8000;
			MSPort = 0;
			break;
		case WORKMODE_SYBJ:
			ModeCode = WORKMODE_SYBJ;
			AMDomain = "";
			ASDomain = "";
			MMDomain = "";
			MSDomain = "";
			AMPort = 0;
			ASPort = 0;
			MMPort = 0;
			MSPort = 0;
			break;
		}
	}

}
