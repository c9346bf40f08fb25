// Stand-in for the XM camera SDK's store of device passwords.
package com.lib.funsdk.support;

import java.util.HashMap;
import java.util.Map;

public class FunDevicePassword {
	private static final FunDevicePassword sInstance = new FunDevicePassword();
	private final Map<String, String> mPasswords = new HashMap<String, String>();

	public static FunDevicePassword getInstance() {
		return sInstance;
	}

	public void saveDevicePassword(String devSn, String pwd) {
		mPasswords.put(devSn, pwd);
	}
}
