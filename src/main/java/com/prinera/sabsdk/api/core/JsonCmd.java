/*
 * Builds a command as a JSON object and hands it to the Lua adapter as bytes. The type-and-name
 * constructor tags the object with CmdType for type 1 or PktType for type 2, and rejects any other
 * type. The static factories fill in the fields for connect, login and logout, and AddQuest wraps
 * a caller's object as a type 2 packet. SendToLuaAdpater can stamp a UUID into the object,
 * serialises it, and returns whatever PutCmdData returns.
 */
package com.prinera.sabsdk.api.core;

import indi.hxk.lua_adapter.LuaAdapter_IF;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCmd{
	public int cmdType = 0;
	/**
	 * Every constructor replaces this default object.
	 */
	public JSONObject jObj = new JSONObject();
	public final static String UUID = "UUID";

	/** type 1: SDK 指令 (CmdType), type 2: Lua 数据包 (PktType) */
	public JsonCmd(int type, String pktType) throws Exception {
		cmdType = type;
		jObj = new JSONObject();
		if (cmdType == 1) {
			jObj.put("CmdType", pktType);
		} else if (cmdType == 2) {
			jObj.put("PktType", pktType);
		} else {
			throw new Exception("JsonCmd:Type Exception!");
		}
	}

	public JsonCmd(String pktType, JSONObject json) throws JSONException {
		cmdType = 2;
		// The caller's own JSONObject is kept by reference, so writing PktType here also changes
		// the caller's object.
		jObj = json;
		jObj.put("PktType", pktType);
	}

	public JsonCmd(JSONObject json) {
		cmdType = 2;
		jObj = json;
	}

	private static byte[] JsonObj2Bytes(JSONObject json) {
		String str = json.toString();
		if (str == null || str.length() < 1) {
			return null;
		}
		return str.getBytes();
	}

	/** 【Sdk/Lua指令】リンクサーバ。 */
	public static JsonCmd Connect() throws Exception {
		return new JsonCmd(1, "Connect");
	};

	public static JsonCmd DisConnect() throws Exception {
		return new JsonCmd(1, "DisConnect");
	};

	public static JsonCmd Login(String account, String password,
		String Mobileinfo) throws Exception {
		// Delegates with UserType 1, producing a type 2 Login packet rather than the type 1 one
		// from the boolean overload.
		return Login(account, password, Mobileinfo, 1);
	}

	public static JsonCmd Login(String account, String password,
		boolean savePassword) throws Exception {
		JsonCmd json = new JsonCmd(1, "Login");
		// The account gets a leading "1": account "123" is sent as "1123".
		json.jObj.put("User", "1" + account);
		json.jObj.put("Password", password);
		json.jObj.put("IsRememberPasword", savePassword ? 1 : 0);
		json.jObj.put("UserType", 1);
		json.jObj.put("KickOther", 1);
		json.jObj.put("LoginType", "phone");

		return json;
	}

	public static JsonCmd Login(String account, String password,
		String Mobileinfo, int Type) throws Exception {
		/** UserType 1手机，2WEB，3GPS，4路由器 */
		JsonCmd json = new JsonCmd(2, "Login");
		json.jObj.put("User", account);
		json.jObj.put("Password", password);
		json.jObj.put("mobileinfo", Mobileinfo);
		json.jObj.put("UserType", Type);
		return json;
	}

	/** 【Sdk/Lua指令】リンクサーバ切断。 */
	public static JsonCmd Logout() throws Exception {
		return new JsonCmd(2, "Logout");
	};

	public static JsonCmd AddQuest(String PktType, JSONObject json)
		throws Exception {
		return new JsonCmd(PktType, json);
	};

	public byte[] SendToLuaAdpater(LuaAdapter_IF adapter, String uuid) {
		if(uuid!=null){
			try {
				// put changes jObj itself, so the UUID stays on the command; a later send with a
				// null uuid keeps the old one.
				jObj.put(UUID, uuid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return adapter.PutCmdData(cmdType, JsonObj2Bytes(jObj));
	}

	public byte[] SendToLuaAdpater() {
		return SendToLuaAdpater(LuaAdapter_IF.GetInstance(), null);
	}
	
	public byte[] SendToLuaAdpater(String uuid) {
		return SendToLuaAdpater(LuaAdapter_IF.GetInstance(), uuid);
	}
	

}
