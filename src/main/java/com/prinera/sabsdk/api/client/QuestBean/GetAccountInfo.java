/*
 * Request body with the fixed PktType GetAccountInfo, carrying the given user name.
 */
package com.prinera.sabsdk.api.client.QuestBean;

public class GetAccountInfo {
	public String PktType = "GetAccountInfo";
	public String User;

	public GetAccountInfo(String username) {
		User = username;
	}
}
