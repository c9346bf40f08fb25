/*
 * Plays a video streamed from the app server in a VideoView, with a toolbar back icon that closes
 * the screen. The "url" extra is a path appended to the server base address. Playback starts at
 * once in onCreate.
 */
package com.renvoto.antlink.activitys.me;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.DragEvent;
import android.view.View;
import android.widget.VideoView;

import com.renvoto.antlink.R;
import com.renvoto.antlink.ui.ToolBarUtils;

public class VideoPlayActivity extends AppCompatActivity implements View.OnClickListener {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.fanghu_video)
                .setIcon(R.id.left_icon, R.drawable.ic_back).show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();

        String url = getIntent().getStringExtra("url");

        videoView = findViewById(R.id.videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the playback error to VideoView's own default handling.
                return false;
            }
        });
        videoView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
        // Keeps the screen from turning off while this view is shown, so long playback is not
        // interrupted.
        videoView.setKeepScreenOn(true);
        // The extra is appended to the server base with no separator, so callers pass a relative
        // path without a leading slash.
        videoView.setVideoURI(Uri.parse("http://app.server.example/" + url));
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
