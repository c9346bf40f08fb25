/*
 * Started service that records microphone audio to AMR files, toggling on each start command: one
 * starts a recording, the next stops it. startRecorder builds a timestamped path under the
 * external cache's SoundRecorder folder, saves it in default shared preferences as voice_path and
 * configures the recorder, and recording then prepares and starts it. The start flag links these
 * calls, and stopRecorder releases the recorder, which the next start recreates.
 */
package com.renvoto.antlink.utils;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;

public class RecorderService extends Service implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
    private static final String LOG_TAG = "RecorderService";
    public String voice_path = "";
    private String mFileName = null;
    private String mFilePath = null;
    private MediaRecorder mRecorder = null;
    private long mStartingTimeMillis = 0;
    private boolean start = false;

    @Override
    public void onCreate() {
        Logger.d("onCreate------------------------------");
        if (mRecorder == null) mRecorder = new MediaRecorder();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("onBind--------------------------------");

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("onStartCommand--------------------------------");
        startRecorder();
        // START_STICKY lets the system restart the service after killing it, and that restart runs
        // onStartCommand again, which starts a fresh recording.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy-----------------------");
        if (mRecorder != null)
            stopRecorder();
    }

    public void startRecorder() {
        // A start request while already recording stops the recording instead
        if (start) {
            stopRecorder();
            return;
        }
        if (mRecorder == null) mRecorder = new MediaRecorder();
        // Reset returns the recorder to its initial state, so the setters can run in
        // MediaRecorder's required order: source, then format, then encoder, then output file.
        mRecorder.reset();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Caps a recording at 10000 ms, that is 10 seconds, after which the recorder stops itself
        // and reports through onInfo.
        mRecorder.setMaxDuration(10000);
        mFilePath = getExternalCacheDir().getPath();
        mFileName = "/voice_" + System.currentTimeMillis() + ".amr";
        mFilePath += "/SoundRecorder/";
        File f = new File(mFilePath);
        if (!f.exists()) {
            f.mkdir();
        }
        // File.getPath drops the trailing slash, so the leading slash of mFileName supplies the
        // separator, giving .../SoundRecorder/voice_<millis>.amr.
        File sampleFile = new File(f.getPath() + mFileName);
        String audio = sampleFile.getPath();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The path is stored before prepare runs, so it is saved even when prepare fails.
        pref.edit().putString("voice_path", audio).apply();
        Logger.e("audio.path:" + audio);
        mRecorder.setOutputFile(audio);

        recording();
    }

    public void recording() {
        try {
            start = true;
            mRecorder.setOnInfoListener(this);
            mRecorder.setOnErrorListener(this);
            mRecorder.prepare();
            mRecorder.start();
            mStartingTimeMillis = System.currentTimeMillis();
        } catch (IOException e) {
            Logger.e(LOG_TAG, "prepare() failed");
        }
    }

    public void stopRecorder() {
        // The recorder is released and set to null. The next start creates a new one.
        if (start) {
            start = false;
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
            }
        }


    }


    /**
     * Both callbacks do nothing, so reaching the duration cap leaves start true, and the next
     * start command stops the recorder instead of recording.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

    }
}
