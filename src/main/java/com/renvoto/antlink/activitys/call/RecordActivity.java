/*
 * Records camera video with sound into a new MP4 in the app's external cache and returns its path
 * to the caller. Recording starts only after two independent events: the CAMERA and RECORD_AUDIO
 * grant, and the preview surface reporting its size. Each event sets its own flag and calls
 * startRecord(), which goes ahead once both are set and no recorder exists yet. A CountDownTimer
 * updates the seconds label and calls stopRecord() when it runs out, the same path the stop button
 * takes. release() is the one teardown for timer, recorder and output file, shared by the failure,
 * stop, surface-loss and destroy paths.
 */
package com.renvoto.antlink.activitys.call;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.renvoto.antlink.R;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.utils.PermissionsUtils;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Records an MP4 video with sound for at most the "time" extra in seconds, with the camera
 * preview on a SurfaceView. The stop button or the end of the countdown returns RESULT_OK with
 * the file path in the "path" extra. Losing the preview (back, home) cancels.
 */
public class RecordActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private SurfaceView surfaceView;
    private TextView tvTime;
    private MediaRecorder recorder;
    private RandomAccessFile output;
    private CountDownTimer timer;
    private String path;
    /**
     * Recording length in seconds from the "time" extra, 10 when absent; it is also the first
     * value shown in the label.
     */
    private int time;
    /**
     * granted is set by the permission callback and surfaceReady by surfaceChanged; startRecord
     * needs both, whichever arrives last.
     */
    private boolean granted = false;
    private boolean surfaceReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        time = getIntent().getIntExtra("time", 10);
        tvTime = findViewById(R.id.record_time);
        tvTime.setText(time + "s");
        findViewById(R.id.record_stop).setOnClickListener(this);
        surfaceView = findViewById(R.id.record_surface);
        surfaceView.getHolder().addCallback(this);
        PermissionsUtils.getInstance().chekPermissions(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new PermissionsUtils.IPermissionsResult() {
                    @Override
                    public void passPermissons() {
                        granted = true;
                        startRecord();
                    }

                    @Override
                    public void forbitPermissons() {
                        ToastUtil.showToast(RecordActivity.this, "请打开摄像和录音权限!");
                        finish();
                    }
                });
    }

    /**
     * Starts once both the permissions and the preview surface are there, whichever comes last.
     */
    private void startRecord() {
        // The recorder check stops a second start when surfaceChanged fires again, for example
        // after a size change, while a recording is already running.
        if (!granted || !surfaceReady || recorder != null) {
            return;
        }
        // The timestamp in the name gives each recording its own file.
        File file = new File(getExternalCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
        path = file.getPath();
        recorder = new MediaRecorder();
        try {
            // Opened read-write so its descriptor can go to setOutputFile. It stays open while
            // recording and release() closes it.
            output = new RandomAccessFile(file, "rw");
            // MediaRecorder needs this order: sources, then output format, then encoders, output
            // file and preview, then prepare() and start(). Calls out of order throw
            // IllegalStateException, which the catch below handles.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(output.getFD());
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Logger.e("record start failed: " + e.getMessage());
            ToastUtil.showToast(this, "录像失败！");
            // Frees the half-built recorder and closes the file before leaving. No result is set,
            // so the caller sees the default cancelled result.
            release();
            finish();
            return;
        }
        // time * 1000L uses long arithmetic, so a large extra cannot overflow int. Each tick shows
        // whole seconds by truncation; 9,990 ms left shows as 9s.
        timer = new CountDownTimer(time * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTime.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                stopRecord();
            }
        }.start();
    }

    private void stopRecord() {
        // No recorder means recording never started, for example stop pressed before the grant or
        // the surface. There is nothing to save, so the screen closes without a result.
        if (recorder == null) {
            finish();
            return;
        }
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop right after start leaves no valid video
            ok = false;
        }
        // Runs on both outcomes, so the recorder and file handle are freed before finish().
        release();
        if (ok) {
            // Only a clean stop() returns the path. On failure the caller gets the cancelled
            // result and the file is left in the cache.
            setResult(RESULT_OK, new Intent().putExtra("path", path));
        }
        finish();
    }

    /**
     * Each field is checked, then nulled, so repeated calls from stopRecord, surfaceDestroyed and
     * onDestroy do no harm.
     */
    private void release() {
        // Cancelling the timer here keeps a pending onFinish from calling stopRecord after the
        // recorder is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        try {
            if (output != null) {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulled even when close() threw, so a later call does not try to close it again.
        output = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.record_stop) {
            stopRecord();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Readiness is marked here rather than in surfaceCreated because surfaceChanged always
        // follows creation and carries the surface's size.
        surfaceReady = true;
        startRecord();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Only an active recording ends the screen. If the surface goes before recording starts,
        // the flag is just cleared and a later surfaceChanged can still start it.
        if (recorder != null) {
            release();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result both to the framework and to the PermissionsUtils instance used in
        // onCreate.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
