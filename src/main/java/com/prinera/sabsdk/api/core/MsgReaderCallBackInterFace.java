/*
 * Package-private callback contract: start, data received, timeout and end notifications.
 */
package com.prinera.sabsdk.api.core;

// 数据回调接口
interface MsgReaderCallBackInterFace {
	public void onStart();

	public void onRev(Object data);

	public void onTimeOut();

	public void onEnd();
}
