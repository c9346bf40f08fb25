// Stand-in for the Player SDK's stream parser (recorded-file queries).
package com.stream;

import com.Player.Source.CameraData;
import com.Player.Source.Date_Time;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// A camera is created locally; connecting finds it online in stubs/cameras.json.
public class NewAllStreamParser {
	private static int sLastHandle;

	private String mDevNo;
	private String mUser;
	private String mPwd;
	private JSONObject mCamera;
	private final List<TVideoFile> mFiles = new ArrayList<TVideoFile>();
	private int mQuery;
	private int mNext;

	public NewAllStreamParser() {
	}

	public int Create_Camera(String devNo) {
		return create(devNo, null, null);
	}

	public int RTS_CreateCameraOfCloud(int vendor, String devNo, String user, String pwd, int port, int x) {
		return create(devNo, user, pwd);
	}

	// The address stands for the camera's serial number here.
	public int RTS_CreateCameraOfAddr(int vendor, String addr, int port, String user, String pwd, int connType, int mediaType) {
		return create(addr, user, pwd);
	}

	private int create(String devNo, String user, String pwd) {
		mDevNo = devNo;
		mUser = user;
		mPwd = pwd;
		mCamera = null;
		return devNo == null ? 0 : ++sLastHandle;
	}

	public int Camera_Connect() {
		mCamera = mDevNo == null ? null : CameraData.connect(mDevNo, mUser, mPwd);
		return mCamera != null ? 1 : 0;
	}

	public void Camera_Stop() {
	}

	public void Camera_Disconnect() {
		mCamera = null;
	}

	public void DestroyCamera(int clientId) {
		mCamera = null;
		mDevNo = null;
		Camera_SearchRelease(mQuery);
	}

	public int Camera_SearchRecFile(Date_Time start, Date_Time end, int fileType) {
		return query(-1, start, end, fileType);
	}

	public int CameraQueryFileTimeRange(Date_Time start, Date_Time end, int ch, int x, int fileType, int filterType, int alarmId) {
		return query(ch, start, end, fileType);
	}

	private int query(int ch, Date_Time start, Date_Time end, int fileType) {
		if (mCamera == null) return 0;
		mFiles.clear();
		mFiles.addAll(CameraData.search(mCamera, ch, start, end, fileType));
		mNext = 0;
		return mQuery = ++sLastHandle;
	}

	public int Camera_SearchMoveFirst(int h) {
		if (h == 0 || h != mQuery) return -1;
		mNext = 0;
		return 0;
	}

	public TVideoFile Camera_GetNextRecFile(int h) {
		return h != 0 && h == mQuery && mNext < mFiles.size() ? mFiles.get(mNext++) : null;
	}

	public TVideoFile Camera_GetNextFile(int h) {
		return Camera_GetNextRecFile(h);
	}

	public void Camera_SearchRelease(int h) {
		if (h != 0 && h == mQuery) {
			mQuery = 0;
			mFiles.clear();
		}
	}

	// The first channel of the connected camera.
	public TDevNodeInfor CameraQueryChInfo() {
		return mCamera == null ? null : new TDevNodeInfor();
	}
}
