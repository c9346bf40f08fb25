/*
 * Predicate deciding whether a message concerns a reader; getDefalut returns a filter that rejects
 * every message.
 */
package com.prinera.sabsdk.api.core;

import org.json.JSONObject;

/**返回是否為UI可关注事件
 * */
public abstract class MsgFilter {
	public abstract boolean isForMe(JSONObject msg);
	
	public static MsgFilter getDefalut(){
		final MsgFilter f = new MsgFilter() {
			@Override
			public boolean isForMe(JSONObject msg) {
				return false;
			}
		};
		return f;
	}
	

}
