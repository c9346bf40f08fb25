/*
 * Response holder for PktType RtRequestDevList, with status code and text, the No echo, ListCount
 * and the ListOfDevBean entries.
 */
package com.prinera.sabsdk.api.client.RtQuestBean;

import com.prinera.sabsdk.api.client.PublicBean.ListOfDevBean;

import java.util.List;

public class RtRequestDevList {
	public String PktType;// { "no": "10", "PktType": "RtRequestDevList",
							// "StatusCode": 0, "ListCount": 2, "Status": "OK",
	public int StatusCode;
	public String Status;
	public int ListCount;
	public String No;
	public List<ListOfDevBean> ListOfDev;
}
