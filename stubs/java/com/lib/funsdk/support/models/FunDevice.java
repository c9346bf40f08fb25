// Stand-in for the XM camera SDK's FunDevice: one camera known to FunSupport.
package com.lib.funsdk.support.models;

public class FunDevice {
	private static int sLastId;

	public String loginName = "admin";
	public String loginPsw = "";
	public FunDevType devType;
	public FunDevStatus devStatus;
	public boolean isRemote = true;
	public int CurrChannel;

	private final int mId = ++sLastId;
	private final String mDevSn;
	private boolean mLogin;

	public FunDevice(String devSn) {
		mDevSn = devSn;
	}

	public String getDevSn() {
		return mDevSn;
	}

	public int getId() {
		return mId;
	}

	public boolean hasLogin() {
		return mLogin;
	}

	public boolean hasConnected() {
		return mLogin;
	}

	// Set by FunSupport when a login succeeds.
	public void setLogin(boolean login) {
		mLogin = login;
	}

	// No configs are cached in this stand-in, so there is nothing to drop.
	public void invalidConfig(String configName) {
	}
}
