/*
 * Drives the video tab and its search screen from a signed-in main screen. videoTab stores the
 * isguided preference, logs in, waits for the alarm center status and then for both the center's
 * device list and the channel grid. rows and row read the grid as the user sees it: rows joins the
 * text of every attached row, and row finds a channel row by name. The tests tap channels and
 * check which player activity each one starts, search by device chip, and search by keyword,
 * including a keyword with no match and a session the center has dropped.
 */
package com.renvoto.antlink.activitys.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.activitys.PlayActivity;
import com.renvoto.antlink.activitys.PlayNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

// Video tab and its search screen; cameras: stubs/data/alarm-center.json, channels: backend seed.
@RunWith(RobolectricTestRunner.class)
public class VideoBrowseTest {
    /**
     * A new backend for each test, stopped afterwards, so channel data always starts from the
     * seed.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Signs in (alarm center included), opens the video tab and waits for its grid and the center's device list. */
    public static MainActivity videoTab() {
        // commit writes synchronously, so the value is stored before MainActivity is built on the
        // next lines and reads it during setup.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putInt("isguided", 1).commit();
        TestSupport.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The video tab is opened only after the center reports online, so that its device list
        // can be filled.
        TestSupport.await(() -> App.getInstance().isCenterStatus());
        main.findViewById(R.id.shipin).performClick();
        // Both halves are needed: the device list comes from the center and the grid rows come
        // from the backend, and a player can only be chosen once both are in.
        TestSupport.await(() -> !App.getInstance().videoFragment.m_DevArrayList.isEmpty() && row(main, "仓库") != null);
        return main;
    }

    /** Taps a channel of the video tab and returns the player intent it starts. */
    public static Intent open(String channel) {
        MainActivity main = videoTab();
        row(main, channel).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the next start
        // after the one before it.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Row texts of a channel grid: device headers and channel names in order. */
    static String rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.video_recycle);
        StringBuilder b = new StringBuilder();
        // Only children that are currently laid out are counted, so rows scrolled off screen would
        // not be included.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.video_item_name);
            // Header rows carry video_item_section instead of video_item_name; a row with neither
            // id would make t null and getText would throw.
            if (t == null) t = rv.getChildAt(i).findViewById(R.id.video_item_section);
            // The comma goes before every entry but the first, so the rows A, B, C give "A,B,C".
            b.append(b.length() > 0 ? "," : "").append(t.getText());
        }
        return b.toString();
    }

    static View row(Activity a, String name) {
        RecyclerView rv = a.findViewById(R.id.video_recycle);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.video_item_name);
            // contentEquals compares the CharSequence directly, and header rows never match
            // because their name view is null.
            if (t != null && name.contentEquals(t.getText())) return rv.getChildAt(i);
        }
        return null;
    }

    @Test
    public void browseChannelsOpensPlayers() {
        MainActivity main = videoTab();
        // Each host header comes before its own channels, in the order the hosts are listed.
        assertEquals("客厅主机,客厅,门口,仓库主机,仓库", rows(main));
        row(main, "客厅").performClick();
        Intent relay = shadowOf(main).getNextStartedActivity();
        // The channel 客厅 opens PlayActivity and passes the name of the header row it sits under as
        // deviceName.
        assertEquals(PlayActivity.class.getName(), relay.getComponent().getClassName());
        assertEquals("客厅主机", relay.getStringExtra("deviceName"));
        row(main, "仓库").performClick();
        assertEquals(PlayNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static VideoSearchActivity search(MainActivity main) {
        main.findViewById(R.id.txt_search).performClick();
        // The search screen is built from the intent MainActivity actually started, so any extras
        // it set reach VideoSearchActivity.
        return Robolectric.buildActivity(VideoSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void searchByDeviceChipOpensPlayer() {
        MainActivity main = videoTab();
        VideoSearchActivity s = search(main);
        RecyclerView chips = s.findViewById(R.id.device_recycle);
        // One chip per host; the test waits for both before it picks the second one.
        TestSupport.await(() -> chips.getChildCount() == 2);
        TextView chip = chips.getChildAt(1).findViewById(R.id.flow_text);
        assertEquals("仓库主机", chip.getText().toString());
        chip.performClick();
        // The chip narrows the grid to that host's section, and the test also waits for the search
        // screen's own device list before it taps.
        TestSupport.await(() -> rows(s).equals("仓库主机,仓库") && !s.m_DevArrayList.isEmpty());
        row(s, "仓库").performClick();
        assertEquals(PlayNewActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    private static void find(VideoSearchActivity s, String keyword) {
        ((EditText) s.findViewById(R.id.et_keyword)).setText(keyword);
        s.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void searchChecks() {
        MainActivity main = videoTab();
        // the center drops the session; the app keeps its center status, so channels still load
        Alarm921UICtrl.Logout();
        VideoSearchActivity s = search(main);
        find(s, "门口");
        TestSupport.await(() -> rows(s).equals("客厅主机,门口"));
        row(s, "门口").performClick();
        // The channel is still listed, but tapping it reports this toast because the center no
        // longer holds the device.
        assertEquals("该设备不存在！", ShadowToast.getTextOfLatestToast());
        find(s, "阳台");
        // No host or channel matches this keyword; afterwards the device chips stay visible.
        TestSupport.toast("未找到搜索的设备！");
        assertEquals(View.VISIBLE, s.findViewById(R.id.device_recycle).getVisibility());
    }
}
