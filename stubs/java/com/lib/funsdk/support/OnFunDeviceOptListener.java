// Stand-in for the XM camera SDK's per-device operation listener.
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

public interface OnFunDeviceOptListener {
	void onDeviceLoginSuccess(FunDevice funDevice);
	void onDeviceLoginFailed(FunDevice funDevice, Integer errId);
	void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq);
	void onDeviceGetConfigFailed(FunDevice funDevice, Integer errId);
	void onDeviceSetConfigSuccess(FunDevice funDevice, String configName);
	void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errId);
	void onDeviceChangeInfoSuccess(FunDevice funDevice);
	void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errId);
	void onDeviceOptionSuccess(FunDevice funDevice, String option);
	void onDeviceOptionFailed(FunDevice funDevice, String option, Integer errId);
	void onDeviceFileListChanged(FunDevice funDevice);
	void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] datas);
	void onDeviceFileListGetFailed(FunDevice funDevice);
}
