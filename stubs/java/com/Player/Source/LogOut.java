// Stand-in for the Player SDK's logger.
package com.Player.Source;

import android.util.Log;

public class LogOut {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
