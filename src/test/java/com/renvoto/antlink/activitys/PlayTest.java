/*
 * Drives the relay-camera PlayActivity, opened for a channel from the video tab, against a stub
 * backend that each test starts and stops. Unlike PlayNewActivity, playback here starts only after
 * a click on rl_play, and play() waits until the state label shows the playing string. The static
 * icon helper reads which drawable resource an ImageView was built from, and PlayNewTest and
 * VideorecTest use it as well.
 */
package com.renvoto.antlink.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.widget.ImageView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.backend.Backend;
import stubs.shadows.ShadowImagesMedia;

// Live video through the relay, talk and snapshot on the 客厅 channel (relay camera 10000001).
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagesMedia.class)
public class PlayTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the resource id that Robolectric's drawable shadow recorded. The view must be an
     * ImageView whose drawable was created from a resource.
     */
    static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static PlayActivity screen() {
        // Opens the screen without pressing play; permissionRefusals relies on that.
        return Robolectric.buildActivity(PlayActivity.class, VideoBrowseTest.open("客厅")).setup().get();
    }

    private static PlayActivity play() {
        PlayActivity p = screen();
        // Playback needs this click. The label is then polled until it reads the playing string,
        // compared with contentEquals because getText returns a CharSequence.
        p.findViewById(R.id.rl_play).performClick();
        TextView state = p.findViewById(R.id.txt_state);
        TestSupport.await(() -> p.getString(R.string.playing).contentEquals(state.getText()));
        return p;
    }

    @Test
    public void liveVideoThroughRelaySavesThumbnail() {
        PlayActivity p = play();
        // The device name shown for the channel on the screen.
        assertEquals("客厅主机", ((TextView) p.findViewById(R.id.txt_dname)).getText().toString());
        assertEquals(R.drawable.v_stop, icon(p, R.id.iv_play));
        // Playback leaves a thumbnail named 1_0.jpg in the external cache directory.
        assertTrue(new File(p.getExternalCacheDir(), "1_0.jpg").exists());
    }

    @Test
    public void talkThroughCamera() {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PlayActivity p = play();
        // Talk toggles: the first click switches the icon to v_ppt_1 and the second switches it
        // back to v_ppt.
        p.findViewById(R.id.rl_talk).performClick();
        assertEquals(R.drawable.v_ppt_1, icon(p, R.id.iv_talk));
        p.findViewById(R.id.rl_talk).performClick();
        assertEquals(R.drawable.v_ppt, icon(p, R.id.iv_talk));
    }

    @Test
    public void snapshotToGallery() {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only DCIM is created; one snapshot click must create the 蚂蚁智联 folder and leave exactly
        // one file in it.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/蚂蚁智联");
        dir.getParentFile().mkdirs();
        play().findViewById(R.id.rl_cut).performClick();
        assertEquals("截屏已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dir.list().length);
    }

    @Test
    public void permissionRefusals() {
        // Nothing is granted and nothing plays: talk and snapshot each toast for their own
        // permission, and the talk icon stays v_ppt.
        PlayActivity p = screen();
        p.findViewById(R.id.rl_talk).performClick();
        assertEquals("请打开录音权限！", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.v_ppt, icon(p, R.id.iv_talk));
        p.findViewById(R.id.rl_cut).performClick();
        assertEquals("请打开存储权限！", ShadowToast.getTextOfLatestToast());
    }
}
