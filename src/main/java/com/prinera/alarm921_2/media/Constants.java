/*
 * Holds shared constants and settings: byte result codes for add, delete and new-data events,
 * vendor type and CORP codes, a server address and port, and default device login fields.
 */
package com.prinera.alarm921_2.media;

public class Constants {
	/*添加广播*/
	public static final byte ADD_FAILED = 0x14;//添加失败
	public static final byte ADD_SUCCEED = 0x15;//添加成功

	/*删除广播*/
	public static final byte DELETE_FAILED = 0x12;//删除失败
	public static final byte DELETE_SUCCEED = 0x13;//删除成功

	/*显示View*/
	public static final byte NEW_DATA = 0x11;//显示数据

	/*URL请求链接地址信息*/
	public static final String server = "video-server.example";
	public static final int port = 8300;
	public static final int VENDOR_TYPE_HZXM = 0x05;
	public static final int VENDOR_TYPE_HZXM_IP = 0x01;
	public static final int VENDOR_TYPE_UMSP = 0x06;//联动优视平台
	
	public static final String UMID = "YOUR_UMID";
	/**
	 * Every non-final field here is mutable shared state that any class can change at run time;
	 * curVendor starts at -1.
	 */
	public static int curVendor = -1;//当前厂商
	public static int ChannelNo = 0;
	public static int StreamNo = 1;
	public static String ipAddr = "";
	public static int ipPort;
	public static String user = "admin";
	public static String password = "";
	public static String CloudID = "";
	public static final int VENDOR_UMSP = 1009;
	public static final int VENDOR_HZXM = 2060;//后台映射过来的CORP值
}
