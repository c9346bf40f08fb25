/*
 * Adapts the callback interface to four abstract hooks. onStart calls Start. onRev casts its
 * argument to JSONObject and calls Rev, onTimeOut calls TimeOut, and both then run End through
 * onEnd.
 */
package com.prinera.sabsdk.api.core;

import org.json.JSONObject;

public abstract class MsgReaderCallBack implements
	MsgReaderCallBackInterFace {
	public boolean isRevEnd = true;

	@Override
	public void onStart() {
		Start();
	}

	@Override
	public void onRev(Object json) {
		Rev((JSONObject) json);
		onEnd();
	}

	@Override
	public void onTimeOut() {
		TimeOut();
		onEnd();
	}

	@Override
	public void onEnd() {
		End();
	}

	public abstract void Start();

	public abstract void Rev(JSONObject json);

	public abstract void TimeOut();

	public abstract void End();
}
