// Stand-in for the XM camera SDK's error texts.
package com.lib.funsdk.support;

public class FunError {
	static final int DEV_OFFLINE = -10001;
	static final int NOT_LOGIN = -10002;
	static final int BAD_PASSWORD = -10003;

	public static String getErrorStr(Integer errId) {
		if (errId == null) return "";
		switch (errId) {
			case DEV_OFFLINE: return "设备不在线";
			case NOT_LOGIN: return "设备未登录";
			case BAD_PASSWORD: return "用户名或密码错误";
			default: return "错误" + errId;
		}
	}
}
