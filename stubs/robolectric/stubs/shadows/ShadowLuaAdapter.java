// Robolectric shadow standing in for the native Lua engine (lua51, luaDll, luaAdapter) and the
// car-tracker platform behind it, answering from stubs/cars.json (class-path resource stubs/cars.json).
package stubs.shadows;

import android.os.Handler;
import android.os.Looper;

import indi.hxk.lua_adapter.LuaAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

// Type 1 commands are SDK commands ("CmdType"), type 2 platform packets ("PktType"). Connect is
// answered by a type-1 Notify, Login by a type-2 RtLogin, Logout by RtError 1. A packet carrying
// "No" is a quest: the answer is "Rt" + its type with the same "No" and StatusCode 0 (OK) or 1,
// sent back as the same type it came in (type 1 answers carry "CmdType"); quests need a login.
// A MsgToDev frame goes to the (online) device, which acknowledges with a MsgFromDev carrying the
// same frame; an A140 frame arms or disarms it. Times are UTC "yyyy-MM-dd HH:mm:ss". Answers
// are posted on the main looper, in order. Fences and defence states set here are kept until the
// app is started again (under Robolectric: the next test).
@Implements(value = LuaAdapter.class, isInAndroidSdk = false)
public class ShadowLuaAdapter {
	static String scriptPath;
	static Object run;
	static JSONObject data;
	static boolean connected, logined;
	static int devMsgNo;
	static Handler main;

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
	protected static byte[] LuaDll_PutCmdData(int cmd, byte[] bytes, int startIndex, int cnt) {
		// LuaAdapter_IF inits the engine once per process; a new Application is a new app run.
		if (run != RuntimeEnvironment.getApplication()) {
			run = RuntimeEnvironment.getApplication();
			data = load();
			connected = logined = false;
			devMsgNo = 0;
			main = new Handler(Looper.getMainLooper());
		}
		try {
			answer(cmd, new JSONObject(new String(bytes, startIndex, cnt)));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	static void answer(int cmd, JSONObject in) throws JSONException {
		String type = in.optString(cmd == 1 ? "CmdType" : "PktType", in.optString("PktType"));
		switch (type) {
			case "Connect":
				connected = true;
				post(1, new JSONObject().put("CmdType", "Notify").put("StatusCode", 2).put("Status", "connected"));
				return;
			case "DisConnect":
				connected = logined = false;
				return;
			case "Login": {
				// The SDK command puts the user type "1" before the account; the Lua packet does not.
				String user = cmd == 1 ? in.getString("User").substring(1) : in.getString("User");
				JSONObject acc = data.getJSONObject("account");
				logined = connected && acc.getString("User").equals(user) && acc.getString("Password").equals(in.getString("Password"));
				post(2, new JSONObject().put("PktType", "RtLogin").put("StatusCode", logined ? 0 : 1)
					.put("Status", logined ? "OK" : connected ? "wrong user or password" : "not connected"));
				return;
			}
			case "Logout":
				logined = false;
				post(2, new JSONObject().put("PktType", "RtError").put("StatusCode", 1).put("Status", "logout"));
				return;
		}
		if (!in.has("No") || type.startsWith("Rt")) {
			return;
		}
		JSONObject rt = new JSONObject().put("No", in.getString("No"));
		String err = logined ? quest(type, in, rt) : "not logged in";
		rt.put(cmd == 1 ? "CmdType" : "PktType", "Rt" + type).put("StatusCode", err == null ? 0 : 1).put("Status", err == null ? "OK" : err);
		post(cmd, rt);
		if (err == null && type.equals("MsgToDev")) {
			JSONObject dev = device(in.getString("DevID"));
			post(2, new JSONObject().put("PktType", "MsgFromDev").put("No", String.valueOf(++devMsgNo))
				.put("DevType", dev.getInt("DevType")).put("DevID", dev.getString("DevID")).put("MsgData", in.getString("MsgData")));
		}
	}

	// Fills the answer of a quest; returns null when done, or the failure text.
	static String quest(String type, JSONObject in, JSONObject rt) throws JSONException {
		JSONArray devs = data.getJSONArray("devices");
		JSONObject dev = device(in.optString("DevID"));
		switch (type) {
			case "GetAccountInfo": {
				JSONObject acc = new JSONObject(data.getJSONObject("account").toString());
				if (!acc.getString("User").equals(in.optString("User"))) {
					return "no such user";
				}
				acc.remove("Password");
				rt.put("AccountInfo", acc);
				return null;
			}
			case "GetSupportDeviceList":
				rt.put("ListCount", data.getJSONArray("types").length()).put("DeviceList", data.getJSONArray("types"));
				return null;
			case "GetDeviceTypeFun":
				for (int i = 0; i < data.getJSONArray("types").length(); i++) {
					JSONObject t = data.getJSONArray("types").getJSONObject(i);
					if (t.getInt("DevType") == in.getInt("DevType")) {
						rt.put("DevType", t.getInt("DevType")).put("FunList", t.getJSONArray("FunList"));
						return null;
					}
				}
				return "unknown device type";
			case "RequestDevList": {
				JSONArray list = new JSONArray();
				for (int i = in.getInt("StartIndex"); i < devs.length() && list.length() < in.getInt("PageCnt"); i++) {
					JSONObject d = devs.getJSONObject(i);
					list.put(new JSONObject().put("IsMine", d.getInt("IsMine")).put("DevType", d.getInt("DevType"))
						.put("DevID", d.getString("DevID")).put("DevGroupID", d.opt("DevGroupID")));
				}
				rt.put("ListCount", list.length()).put("ListOfDev", list);
				return null;
			}
		}
		if (dev == null) {
			return "no such device";
		}
		JSONObject status = dev.getJSONObject("DevLastStatus");
		switch (type) {
			case "GetDevInfo":
				rt.put("DevInfo", new JSONObject(dev.getJSONObject("DevInfo").toString())
					.put("DevID", dev.getString("DevID")).put("DevType", dev.getInt("DevType")));
				return null;
			case "GetDevLastStatus":
				rt.put("DevLastStatus", new JSONObject(status.toString()).put("DevID", dev.getString("DevID")).put("DevType", dev.getInt("DevType")));
				return null;
			case "GetElectricBarrier":
				rt.put("DevType", dev.getInt("DevType")).put("DevID", dev.getString("DevID")).put("ElectricBarrier", dev.getJSONArray("ElectricBarrier"));
				return null;
			case "SetElectricBarrier":
				dev.put("ElectricBarrier", in.getJSONArray("ElectricBarrier"));
				rt.put("DevID", dev.getString("DevID"));
				return null;
			case "SetElectricBarrierEnable":
				status.put("ElectricBarrier", new JSONObject().put("IsOn", in.getInt("IsOn")));
				rt.put("DevID", dev.getString("DevID"));
				return null;
			case "GetDevEventListByTime": {
				List<String> times = new ArrayList<>();
				JSONArray evs = dev.getJSONArray("Events");
				for (int i = 0; i < evs.length(); i++) {
					String t = evs.getJSONObject(i).getString("Time");
					if (t.compareTo(in.getString("StartTime")) >= 0 && t.compareTo(in.getString("EndTime")) <= 0) {
						times.add(t + evs.getJSONObject(i).getString("EventID")); // sorted by time, id after 19 chars
					}
				}
				Collections.sort(times);
				JSONArray ids = new JSONArray();
				for (int i = in.getInt("StartIndex"); i < times.size() && ids.length() < in.getInt("LimitNum"); i++) {
					ids.put(times.get(i).substring(19));
				}
				rt.put("DevID", dev.getString("DevID")).put("ListCount", ids.length()).put("EventIDList", ids);
				return null;
			}
			case "GetDevEventInfo": {
				JSONArray evs = dev.getJSONArray("Events");
				for (int i = 0; i < evs.length(); i++) {
					JSONObject e = evs.getJSONObject(i);
					if (e.getString("EventID").equals(in.optString("EventID"))) {
						rt.put("EventInfo", new JSONObject(e.toString()).put("DevID", dev.getString("DevID"))
							.put("MsgData", e.getJSONObject("MsgData").toString()));
						return null;
					}
				}
				return "no such event";
			}
			case "MsgToDev": {
				if (status.getInt("Online") != 1) {
					return "device offline";
				}
				// Frame: 4040 + length + code + DevID + data + FFFF0D0A; A140 data ends in 01 (arm) or 00.
				String msg = in.getString("MsgData");
				if (msg.startsWith("A140" + dev.getString("DevID"), 8)) {
					status.put("DefenceStatus", new JSONObject().put("Status", msg.endsWith("01FFFF0D0A") ? 1 : 0).put("UpdateTime", now()));
				}
				return null;
			}
		}
		return "unsupported";
	}

	static JSONObject device(String id) throws JSONException {
		JSONArray devs = data.getJSONArray("devices");
		for (int i = 0; i < devs.length(); i++) {
			if (devs.getJSONObject(i).getString("DevID").equals(id)) {
				return devs.getJSONObject(i);
			}
		}
		return null;
	}

	static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	static void post(final int type, JSONObject json) {
		final byte[] b = json.toString().getBytes();
		main.post(new Runnable() {
			@Override
			public void run() {
				LuaAdapter.CallBackOnReceive(type, b);
			}
		});
	}

	static JSONObject load() {
		try (InputStream in = ShadowLuaAdapter.class.getClassLoader().getResourceAsStream("stubs/cars.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
