/*
 * Shared settings: LOG_LV is 5 while DEBUG is true and 2 otherwise, and QUEST_TIMEOUTS is 12000
 * ms.
 */
package com.prinera.sabsdk.api.core;

public class Contance {

	public static final boolean DEBUG = true;
	public static final int LOG_LV = DEBUG ? 5 : 2;
	public static String VERSION_PLATFORM = "suianbo";
	public static String VIDEO_SERVER = "video.example";
	public static String WeChat_AppID = "";
	public static final int REFRESH_DEVLIST = 666;

	public static int QUEST_TIMEOUTS = 1000 * 12;

	public static int LUA_ONTIMER_MILL_SEC_FOREGROUND = 1000 * 12;

	

}
