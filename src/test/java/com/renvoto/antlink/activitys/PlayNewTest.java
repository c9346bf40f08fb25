/*
 * Drives PlayNewActivity against a stub backend that is started before each test and stopped after
 * it. Each test opens the channel and waits for the start-playing toast and then for the hidden
 * state label before it checks the controls. The tests cover the play and talk icons, the cached
 * thumbnail, the gallery snapshot, an offline camera, a wrong password, and the toasts shown when
 * a permission is missing or the video is stopped. The latest activity controller is kept in a
 * field so that a test can pause, stop and destroy the activity and then open it again in the same
 * run.
 */
package com.renvoto.antlink.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.video.VideoBrowseTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.backend.Backend;
import stubs.shadows.ShadowImagesMedia;

// Live video from the XM cloud camera of the 仓库 channel, which has a password, talk and snapshot; cameras: stubs/data/cameras.json.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class PlayNewTest {
    private Backend backend;
    /**
     * Set by each play() call; liveVideoFromCloudCameraSavesThumbnail uses it to take the first
     * activity through pause, stop and destroy before it opens a second one.
     */
    private ActivityController<PlayNewActivity> opened;

    @Before
    public void setUp() throws Exception {
        // Each test gets a newly started stub backend, and tearDown stops it again.
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static TextView state(PlayNewActivity p) {
        // play() waits for this label to become GONE and takes that as the sign that the video has
        // started.
        return p.findViewById(R.id.txt_state);
    }

    /** Opens the channel from the video tab; after the camera login its SystemInfo starts the video. */
    private PlayNewActivity play() {
        // setup() takes the activity through create, start and resume before returning, so the
        // camera login has already begun when get() hands it back.
        opened = Robolectric.buildActivity(PlayNewActivity.class, VideoBrowseTest.open("仓库")).setup();
        PlayNewActivity p = opened.get();
        // The wait has two steps, first for the start-playing toast and then for the state label
        // to go, and no control is touched before both have happened.
        TestSupport.toast("开始播放");
        TestSupport.await(() -> state(p).getVisibility() == View.GONE);
        return p;
    }

    @Test
    public void liveVideoFromCloudCameraSavesThumbnail() {
        PlayNewActivity p = play();
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_controls).getVisibility());
        assertEquals(R.drawable.v_stop, PlayTest.icon(p, R.id.iv_play));
        // Playback leaves a thumbnail named 2_0.jpg in the external cache directory.
        assertTrue(new File(p.getExternalCacheDir(), "2_0.jpg").exists());
        // closed and opened again in the same run: the camera is still logged in from the first opening
        opened.pause().stop().destroy();
        assertEquals(View.VISIBLE, play().findViewById(R.id.ll_controls).getVisibility());
    }

    @Test
    public void talkThroughCamera() {
        // RECORD_AUDIO is granted before the screen opens; permissionAndNotPlayingChecks shows
        // that without it the talk button only toasts.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PlayNewActivity p = play();
        // Talk is a toggle: the first click switches the icon to v_ppt_1 and the second switches
        // it back to v_ppt.
        p.findViewById(R.id.rl_talk).performClick();
        assertEquals(R.drawable.v_ppt_1, PlayTest.icon(p, R.id.iv_talk));
        p.findViewById(R.id.rl_talk).performClick();
        assertEquals(R.drawable.v_ppt, PlayTest.icon(p, R.id.iv_talk));
    }

    @Test
    public void snapshotToGallery() {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Snapshots are expected in a 蚂蚁智联 folder under DCIM. Only DCIM is created here, so the
        // folder must exist after the click for dir.list() to hold exactly one file.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/蚂蚁智联");
        dir.getParentFile().mkdirs();
        play().findViewById(R.id.rl_cut).performClick();
        assertEquals("截屏已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dir.list().length);
    }

    @Test
    public void offlineCameraAndWrongPassword() {
        // Opened directly with a cloudID extra rather than from the video tab; this camera ends in
        // the device-offline toast and the controls stay hidden.
        PlayNewActivity p = Robolectric.buildActivity(PlayNewActivity.class,
                new Intent(App.getInstance(), PlayNewActivity.class).putExtra("cloudID", "XM0A1B2C3D4E5F61")).setup().get();
        TestSupport.toast("设备离线！");
        assertEquals(View.GONE, p.findViewById(R.id.ll_controls).getVisibility());
        // the login takes the password that the alarm center lists for the camera, here a wrong one
        PlayNewActivity wrong = Robolectric.buildActivity(PlayNewActivity.class, VideoBrowseTest.open("仓库").putExtra("pwd", "x")).setup().get();
        // The login-failure toast joins the callback name with the wrong-credentials message, and
        // the controls stay hidden.
        TestSupport.toast("onDeviceLoginFailed用户名或密码错误");
        assertEquals(View.GONE, wrong.findViewById(R.id.ll_controls).getVisibility());
    }

    @Test
    public void permissionAndNotPlayingChecks() {
        PlayNewActivity p = play();
        // A click on play while the video is playing stops it and flips the icon to v_play, so
        // every later check runs with the video stopped.
        p.findViewById(R.id.rl_play).performClick();
        assertEquals(R.drawable.v_play, PlayTest.icon(p, R.id.iv_play));
        p.findViewById(R.id.rl_talk).performClick();
        // No permission has been granted in this test, so talk only toasts for the recording
        // permission and its icon stays v_ppt.
        assertEquals("请打开录音权限！", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.v_ppt, PlayTest.icon(p, R.id.iv_talk));
        p.findViewById(R.id.rl_cut).performClick();
        assertEquals("请打开存储权限！", ShadowToast.getTextOfLatestToast());
        // Once storage is granted, the snapshot check gets past the permission test and refuses
        // because the video was stopped above; the permission is checked first.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        p.findViewById(R.id.rl_cut).performClick();
        assertEquals("视频在播放状态下，才能截图...", ShadowToast.getTextOfLatestToast());
    }
}
