package com.prinera.sabsdk.api.client.PublicBean;

/**
 * Latest work status report. How Val is read depends on Status.
 */
public class WrokStatus {
	public int Status; // 1 运动状态及运动步数 2 手表信息，包含关机、死机等 3 方向键功能
						// 关闭、开启、切换功能
	public int Val;	   // 运动步数
	public String UpDateTime;
}
