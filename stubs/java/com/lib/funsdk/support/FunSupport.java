// Stand-in for the XM camera SDK's FunSupport (device status, login and config requests).
package com.lib.funsdk.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.lib.funsdk.support.utils.DeviceWifiManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

// Answers from the cameras in stubs/cameras.json; listeners are called later on the main Looper.
public class FunSupport {
	private static final FunSupport sInstance = new FunSupport();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<OnFunDeviceListener> mDeviceListeners = new ArrayList<OnFunDeviceListener>();
	private final List<OnFunDeviceOptListener> mOptListeners = new ArrayList<OnFunDeviceOptListener>();
	private final Map<String, FunDevice> mDevices = new HashMap<String, FunDevice>();
	private Context mContext;
	private FunLoginType mLoginType;
	private int mSeq;

	public static FunSupport getInstance() {
		return sInstance;
	}

	// (Re)starts the SDK: no device is known or logged in and no listener is registered.
	public void init(Context context) {
		mContext = context.getApplicationContext();
		mDevices.clear();
		mDeviceListeners.clear();
		mOptListeners.clear();
	}

	public void setLoginType(FunLoginType type) {
		mLoginType = type;
	}

	public void registerOnFunDeviceListener(OnFunDeviceListener l) {
		if (!mDeviceListeners.contains(l)) mDeviceListeners.add(l);
	}

	public void removeOnFunDeviceListener(OnFunDeviceListener l) {
		mDeviceListeners.remove(l);
	}

	public void registerOnFunDeviceOptListener(OnFunDeviceOptListener l) {
		if (!mOptListeners.contains(l)) mOptListeners.add(l);
	}

	public void removeOnFunDeviceOptListener(OnFunDeviceOptListener l) {
		mOptListeners.remove(l);
	}

	public DeviceWifiManager getDeviceWifiManager() {
		return new DeviceWifiManager(mContext);
	}

	// A serial number missing from the data file is reported offline.
	public void requestDeviceStatus(FunDevType type, final String devSn) {
		final JSONObject json = findCamera(devSn);
		FunDevice dev = mDevices.get(devSn);
		if (dev == null) {
			dev = new FunDevice(devSn);
			mDevices.put(devSn, dev);
		}
		dev.devStatus = json != null && json.optBoolean("online") ? FunDevStatus.STATUS_ONLINE : FunDevStatus.STATUS_OFFLINE;
		dev.devType = json != null && json.has("type") ? FunDevType.valueOf(json.optString("type")) : FunDevType.EE_DEV_UNKNOWN;
		dev.isRemote = json == null || json.optBoolean("remote", true);
		final FunDevice device = dev;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (OnFunDeviceListener l : new ArrayList<OnFunDeviceListener>(mDeviceListeners)) {
					l.onDeviceStatusChanged(device);
				}
			}
		});
	}

	// Logs in with the device's loginName/loginPsw against the user and password in the data file.
	public void requestDeviceLogin(final FunDevice dev) {
		JSONObject json = findCamera(dev.getDevSn());
		final int err;
		if (json == null || !json.optBoolean("online")) {
			err = FunError.DEV_OFFLINE;
		} else if (!json.optString("user", "admin").equals(dev.loginName) || !json.optString("pwd").equals(dev.loginPsw)) {
			err = FunError.BAD_PASSWORD;
		} else {
			err = 0;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dev.setLogin(err == 0);
				for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(mOptListeners)) {
					if (err == 0) l.onDeviceLoginSuccess(dev);
					else l.onDeviceLoginFailed(dev, err);
				}
			}
		});
	}

	/**
	 * This stub reads no config: each registered listener gets onDeviceGetConfigSuccess with the
	 * requested name whenever the device is logged in, unlike the SDK, which fetches the config
	 * from the device.
	 */
	public void requestDeviceConfig(final FunDevice dev, final String configName) {
		final int seq = ++mSeq;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (OnFunDeviceOptListener l : new ArrayList<OnFunDeviceOptListener>(mOptListeners)) {
					if (dev.hasLogin()) l.onDeviceGetConfigSuccess(dev, configName, seq);
					else l.onDeviceGetConfigFailed(dev, FunError.NOT_LOGIN);
				}
			}
		});
	}

	private static JSONObject findCamera(String devSn) {
		InputStream in = FunSupport.class.getClassLoader().getResourceAsStream("stubs/cameras.json");
		if (in == null) return null;
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			JSONArray cams = new JSONObject(s.next()).getJSONArray("cameras");
			for (int i = 0; i < cams.length(); i++) {
				if (cams.getJSONObject(i).getString("sn").equals(devSn)) return cams.getJSONObject(i);
			}
			return null;
		} catch (Exception e) {
			throw new IllegalStateException("stubs/cameras.json", e);
		}
	}
}
