package com.prinera.sabsdk.api.client.RtQuestBean;

import java.util.List;

public class RtGetDevEventListByTime {
	public String PktType;// { "no": "10", "PktType": "RtGetDevEventListByTime",
							// "StatusCode": 0, "Status": "OK", "DevID":
							// "22000011",
	public int StatusCode;
	public String Status;
	public String DevID; // "DevID": "22000011",
	/**
	 * ListCount is taken from the reply and is never checked against the size of EventIDList.
	 */
	public int ListCount; // "ListCount": 3, // "EventIDList":
							// [ "666a6c211726418f", "6668140b50be418f",
	public List<String> EventIDList;
}
