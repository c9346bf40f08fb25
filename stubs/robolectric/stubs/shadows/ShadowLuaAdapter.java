// Robolectric shadow standing in for the native Lua engine (lua51, luaDll, luaAdapter).
package stubs.shadows;

import indi.hxk.lua_adapter.LuaAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

// An idle engine: init, deinit and the timer succeed; commands get no reply.
@Implements(value = LuaAdapter.class, isInAndroidSdk = false)
public class ShadowLuaAdapter {
	static String scriptPath;

	@Implementation
	protected static int LuaDll_Init(String path) {
		scriptPath = path;
		return 0;
	}

	@Implementation
	protected static int LuaDll_DeInit() {
		scriptPath = null;
		return 0;
	}

	@Implementation
	protected static int LuaDll_OnTime() {
		return 0;
	}

	@Implementation
	protected static byte[] LuaDll_PutCmdData(int cmd, byte[] data, int startIndex, int cnt) {
		return null;
	}

	@Resetter
	public static void reset() {
		scriptPath = null;
	}
}
