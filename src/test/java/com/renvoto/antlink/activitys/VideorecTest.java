/*
 * Drives VideorecActivity, which is reached from a relay channel's PlayActivity by clicking
 * rl_record and is built from the intent that PlayActivity started. The main test searches records
 * by date through the date picker, plays a record and pauses it. It then drags the seek bar while
 * stopped and checks that the next playback runs the bar from its start. A second test only checks
 * that VodActivity inflates one content view.
 */
package com.renvoto.antlink.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.video.VideoBrowseTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

// Recorded video of a relay camera (records in stubs/data/cameras.json) and the VOD screen.
@RunWith(RobolectricTestRunner.class)
public class VideorecTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the channel's live screen from the video tab, then its recordings (rl_record). */
    private static VideorecActivity records(String channel) {
        PlayActivity p = Robolectric.buildActivity(PlayActivity.class, VideoBrowseTest.open(channel)).setup().get();
        p.findViewById(R.id.rl_record).performClick();
        // getNextStartedActivity returns the intent that the rl_record click launched, and setup()
        // builds the recordings screen from it.
        return Robolectric.buildActivity(VideorecActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
    }

    @Test
    public void searchRecordsByDateAndPlay() {
        // 门口 (channel 1) has a recording on 2024-05-20 only
        VideorecActivity v = records("门口");
        // The first search finds nothing and toasts no-records; play with no record chosen leaves
        // the icon on m_play.
        TestSupport.toast("没有录像");
        v.findViewById(R.id.btn_play).performClick();
        assertEquals(R.drawable.m_play, PlayTest.icon(v, R.id.btn_play));

        v.findViewById(R.id.right_icon).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 here is the fifth month; the positive
        // button runs the search for the chosen day.
        picker.updateDate(2024, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = v.findViewById(R.id.rcv_list);
        TestSupport.await(() -> list.getChildCount() == 1);
        TextView record = list.getChildAt(0).findViewById(R.id.tv_name);
        // The record label shows the date and start time unpadded, then the end time after "--".
        assertEquals("2024-5-20  9:0:0--9:10:0", record.getText().toString());
        // Clicking a record starts it: the icon turns to m_pause at once, and the state label
        // reaches the playing string later.
        record.performClick();
        assertEquals(R.drawable.m_pause, PlayTest.icon(v, R.id.btn_play));
        TextView state = v.findViewById(R.id.tv_state);
        TestSupport.await(() -> v.getString(R.string.playing).contentEquals(state.getText()));
        v.findViewById(R.id.btn_play).performClick();
        assertEquals(R.drawable.m_play, PlayTest.icon(v, R.id.btn_play));
        // a drag while stopped seeks nothing, and the bar follows the next playback from its start
        SeekBar bar = v.findViewById(R.id.videoProgressSeekBar);
        // The listener is driven by hand, because setProgress alone does not fire the touch
        // callbacks that a drag would.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() / 2);
        drag.onStopTrackingTouch(bar);
        v.findViewById(R.id.btn_play).performClick();
        // The progress must be above zero yet below the dragged midpoint. That shows playback
        // restarted from the start and not from where the bar was dropped.
        TestSupport.await(() -> bar.getProgress() > 0 && bar.getProgress() < bar.getMax() / 2);
    }

    @Test
    public void vodScreenShowsItsLayout() {
        VodActivity vod = Robolectric.buildActivity(VodActivity.class).setup().get();
        // android.R.id.content holds exactly one child, the activity's inflated layout.
        assertEquals(1, ((ViewGroup) vod.findViewById(android.R.id.content)).getChildCount());
    }
}
