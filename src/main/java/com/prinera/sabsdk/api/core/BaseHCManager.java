/*
 * Fans incoming Lua adapter data out to every manager instance and supplies UTC/local time
 * conversions. The first constructor call creates the shared static list and registers one static
 * callback with LuaAdapter_IF. Every constructor then adds its instance, so each later instance
 * receives every packet. Type 2 JSON goes through onJsonReceive to onHCJsonReceive, and to
 * onHCJsonNoReceive when it has a UUID. Type 1 JSON with a CmdType goes to onSdkJsonReceive.
 * Subclasses override these empty hooks.
 */
package com.prinera.sabsdk.api.core;

import android.os.Handler;

import com.prinera.sabsdk.utils.Logs;

import indi.hxk.lua_adapter.CallBackOnReceive_IF;
import indi.hxk.lua_adapter.LuaAdapter_IF;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHCManager {
	protected final static int TIMEOUT_MILL_SEC = 1000 * 15;
	/**
	 * Handler() binds to the Looper of the thread that first loads this class, so that thread must
	 * already have one.
	 */
	protected static Handler sUIHandler = new Handler();

	/**
	 * Created by the first constructor call, whose null check also keeps the Lua callback from
	 * registering more than once; only constructors add to it.
	 */
	private static ArrayList<BaseHCManager> sBaseHCManager;

	private static CallBackOnReceive_IF sLuaCallback = new CallBackOnReceive_IF() {
		/** 接收回調 */
		@Override
		public void CallBackOnReceive(int type, byte[] data) {
			// type 2: Lua 数据包, type 1: SDK 指令
			if (type == 2 && data != null
				&& data.length > 0) {
				try {
					// A parse JSONException is caught below, so malformed data reaches no manager.
					JSONObject json = Bytes2JsonObj(data);
					for (int i = 0; i < sBaseHCManager.size(); i++) {
						sBaseHCManager.get(i).onJsonReceive(json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (type == 1 && data != null
				&& data.length > 0) {
				try {
					JSONObject json = Bytes2JsonObj(data);
					// Type 1 data without a CmdType key is ignored.
					if (json.has("CmdType")) {
						Logs.e("BaseHCManager CmdType", json.toString());
						String CmdType = json.getString("CmdType");
						for (BaseHCManager m : sBaseHCManager) {
							// A JSONException from one manager's hook ends this loop, so managers
							// later in the list miss that command.
							m.onSdkJsonReceive(CmdType, json);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public BaseHCManager() {
		if (sBaseHCManager == null) {
			sBaseHCManager = new ArrayList<BaseHCManager>();
			LuaAdapter_IF.GetInstance().AddCallBackOnReceiveFun(sLuaCallback);
		}
		sBaseHCManager.add(this);
	}

	public static String Bytes2String(byte[] dat) {
		if (dat == null)
			return null;
		// Decodes with the platform default charset.
		return new String(dat);
	}

	public static JSONObject Bytes2JsonObj(byte[] dat) throws JSONException {
		if (dat == null)
			return null;
		String str = Bytes2String(dat);
		return new JSONObject(str);
	}

	public static String hcUtc2Local(String time) {
		// Example: with the device in a UTC+8 zone, an input time of 00:30:00 comes back as
		// 08:30:00 on the same date; null or unparsable input gives an empty string.
		return utc2Local(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
	}

	public static String hcLocal2Utc(String time) {
		return local2Utc(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
	}

	public static String hcUtc2LocalNoSec(String time) {
		return utc2Local(time, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm");
	}

	public static String hcLocal2UtcNoSec(String time) {
		return local2Utc(time, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm");
	}

	/**
	 * Parses in the device's default zone and formats in UTC; null or unparsable text returns an
	 * empty string instead of throwing.
	 */
	public static String local2Utc(String localTime, String paramFormat,
		String resultFormat) {
		if (localTime == null)
			return "";
		SimpleDateFormat localFormat = new SimpleDateFormat(paramFormat);
		localFormat.setTimeZone(TimeZone.getDefault());
		Date localDate = null;
		try {
			localDate = localFormat.parse(localTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		SimpleDateFormat utcFormater = new SimpleDateFormat(resultFormat);
		utcFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
		String utcTime = utcFormater.format(localDate.getTime());
		return utcTime;
	}

	public static String utc2Local(String utcTime, String paramFormat,
		String resultFormat) {
		if (utcTime == null)
			return "";
		SimpleDateFormat utcFormat = new SimpleDateFormat(paramFormat);
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));// 设置时区UTC
		Date gpsUTCDate = null;
		try {
			gpsUTCDate = utcFormat.parse(utcTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		SimpleDateFormat localFormater = new SimpleDateFormat(resultFormat);
		localFormater.setTimeZone(TimeZone.getDefault());
		String localTime = localFormater.format(gpsUTCDate.getTime());
		return localTime;
	}

	protected void onHCJsonReceive(String PktType, JSONObject json)
		throws JSONException {

	}

	protected void onHCJsonNoReceive(String PktType, JSONObject json, String UUID)
		throws JSONException {

	}

	protected void onSdkJsonReceive(String CmdType, JSONObject json)
		throws JSONException {
	}

	/**
	 * PktType wins over CmdType when both are present; if onHCJsonReceive throws JSONException,
	 * onHCJsonNoReceive is skipped for that packet.
	 */
	protected void onJsonReceive(JSONObject json) {
		if (json.has("PktType")) {
			try {
				String PktType = json.getString("PktType");
				onHCJsonReceive(PktType, json);
				if (json.has("UUID")) {
					onHCJsonNoReceive(PktType, json, json.getString("UUID"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (json.has("CmdType")) {
			Logs.e("收到Lua消息:" + json.toString());
		} else {
			Logs.e("收到未知消息发送者:" + json.toString());
		}
	}
}
