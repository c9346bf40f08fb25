// Stand-in for the XM camera SDK's intercom (two-way talk).
package com.lib.funsdk.support.utils;

import android.os.Handler;
import android.os.Looper;

// Opening and closing the talk link always succeed; results reach the listener on the main Looper.
public class TalkManager {
	public interface OnTalkButtonListener {
		boolean isPressed();
		void OnCreateLinkResult(int result);
		void OnVoiceOperateResult(int voice, int result);
		void OnCloseTalkResult(int result);
		void onUpdateUI();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final OnTalkButtonListener mListener;

	public TalkManager(String devSn, OnTalkButtonListener listener) {
		mListener = listener;
	}

	public void startTalkByDoubleDirection(boolean isIPC, int channel) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.OnCreateLinkResult(0);
				mListener.onUpdateUI();
			}
		});
	}

	public void stopTalkByDoubleDirection() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onUpdateUI();
			}
		});
	}

	// No audio thread runs in this stand-in.
	public void stopTalkThread() {
	}

	public void sendStopTalkCommand() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.OnCloseTalkResult(0);
			}
		});
	}
}
