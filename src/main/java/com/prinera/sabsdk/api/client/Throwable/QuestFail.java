/*
 * Throwable for failed requests. The constructors only pass a message or cause to Throwable, so
 * callers must assign TYPE and json themselves. TYPE starts at 0, which matches none of the three
 * TYPE_ constants.
 */
package com.prinera.sabsdk.api.client.Throwable;

import org.json.JSONObject;

/** 用于捕获请求失败异常 **/
public class QuestFail extends Throwable {
	public int TYPE;
	public JSONObject json = null;
	public static final int TYPE_TIMEOUT = -1;
	public static final int TYPE_CODEFAIL = -200;
	public static final int TYPE_DATAFAIL = -400;

	public QuestFail() {
		super();
	}

	public QuestFail(String detailMessage) {
		super(detailMessage);
	}

	public QuestFail(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public QuestFail(Throwable throwable) {
		super(throwable);
	}

}
