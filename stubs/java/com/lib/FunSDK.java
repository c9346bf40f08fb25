// Stand-in for the XM camera SDK's FunSDK entry point (only the local device password is used).
package com.lib;

import java.util.HashMap;
import java.util.Map;

public class FunSDK {
	private static final Map<String, String[]> sLocalPwd = new HashMap<String, String[]>();

	public static int DevSetLocalPwd(String devSn, String user, String pwd) {
		sLocalPwd.put(devSn, new String[]{user, pwd});
		return 0;
	}
}
