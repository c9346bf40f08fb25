// Stand-in for the Player SDK's recorded-file search, answered from stubs/cameras.json.
package com.Player.Core;

import android.content.Context;

import com.Player.Source.CameraData;
import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PlayerSearchCore {
	private final List<TVideoFile> mFiles = new ArrayList<TVideoFile>();
	private int mNext;

	public PlayerSearchCore(Context context) {
	}

	// Returns the number of files found, or -1 when the camera is unknown, offline or the login fails.
	public int SearchRecFileEx(String devNo, String user, String pwd, int channel, Date_Time start, Date_Time end, int fileType) {
		mFiles.clear();
		mNext = 0;
		JSONObject cam = CameraData.connect(devNo, user, pwd);
		if (cam == null) return -1;
		mFiles.addAll(CameraData.search(cam, channel, start, end, fileType));
		return mFiles.size();
	}

	public TVideoFile GetNextRecFile() {
		return mNext < mFiles.size() ? mFiles.get(mNext++) : null;
	}

	public void Release() {
		mFiles.clear();
		mNext = 0;
	}
}
