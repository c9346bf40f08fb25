/*
 * Exercises the person tab of BuCheFangActivity against a stub backend that is started before each
 * test and stopped after it. Setup makes users 1 and 2 family through the app's own contracts,
 * logs in as user 1 and waits for the single family row to appear. Each test then presses a button
 * in that row and checks two things: what the screen shows, and what the backend now holds, read
 * back by calling the contracts directly. All waiting goes through FamilySetup.until, so a server
 * answer has arrived before the assertion that depends on it runs.
 */
package com.renvoto.antlink.activitys.zhifang;

import static com.renvoto.antlink.activitys.zhifang.FamilySetup.family;
import static com.renvoto.antlink.activitys.zhifang.FamilySetup.report;
import static com.renvoto.antlink.activitys.zhifang.FamilySetup.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.model.LatLngs;
import com.renvoto.antlink.model.SearchModel;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** BuCheFangActivity's person tab (choose=1) as user 1, whose family member is user 2 "演示英雄". */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    /**
     * A fresh stub server for each test, so family links, fences and track points from one test
     * never reach the next.
     */
    private stubs.backend.Backend backend;
    private BuCheFangActivity screen;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        backend = stubs.backend.Backend.start();
        // The family link must exist on the server before the activity is built, because the list
        // is loaded as the screen comes up; without it the wait for one row below would time out.
        family(1, 2);
        TestSupport.login("13800000001", "123456");
        // The choose extra of 1 picks the person tab, and setup() takes the activity through
        // create, start and resume so its first list load is sent.
        screen = Robolectric.buildActivity(BuCheFangActivity.class, new Intent().putExtra("choose", 1)).setup().get();
        rows = screen.findViewById(R.id.rv_buchefang);
        // The rows arrive asynchronously, and reading getChildAt(0) before this wait would return
        // null.
        until(() -> rows.getChildCount() == 1);
        assertEquals("演示英雄", ((TextView) rows.getChildAt(0).findViewById(R.id.buchefang_name)).getText().toString());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the drawable resource id the ImageView was last given, read through Robolectric's
     * shadow, so it can be compared directly with R.drawable constants.
     */
    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reports only the latest toast, so a test waiting for a text that an earlier step already
     * toasted would pass at once unless the toasts are reset.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the screen the row's button starts, as the app does. */
    private <T extends android.app.Activity> T open(int button, Class<T> cls) {
        // The started intent must name cls and carry id 2, the member shown in the row; the new
        // activity is built from that same intent so it sees the same extras the app would pass.
        rows.getChildAt(0).findViewById(button).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("id", 0));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void tap(View view, float x, float y) {
        // A down and an up at one point 50 ms apart make a single tap on the map; in the fence
        // tests each tap adds one corner marker.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // past the double-tap wait
    }

    @Test
    public void fenceOnAndOff() {
        // The toggle shows add_cf while the member's fence is off and add_bf while it is on.
        ImageView toggle = rows.getChildAt(0).findViewById(R.id.iv_bcf);
        assertEquals(R.drawable.add_cf, icon(toggle));
        toggle.performClick();
        until(() -> icon(toggle) == R.drawable.add_bf);
        // Asking the server for user 1's family list checks that the click changed the stored rail
        // flag, not only the icon.
        List<SearchModel> members = TestSupport.<SearchModel>call(l -> ZhiFangContractImpl.getInstance().getFamilyList(1, l)).getList();
        assertTrue(members.get(0).isRail());
        toggle.performClick();
        until(() -> icon(toggle) == R.drawable.add_cf);
    }

    @Test
    public void drawSaveAndReadBackAFence() {
        BuCheFangFanceActivity fence = open(R.id.iv_weilan, BuCheFangFanceActivity.class);
        // Searching with an empty box only shows the hint toast and does not leave the screen.
        fence.findViewById(R.id.fance_search_btn).performClick();
        assertEquals(fence.getString(R.string.fance_hint), toast());
        MapView map = fence.findViewById(R.id.map);
        tap(map, 60, 60);
        tap(map, 140, 180);
        tap(map, 220, 60);
        assertEquals(3, map.getMap().getMapScreenMarkers().size());
        // right_text is the save action; on success the screen toasts and finishes.
        fence.findViewById(R.id.right_text).performClick();
        until(() -> "保存成功！".equals(toast()));
        assertTrue(fence.isFinishing());
        // Member 2's stored rail has one point per tapped corner, three in all.
        List<LatLngs> rail = TestSupport.<LatLngs>call(l -> ZhiFangContractImpl.getInstance().getRail(2, l)).getList();
        assertEquals(3, rail.size());
        BuCheFangFanceActivity reopened = open(R.id.iv_weilan, BuCheFangFanceActivity.class);
        MapView again = reopened.findViewById(R.id.map);
        until(() -> again.getMap().getMapScreenMarkers().size() == 4); // the three corners and the centre
        // The first save's toast is still the latest one; without this reset the wait below would
        // pass before the second save had been answered.
        ShadowToast.reset();
        tap(again, 140, 100); // a fourth corner, added to the three loaded
        reopened.findViewById(R.id.right_text).performClick();
        until(() -> "保存成功！".equals(toast()));
        // The saved fence now has the three loaded corners plus the newly tapped one, making four.
        assertEquals(4, TestSupport.<LatLngs>call(l -> ZhiFangContractImpl.getInstance().getRail(2, l)).getList().size());
    }

    @Test
    public void fenceScreenReleasesItsMap() {
        // The count of tile threads is taken before the fence screen opens, so the check below is
        // relative to whatever map threads already exist.
        int maps = FamilySetup.maps();
        rows.getChildAt(0).findViewById(R.id.iv_weilan).performClick();
        // The fence screen is taken through its whole lifecycle to destroy; the count must then
        // fall back to the starting number.
        Robolectric.buildActivity(BuCheFangFanceActivity.class, shadowOf(screen).getNextStartedActivity()).setup().pause().stop().destroy();
        until(() -> FamilySetup.maps() == maps);
    }

    @Test
    public void movementTrack() {
        // Two position reports give the track two points. Their mid latitude, (30.27 + 30.28) / 2
        // = 30.275, is where the camera is expected to settle, within 0.01.
        report(2, 30.27, 120.16, false);
        report(2, 30.28, 120.17, false);
        YunDongGuiJiActivity track = open(R.id.iv_guiji, YunDongGuiJiActivity.class);
        // Searching before a date is chosen only shows the hint toast.
        track.findViewById(R.id.btn_search_guiji).performClick();
        assertEquals(track.getString(R.string.yundongguiji_hint), toast());
        track.findViewById(R.id.select_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the date-set handler fill in the field after the positive button
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker opens on today, so the field should read today's date as yyyy-MM-dd; the
        // month is shifted by one because Calendar months count from 0.
        Calendar c = Calendar.getInstance();
        assertEquals(String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
                ((TextView) track.findViewById(R.id.select_date)).getText().toString());
        track.findViewById(R.id.btn_search_guiji).performClick();
        until(() -> "查询完成,共2条数据".equals(toast()));
        AMap map = ((MapView) track.findViewById(R.id.map)).getMap();
        until(() -> Math.abs(map.getCameraPosition().target.latitude - 30.275) < 0.01);
    }

    @Test
    public void removeAFamilyMember() {
        // enter_tips is the delete confirmation panel; it appears on the delete tap, and only its
        // del_btn actually deletes.
        View confirm = screen.findViewById(R.id.enter_tips);
        rows.getChildAt(0).findViewById(R.id.iv_del).performClick();
        assertEquals(View.VISIBLE, confirm.getVisibility());
        screen.findViewById(R.id.del_cancle).performClick();
        assertEquals(View.GONE, confirm.getVisibility());
        rows.getChildAt(0).findViewById(R.id.iv_del).performClick();
        screen.findViewById(R.id.del_btn).performClick();
        until(() -> "删除家人成功！".equals(toast()));
        // Once the last member is deleted the list is empty and load_tip is shown in its place.
        until(() -> screen.findViewById(R.id.load_tip).getVisibility() == View.VISIBLE);
        assertEquals(0, TestSupport.<SearchModel>call(l -> ZhiFangContractImpl.getInstance().getFamilyList(1, l)).getList().size());
    }
}
