// Stand-in for the Player SDK's vendor ids (the same numbers PlayActivity passes for XM / other cameras).
package com.Player.Core;

public class Constants {
	public static final int NPC_D_MON_VENDOR_ID_HZXM = 2060;
	public static final int NPC_D_MON_VENDOR_ID_UMSP = 1009;
}
