/*
 * Device-list request with PktType RequestDevList; the no-argument constructor asks for PageCnt
 * 400 starting at index 0.
 */
package com.prinera.sabsdk.api.client.QuestBean;

public class RequestDevList {

	public RequestDevList() {
		StartIndex = 0;
		PageCnt = 400;
	}

	public RequestDevList(int startIndex, int pageCnt) {
		StartIndex = startIndex;
		PageCnt = pageCnt;
	}

	public String PktType = "RequestDevList";// str u r 是 请求设备列表命令
	public int StartIndex;
	public int PageCnt;
}
