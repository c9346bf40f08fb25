/*
 * QuestCallBack variant that makes onStart a no-op and leaves onOK, onFailed (both given a
 * JSONObject) and onTimeOut to subclasses.
 */
package com.prinera.sabsdk.api.core;

import org.json.JSONObject;

public abstract class JsonCallBack extends QuestCallBack {
	public JsonCallBack() {
		super();
	}

	public JsonCallBack(Object o) {
		super(o);
	}

	@Override
	public abstract void onOK(JSONObject json);

	@Override
	public abstract void onFailed(JSONObject json);

	@Override
	public void onStart() {

	}

	@Override
	public abstract void onTimeOut();
}
