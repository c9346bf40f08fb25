// Stand-in for the XM camera SDK's Wi-Fi helper: the gateway address of the current Wi-Fi network.
package com.lib.funsdk.support.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

public class DeviceWifiManager {
	private final Context mContext;

	public DeviceWifiManager(Context context) {
		mContext = context;
	}

	public String getGatewayIp() {
		DhcpInfo info = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
		if (info == null) return null;
		int ip = info.gateway;
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
	}
}
