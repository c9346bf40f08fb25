// Stand-in for the Player SDK's device node (channel) info.
package com.Player.Source;

public class TDevNodeInfor {
	public int iChNo;
}
