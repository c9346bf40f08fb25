/*
 * Parses a device status JSON object into typed fields and keeps the full original text in
 * JsonData, so callers can re-read keys that have no typed field. Plain values come from opt
 * lookups with defaults. Each nested section is read by ACtools.GSON from its own key inside its
 * own try block, so one section that fails leaves the others intact. A failed section becomes
 * null, except DaySteps and Bphrt, which fall back to zeroed placeholder objects. DevBean builds
 * one of these from the DevLastStatus member of a successful refresh reply.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import com.prinera.sabsdk.utils.ACtools;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DevLastStatusBean implements Serializable {
    private static final long serialVersionUID = 666666666666L;
	/* 设备类型 */
    private int DevType;
	/* 设备ID */
    private String DevID;
	/* 在线状态 */
    public int Online;
	/* 报警信息条数 */
    private int AlarmMsgCnt;
	/* 最后上线时间 */
    private String LastOnlineTime;
    /* 布防状态 */
    private DefenceStatusBean DefenceStatus;
    /* 蓝牙设置 */
    private BluetoothBean Bluetooth;
    /* 位置(GPS) */
    private PositionGpsBean PositionGps;
    /* 位置(LBS) */
    private PositionLbsBean PositionLbs;
    /* 今日步数 */
    private DayStepsBean DaySteps;
    /* 血压 */
    private Bphrt Bphrt;
    /* 充值 */
    private RechargeBean Recharge;
    /* 报警 */
    private AlarmBean Alarm;
    /* 模式 */
    private WrokStatus WrokStatus;
    /* 勿扰 */
    private DevPrivacyBean DevPrivacy;
    /* 微信通知设置 */
    private WeiXinNotifyBean WeiXinNotify;
    /* 报警中心通知设置 */
    private AlarmCenterNotifyBean AlarmCenterNotify;
    /* 电池信息 */
    private BatteryBean Battery;
    /* 当前体温 */
    private TemperatureBean Temperature;
    /* 当前定位 */
    private PositionBean Position;
    /* 电子围栏 */
    private ElectricBarrierBean ElectricBarrier;
    /* 信号强度 */
    private SignalBean Signal;

    /**
     * Null when the WorkStatus section could not be parsed.
     */
    public WrokStatus getWrokStatus() {
        return WrokStatus;
    }

    public Bphrt getBphrt() {
        return Bphrt;
    }
    public void setBphrt(Bphrt bphrt) {
        Bphrt = bphrt;
    }

    /*
     * 原样存储的JsonObject，需要重新解析数据时使用
     */
    private String JsonData;

    /**
     * Builds a new JSONObject from the stored text on each call, so changes to the result do not
     * touch this bean; returns null if the text cannot be parsed.
     */
    public JSONObject getJsonData() {
        try {
            return new JSONObject(JsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces only the stored text; the typed fields keep what the constructor parsed, so
     * getJsonData and the getters can disagree afterwards.
     */
    public void setJsonData(JSONObject jsonData) {
        this.JsonData = jsonData.toString();
    }

    public DevLastStatusBean(JSONObject jsonobject) {
        // Stored first as the complete object, so getJsonData can rebuild even the keys this
        // constructor never reads.
        JsonData = jsonobject.toString();
        // Missing keys fall back as follows: LastOnlineTime to "2000-01-01", DevType and Online to
        // -1, AlarmMsgCnt to 0, and DevID to optString's own default.
        LastOnlineTime = jsonobject.optString("LastOnlineTime", "2000-01-01");
        DevType = jsonobject.optInt("DevType", -1);
        Online = jsonobject.optInt("Online", -1);
        AlarmMsgCnt = jsonobject.optInt("AlarmMsgCnt", 0);
        DevID = jsonobject.optString("DevID");

        try {
            // The JSON key is WorkStatus while the field and class are named WrokStatus, so a
            // search for one name will not find the other. Each section's value is passed on as
            // JSON text taken from optString.
            WrokStatus = ACtools.GSON.fromJson(jsonobject.optString("WorkStatus"), WrokStatus.class);
        } catch (Exception e) {
            WrokStatus = null;
        }
        try {
            DefenceStatus = ACtools.GSON.fromJson(jsonobject.optString("DefenceStatus"), DefenceStatusBean.class);
        } catch (Exception e) {
            DefenceStatus = null;
        }
        try {
            Bluetooth = ACtools.GSON.fromJson(jsonobject.optString("Bluetooth"), BluetoothBean.class);
        } catch (Exception e) {
            Bluetooth = null;
        }
        try {
            PositionGps = ACtools.GSON.fromJson(jsonobject.optString("PositionGps"), PositionGpsBean.class);
        } catch (Exception e) {
            PositionGps = null;
        }
        try {
            // Unlike most sections, a thrown parse error here gives a placeholder with 0 steps and
            // a fixed early time instead of null. A parse that returns null without throwing still
            // leaves DaySteps null.
            DaySteps = ACtools.GSON.fromJson(jsonobject.optString("DaySteps"), DayStepsBean.class);
        } catch (Exception e) {
            DaySteps = new DayStepsBean();
            DaySteps.Steps = 0;
            DaySteps.UpdateTime = "2010-01-01 00:00:00";
        }

        try {
            // The catch is empty because the null check below covers both a thrown error and a
            // null result and replaces either with zero readings. That way the constructor never
            // leaves Bphrt null.
            Bphrt = ACtools.GSON.fromJson(jsonobject.optString("Bphrt"), Bphrt.class);
        } catch (Exception e) {
        }
        if (Bphrt == null) {
            Bphrt = new Bphrt();
            Bphrt.H = 0;
            Bphrt.L = 0;
            Bphrt.Hrt = 0;
            Bphrt.UpdateTime = "2010-01-01 00:00:00";
        }

        try {
            Recharge = ACtools.GSON.fromJson(jsonobject.optString("Recharge"), RechargeBean.class);
        } catch (Exception e) {
            Recharge = null;
        }
        try {
            Alarm = ACtools.GSON.fromJson(jsonobject.optString("Alarm"), AlarmBean.class);
        } catch (Exception e) {
            Alarm = null;
        }
        try {
            DevPrivacy = ACtools.GSON.fromJson(jsonobject.optString("DevPrivacy"), DevPrivacyBean.class);
        } catch (Exception e) {
            DevPrivacy = null;
        }
        try {
            WeiXinNotify = ACtools.GSON.fromJson(jsonobject.optString("WeiXinNotify"), WeiXinNotifyBean.class);
        } catch (Exception e) {
            WeiXinNotify = null;
        }
        try {
            AlarmCenterNotify = ACtools.GSON.fromJson(jsonobject.optString("AlarmCenterNotify"), AlarmCenterNotifyBean.class);
        } catch (Exception e) {
            AlarmCenterNotify = null;
        }

        // From here on, each section that fails to parse is simply left null, so getters such as
        // getBattery, getTemperature, getPosition and getSignal can return null.
        try {
            Battery = ACtools.GSON.fromJson(jsonobject.optString("Battery"), BatteryBean.class);
        } catch (Exception e) {
            Battery = null;
        }
        try {
            Temperature = ACtools.GSON.fromJson(jsonobject.optString("Temperature"), TemperatureBean.class);
        } catch (Exception e) {
            Temperature = null;
        }
        try {
            PositionLbs = ACtools.GSON.fromJson(jsonobject.optString("PositionLbs"), PositionLbsBean.class);
        } catch (Exception e) {
            PositionLbs = null;
        }

        try {
            Position = ACtools.GSON.fromJson(jsonobject.optString("Position"), PositionBean.class);
        } catch (Exception e) {
            Position = null;
        }
        try {
            ElectricBarrier = ACtools.GSON.fromJson(jsonobject.optString("ElectricBarrier"), ElectricBarrierBean.class);
        } catch (Exception e) {
            ElectricBarrier = null;
        }
        try {
            Signal = ACtools.GSON.fromJson(jsonobject.optString("Signal"), SignalBean.class);
        } catch (Exception e) {
            Signal = null;
        }
    }

    public int getDevType() {
        return DevType;
    }

    public String getDevID() {
        return DevID;
    }

    /**
     * Same value as the public Online field; DevBean treats only 1 as online.
     */
    public int getOnline() {
        return Online;
    }

    public int getAlarmMsgCnt() {
        return AlarmMsgCnt;
    }

    public String getLastOnlineTime() {
        return LastOnlineTime;
    }

    public DefenceStatusBean getDefenceStatus() {
        return DefenceStatus;
    }
    /**
     * Lets a caller patch this section without a new reply; JsonData is not updated to match, and
     * the same holds for setBphrt and setPosition.
     */
    public void setDefenceStatus(DefenceStatusBean status) {
        DefenceStatus = status;
    }

    public BluetoothBean getBluetooth() {
        return Bluetooth;
    }

    public PositionGpsBean getPositionGps() {
        return PositionGps;
    }

    public DayStepsBean getDaySteps() {
        return DaySteps;
    }

    public RechargeBean getRecharge() {
        return Recharge;
    }

    public AlarmBean getAlarm() {
        return Alarm;
    }

    public DevPrivacyBean getDevPrivacy() {
        return DevPrivacy;
    }

    public WeiXinNotifyBean getWeiXinNotify() {
        return WeiXinNotify;
    }

    public AlarmCenterNotifyBean getAlarmCenterNotify() {
        return AlarmCenterNotify;
    }

    public BatteryBean getBattery() {
        return Battery;
    }

    public TemperatureBean getTemperature() {
        return Temperature;
    }

    public PositionLbsBean getPositionLbs() {
        return PositionLbs;
    }

    public PositionBean getPosition() {
        return Position;
    }
    public void setPosition(PositionBean position) {
        Position = position;
    }

    public ElectricBarrierBean getElectricBarrier() {
        return ElectricBarrier;
    }

    public SignalBean getSignal() {
        return Signal;
    }

}
