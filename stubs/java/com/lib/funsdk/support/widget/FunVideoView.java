// Stand-in for the XM camera SDK's live video view.
package com.lib.funsdk.support.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lib.funsdk.support.models.FunStreamType;

import java.io.FileOutputStream;
import java.io.IOException;

// Opening a device plays at once: prepared, then buffering start and end, on the main Looper.
public class FunVideoView extends LinearLayout {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer.OnPreparedListener mPreparedListener;
	private MediaPlayer.OnErrorListener mErrorListener;
	private MediaPlayer.OnInfoListener mInfoListener;
	private FunStreamType mStreamType;
	private boolean mSound;
	private boolean mFishEye;
	private boolean mPlaying;

	public FunVideoView(Context context) {
		super(context);
	}

	public FunVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediaSound(boolean sound) {
		mSound = sound;
	}

	public void setFishEye(boolean fishEye) {
		mFishEye = fishEye;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mPreparedListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mErrorListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mInfoListener = l;
	}

	public void setStreamType(FunStreamType type) {
		mStreamType = type;
	}

	/**
	 * This stub ignores the serial number or address and the channel, and hands the listeners a
	 * null MediaPlayer, unlike the SDK, which connects to the camera before it reports playback.
	 */
	public void setRealDevice(String devSnOrIp, int channel) {
		mHandler.removeCallbacksAndMessages(null);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPlaying = true;
				if (mPreparedListener != null) mPreparedListener.onPrepared(null);
				if (mInfoListener != null) {
					mInfoListener.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
					mInfoListener.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
				}
			}
		});
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void stopPlayback() {
		mHandler.removeCallbacksAndMessages(null);
		mPlaying = false;
	}

	// Nothing records video in this stand-in.
	public void stopRecordVideo() {
	}

	/**
	 * This stub saves a JPEG of the view's own drawing, 320 by 240 when the view has no size yet,
	 * with no camera picture in it, unlike the SDK, whose snapshot holds the video frame.
	 */
	public String captureImage(String path) {
		Bitmap bmp = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 320, getHeight() > 0 ? getHeight() : 240, Bitmap.Config.ARGB_8888);
		draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return path;
		} catch (IOException e) {
			return null;
		}
	}
}
