// Stand-in for the Player SDK's player (live and recorded playback into an ImageView).
package com.Player.Core;

import android.content.Context;
import android.os.SystemClock;
import android.widget.ImageView;

import com.Player.Source.CameraData;
import com.Player.Source.TVideoFile;

import java.util.Locale;

// Playback starts at once; recorded playback advances with SystemClock over the file's length.
public class PlayerCore {
	// GetPlayerState numbers; PlayCoreGetCameraPlayerState reports 2 for playing and 4 for stopped.
	private static final int READY = 0, PLAYING = 1, STOPPED = 2, FAILED = 3, PAUSED = 6;

	public boolean IsPausing;
	private volatile int mState = READY;
	private volatile boolean mPpt;
	private int mLength;
	private int mOffset;
	private long mStartedAt;

	public PlayerCore(Context context) {
	}

	// No picture is drawn into the view in this stand-in.
	public void InitParam(String devNo, int channel, ImageView view) {
		mState = READY;
	}

	// No sound is played or recorded in this stand-in.
	public void SetPPtMode(boolean mode) {
	}

	public void OpenAudio() {
	}

	public int PlayCoreGetCameraPlayerState() {
		return mState == PLAYING ? 2 : mState == STOPPED ? 4 : mState;
	}

	public int GetPlayerState() {
		return mState;
	}

	public void PlayAddress(int vendorType, String addr, int port, String user, String pwd, int channel, int stream) {
		mLength = 0;
		mOffset = 0;
		mStartedAt = SystemClock.uptimeMillis();
		mState = PLAYING;
	}

	// Plays a recorded file of a camera in stubs/cameras.json; unknown camera or wrong user/pwd fails.
	public void PlayP2P(String devNo, String user, String pwd, int channel, TVideoFile file) {
		if (CameraData.connect(devNo, user, pwd) == null) {
			mState = FAILED;
			return;
		}
		mLength = ((file.eday - file.sday) * 86400 + (file.ehour - file.shour) * 3600 + (file.eminute - file.sminute) * 60 + file.esecond - file.ssecond) * 1000;
		mOffset = 0;
		mStartedAt = SystemClock.uptimeMillis();
		IsPausing = false;
		mState = PLAYING;
	}

	public boolean GetIsPPT() {
		return mPpt;
	}

	public void StartPPTAudio() {
		mPpt = true;
	}

	public void StopPPTAudio() {
		mPpt = false;
	}

	// Nothing records the live video in this stand-in.
	public boolean GetIsSnapVideo() {
		return false;
	}

	public void Play() {
		if (mState != PAUSED) return;
		mStartedAt = SystemClock.uptimeMillis();
		IsPausing = false;
		mState = PLAYING;
	}

	public void Pause() {
		if (mState != PLAYING) return;
		mOffset = GetCurrentPlayTime_Int();
		IsPausing = true;
		mState = PAUSED;
	}

	public void Stop() {
		mPpt = false;
		mOffset = 0;
		mState = STOPPED;
	}

	// seconds is the new position from the start of the file; dir (0 back, 1 forward) is not needed.
	public void SeekFilePos(int seconds, int dir) {
		mOffset = Math.max(0, Math.min(mLength, seconds * 1000));
		mStartedAt = SystemClock.uptimeMillis();
	}

	// Milliseconds played in the current file.
	public int GetCurrentPlayTime_Int() {
		if (mState == PAUSED) return mOffset;
		if (mState != PLAYING) return 0;
		return (int) Math.min(mLength, mOffset + SystemClock.uptimeMillis() - mStartedAt);
	}

	public int GetFileAllTime_Int() {
		return mLength;
	}

	public String GetCurrentPlayTime() {
		return time(GetCurrentPlayTime_Int());
	}

	public String GetFileAllTime() {
		return time(mLength);
	}

	private static String time(int ms) {
		return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
	}
}
