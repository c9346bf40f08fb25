// Stand-in for the Player SDK's relay-server client: creating a client hands out a new client id.
package com.Player.Core;

public class PlayerClient {
	public static int ClientID;

	public PlayerClient() {
	}

	// 0 means failure (no server given).
	public int PlayerClient_RTS_CreateClient(String server, int port) {
		if (server == null || server.isEmpty() || port <= 0) return 0;
		return ++ClientID;
	}
}
