/*
 * Holds one device's identity and details, merged by setData from a list entry and a detail
 * record, plus an optional live status snapshot. RefreshDevLastStatus sends a request for the
 * device's latest status. Its wrapped callback replaces Status, moves StatusCode between
 * STATUS_UPDATEIN, STATUS_LAST and STATUS_NULL, and then passes each event on to the caller's
 * callback if one was given. GetIsOnline reads Online from that snapshot, so it stays false until
 * a refresh has succeeded. The other checks read either DevType, compared with the type constants,
 * or single bits of the DevClass flag word through getBit.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.prinera.sabsdk.api.client.QuestBean.GetDevLastStatus;
import com.prinera.sabsdk.api.core.JsonCallBack;
import com.prinera.sabsdk.api.core.Quest;
import com.prinera.sabsdk.utils.ACtools;
import com.prinera.sabsdk.utils.Logs;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DevBean implements Serializable {

	private static final long serialVersionUID = 666666666L;
	/**
	 * setData fills IsMine, DevType, DevID and DevGroupID from a ListOfDevBean, and DevClass
	 * through OwnerHead from a DevInfoBean; the DevType and DevID on DevInfoBean are never copied,
	 * so the list values win.
	 */
	public int IsMine;
	public int DevType;
	public String DevID;
	public String DevGroupID;
	/**
	 * A bit-flag word; Bit0 to Bit3 and isShortLinkDev each test one bit of it.
	 */
	public int DevClass;
	public String DevName;
	public String DevHead;
	public int DevStatusCode;
	public String DevStatusText;
	public String RegTime;
	public String DevAssignTime;
	public String ExpirationTime;
	public String IMEI;
	public String ICCID;
	public String PhoneNum;
	public String IMSI;
	public String DevMode;
	public String DevVer;
	public String Owner;
	public String OwnerName;
	public String OwnerHead;

	/* 最新状态 */
	public DevLastStatusBean Status;

	/* 100:更新中， 200:已获取最新状态， -999:无状态 */
	public int StatusCode = STATUS_NULL;

	public static final int STATUS_UPDATEIN = 100;
	public static final int STATUS_LAST = 200;

	public static final int STATUS_NULL = -999;
	/**
	 * Codes compared with DevType by the is methods below. DEV_SYKJ, DEV_SY6303 and DEV_SY500 lack
	 * the TYPE_ infix but are used the same way.
	 */
	public static final int DEV_TYPE_S1_M = 10;
	public static final int DEV_TYPE_S7_L = 26;
    public static final int DEV_TYPE_S7_T = 31;
	public static final int DEV_TYPE_S3 = 1;
	public static final int DEV_TYPE_S2 = 9;
	public static final int DEV_TYPE_S1 = 6;
	public static final int DEV_TYPE_M1 = 8;
	public static final int DEV_TYPE_M1_Y = 15;
	public static final int DEV_TYPE_M2 = 17;

	public static final int DEV_TYPE_S5 = 16;
	public static final int DEV_TYPE_S7 = 27;
	public static final int DEV_TYPE_VIRTUAL_DEV = 7; //虚拟设备
	public static final int DEV_TYPE_XA800 = 23;
	public static final int DEV_TYPE_LX8303 = 30;

	public static final int DEV_TYPE_H2 = 20;
	public static final int DEV_TYPE_H3 = 25;
	public static final int DEV_SYKJ = 2;
	public static final int DEV_SY6303 = 18;
	public static final int DEV_SY500 = 19;
	public static final int DEV_TYPE_9214G = 28;
	public static final int DEV_TYPE_WATCH = 29;

	public static final int DEV_TYPE_H2_HC = 42;
	public static final int DEV_TYPE_H1_S_HC = 41;
	public static final int DEV_TYPE_H2_2G_HC = 43;
	public static final int DEV_TYPE_H3_HC = 44;
	public static final int DEV_TYPE_H3_4G_HC = 45;
	public static final int DEV_TYPE_H5_HC = 46;



	/**
	 * @param listBean
	 *            设备列表基本信息
	 */
	private void setHeadData(ListOfDevBean listBean) {
		IsMine = listBean.IsMine;
		DevType = listBean.DevType;
		DevID = listBean.DevID;
		// A missing group ID is stored as "-10", so DevGroupID is not null after a successful
		// copy.
		DevGroupID = listBean.DevGroupID == null ? "-10" : listBean.DevGroupID;
	}

	/**
	 * @param infoBean
	 *            设备详细更详细的信息
	 */
	private void setInfoData(DevInfoBean infoBean) {
		DevClass = infoBean.DevClass;
		DevName = infoBean.DevName;
		DevHead = infoBean.DevHead;
		DevStatusCode = infoBean.DevStatusCode;
		DevStatusText = infoBean.DevStatusText;
		RegTime = infoBean.RegTime;
		DevAssignTime = infoBean.DevAssignTime;
		ExpirationTime = infoBean.ExpirationTime;
		IMEI = infoBean.IMEI;
		ICCID = infoBean.ICCID;
		PhoneNum = infoBean.PhoneNum;
		IMSI = infoBean.IMSI;
		DevMode = infoBean.DevMode;
		DevVer = infoBean.DevVer;
		Owner = infoBean.Owner;
		OwnerName = infoBean.OwnerName;
		OwnerHead = infoBean.OwnerHead;
	}

	/**
	 * The head fields are copied before the info fields. An exception, such as a null infoBean, is
	 * only logged, so any fields already copied keep their new values and the rest keep their old
	 * ones.
	 */
	public void setData(ListOfDevBean listBean, DevInfoBean infoBean) {
		try {
			setHeadData(listBean);
			setInfoData(infoBean);
		} catch (Exception e) {
			Logs.e("初始化设备数据时出错!");
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "DevBean{" +
				"IsMine=" + IsMine +
				", DevType=" + DevType +
				", DevID='" + DevID + '\'' +
				", DevGroupID='" + DevGroupID + '\'' +
				", DevClass=" + DevClass +
				", DevName='" + DevName + '\'' +
				", DevHead='" + DevHead + '\'' +
				", DevStatusCode=" + DevStatusCode +
				", DevStatusText='" + DevStatusText + '\'' +
				", RegTime='" + RegTime + '\'' +
				", DevAssignTime='" + DevAssignTime + '\'' +
				", ExpirationTime='" + ExpirationTime + '\'' +
				", IMEI='" + IMEI + '\'' +
				", ICCID='" + ICCID + '\'' +
				", PhoneNum='" + PhoneNum + '\'' +
				", IMSI='" + IMSI + '\'' +
				", DevMode='" + DevMode + '\'' +
				", DevVer='" + DevVer + '\'' +
				", Owner='" + Owner + '\'' +
				", OwnerName='" + OwnerName + '\'' +
				", OwnerHead='" + OwnerHead + '\'' +
				'}';
	}
	public boolean GetIsMine() {
		// Only the value 1 counts as mine; 0, -1 or any other value gives false.
		return IsMine == 1 ;
	}

	public boolean GetIsOnline() {
		// Status is null until a refresh succeeds, and a reply without an Online key leaves -1
		// there, so both cases report offline.
		if (Status != null) {
			return Status.getOnline() == 1;
		}
		return false;
	}

	public int GetDefaultHead() {
		// Returns 0 when online and 1 otherwise.
		return GetIsOnline() ? 0 : 1 ;
	}

	public int GetDefaultHead(boolean online) {
		return online ? 0 : 1 ;
	}

	public Bitmap GetHeadTX(Context context) {
		return ((BitmapDrawable) context.getResources().getDrawable(GetDefaultHead(GetIsOnline()))).getBitmap();
	}

	public void GetAddress() {

	}

	/**
	 * 更新设备最新状态
	 */
	public void RefreshDevLastStatus(final JsonCallBack call) {
		try {
			// The request body is GetDevLastStatus(DevID) turned into JSON. If building or sending
			// it throws JSONException, the catch below resets StatusCode.
			Quest quest = new Quest(ACtools.GSON.toJson(new GetDevLastStatus(DevID)), 10000);
			quest.doQuest(new JsonCallBack() {
				@Override
				public void onStart() {
					// StatusCode is set before forwarding, so the caller's onStart already sees
					// STATUS_UPDATEIN.
					StatusCode = STATUS_UPDATEIN;
					if (call != null) {
						call.onStart();
					}
				}

				@Override
				public void onOK(JSONObject jRsp) {
					JSONObject jStatus = jRsp.optJSONObject("DevLastStatus");
					Logs.i("获取最新状态:" + jStatus.toString());
					// The new snapshot replaces Status and StatusCode becomes STATUS_LAST before
					// the caller's onOK runs, so the caller reads the fresh data.
					Status = new DevLastStatusBean(jStatus);
					StatusCode = STATUS_LAST;
					if (call != null) {
						call.onOK(jRsp);
					}
				}
				@Override
				public void onFailed(JSONObject jRsp) {
					// Failure and timeout reset StatusCode but keep the previous Status object, so
					// GetIsOnline still reports the last known value.
					StatusCode = STATUS_NULL;
					if (call != null) {
						call.onFailed(jRsp);
					}
				}
				@Override
				public void onTimeOut() {
					StatusCode = STATUS_NULL;
					if (call != null) {
						call.onTimeOut();
					}
				}
			});
		} catch (JSONException e) {
			// This path calls onFailed with null, so a callback must not assume jRsp is present.
			StatusCode = STATUS_NULL;
			if (call != null) {
				call.onFailed(null);
			}
			Logs.e("设备:" + DevID + "\n   在获取最新状态时发生异常!");
			e.printStackTrace();
		}
	}
	/**
	 * Same refresh with no callback; only Status and StatusCode change.
	 */
	public void RefreshDevLastStatus(){
        RefreshDevLastStatus(null);
    }

	/** 从带前缀的设备ID中取出原始设备ID */
	public static String lxDevID2RawDevID(String lxDevID){
		// The first two characters are read as a decimal number. If they are 0, characters 2 to 3
		// give a hex length: for "000Aabcdefghijkl" the length is 10, so the result is
		// "abcdefghij". Any other prefix returns everything from index 4. Strings that are too
		// short or have non-digit prefixes throw.
		if(Integer.parseInt(lxDevID.substring(0,2)) == 0){
			return lxDevID.substring(4,Integer.parseInt(lxDevID.substring(2,4),16)+4);
		}else{
			return lxDevID.substring(4,lxDevID.length());
		}
	}

	/** 判断布防状态 */
	public boolean Bit0(){
		return getBit(DevClass,0);
	}

	/** 判断计费状态 */
	public boolean Bit1(){
		return getBit(DevClass,1);
	}

	/** 判断WiFi定位计费状态 */
	public boolean Bit2(){
		return getBit(DevClass,2);
	}

	/** 判断OTA升级 */
	public boolean Bit3(){
		return getBit(DevClass,3);
	}

	public boolean isShortLinkDev(){
		return getBit(DevClass,8);
	}

	/** 判断是否为模拟设备 */
	public boolean isVirtualDev(){
		return DevType == DEV_TYPE_VIRTUAL_DEV;
	}

	public boolean isS7_T_C() {
		// Requires both type 31 and bit 8 of DevClass; type 31 alone only satisfies isS7_T.
		return DevType == DEV_TYPE_S7_T && isShortLinkDev();
	}

	public boolean isS7_L() {
		return DevType == DEV_TYPE_S7_L;
	}

	public boolean isS7_T() {
		return DevType == DEV_TYPE_S7_T;
	}


	/** S7 */
	public boolean isS7(){
		return DevType == DEV_TYPE_S7;
	}

	/** S5 */
	public boolean isS5(){
		return DevType == DEV_TYPE_S5;
	}

	/** S3 */
	public boolean isS3(){
		return DevType == DEV_TYPE_S3;
	}

	/** S2 */
	public boolean isS2(){
		return DevType == DEV_TYPE_S2;
	}

	/** S1 */
	public boolean isS1(){
		return DevType == DEV_TYPE_S1;
	}

	/** S1 手表 */
	public boolean isS1_M(){
		return DevType == DEV_TYPE_S1_M;
	}

	/** M1 */
	public boolean isM1(){
		return DevType == DEV_TYPE_M1;
	}

	/** M1_Y */
	public boolean isM1_Y(){
		return DevType == DEV_TYPE_M1_Y;
	}

	/** M2 */
	public boolean isM2(){
		return DevType == DEV_TYPE_M2;
	}

	/**
	 * Tests bit k of number; with number 261 (256+4+1), bits 0, 2 and 8 are true and bit 1 is
	 * false.
	 */
	public static boolean getBit(int number,int k){
		return ((number & (1<<k)) != 0);
	}

	public boolean isSYKJ() {
		return DevType == DEV_SYKJ;
	}

	public boolean isSY6303() {
		return DevType == DEV_SY6303;
	}

	public boolean isSY500() {
		return DevType == DEV_SY500;
	}

	public boolean isH2() {
		return DevType == DEV_TYPE_H2;
	}

	public boolean isH3() {
		return DevType == DEV_TYPE_H3;
	}

	public boolean isXA800() {
		return DevType == DEV_TYPE_XA800;
	}

	public boolean is9214G() {
		return DevType == DEV_TYPE_9214G;
	}

	public boolean isLX8303() {
		return DevType == DEV_TYPE_LX8303;
	}

	public boolean isWATCH() {
		return DevType == DEV_TYPE_WATCH;
	}

	public boolean isH1_S_HC() {
		return DevType == DEV_TYPE_H1_S_HC;
	}

	public boolean isH2_HC() {
		return DevType == DEV_TYPE_H2_HC;
	}

	public boolean isH2_2G_HC() {
		return DevType == DEV_TYPE_H2_2G_HC;
	}

	public boolean isH3_HC() {
		return DevType == DEV_TYPE_H3_HC;
	}

	public boolean isH3_4G_HC() {
		return DevType == DEV_TYPE_H3_4G_HC;
	}

	public boolean isH5_HC() {
		return DevType == DEV_TYPE_H5_HC;
	}
}
