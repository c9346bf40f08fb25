/*
 * Covers the car-tracker screens, which reach the car platform through the engine that
 * ShadowLuaAdapter stands for. main sets a user with car-platform credentials and builds
 * MainActivity, whose setup starts the connection and login, and then lets 100 ms of looper time
 * pass. carTab follows the intent that the car entry starts into BuCheFangActivity. cars and the
 * logined field are reached by reflection, so tests can change a car's state or drop the session
 * while the screens are running. The tests cover login, the car list, arming and disarming, the
 * fence editor, day track replay, and the maps released when the fence and track screens are
 * destroyed.
 */
package com.renvoto.antlink.activitys.zhifang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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

import com.amap.api.maps2d.MapView;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.model.User;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.shadows.ShadowLuaAdapter;

/** Car-tracker screens against the Lua engine stand-in (stubs/cars.json, account of backend-seed customer 1). */
@RunWith(RobolectricTestRunner.class)
public class CarScreensTest {
    /**
     * Advances the main looper clock by ms and runs every task that falls due within that time.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MainActivity main(int customerId, String sabUser, String sabPwd) {
        User u = new User();
        u.setCustomerId(customerId);
        u.setName("演示用户");
        u.setSABUser(sabUser);
        u.setSABPwd(sabPwd);
        App.getInstance().setUser(u);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login started during setup is handled within this time, so callers can check
        // isSabLogined right away.
        idle(100);
        return m;
    }

    /** Logs in from Main and opens the car tab the way ZhiFang's car entry does. */
    static BuCheFangActivity carTab() {
        MainActivity m = main(1, "13800000001", "sab123456");
        m.findViewById(R.id.zhifang_image_cl).performClick();
        // The car screen is built from the intent the car entry actually started, so the extras it
        // set are what the screen reads.
        BuCheFangActivity a = Robolectric.buildActivity(BuCheFangActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        idle(100);
        return a;
    }

    static View row(BuCheFangActivity a, int i) {
        // Index into the laid-out children; a missing index gives null.
        return ((RecyclerView) a.findViewById(R.id.rv_buchefang)).getChildAt(i);
    }

    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_bcf)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectsAndLogsInAtStart() {
        main(1, "13800000001", "sab123456");
        assertTrue(App.getInstance().isSabLogined());
    }

    @Test
    public void loginFailsOrIsSkipped() {
        // Customer 9 with a wrong password stays logged out and gets the 登录失败 toast.
        main(9, "13800000001", "wrong");
        assertFalse(App.getInstance().isSabLogined());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        // Cleared so that the null check below applies only to the second main screen.
        ShadowToast.reset();
        MainActivity m = main(9, "", "");
        assertFalse(App.getInstance().isSabLogined());
        assertNull(ShadowToast.getTextOfLatestToast());
        // peek leaves the intent in the queue, so assertSame below shows that the tap started
        // nothing new.
        Intent started = shadowOf(m).peekNextStartedActivity();
        m.findViewById(R.id.zhifang_image_cl).performClick();
        // With empty credentials no login is tried and no toast is shown; the car entry shows
        // enter_tips instead of opening the car tab.
        assertEquals(View.VISIBLE, m.findViewById(R.id.enter_tips).getVisibility());
        assertSame(started, shadowOf(m).peekNextStartedActivity());
    }

    @Test
    public void listsMyCars() {
        BuCheFangActivity a = carTab();
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rv_buchefang)).getChildCount());
        assertEquals("我的汽车", ((TextView) row(a, 0).findViewById(R.id.buchefang_name)).getText().toString());
        assertEquals("家用车", ((TextView) row(a, 1).findViewById(R.id.buchefang_name)).getText().toString());
        // The first car is listed as armed (add_bf) and the second as disarmed (add_cf).
        assertEquals(R.drawable.add_bf, icon(row(a, 0)));
        assertEquals(R.drawable.add_cf, icon(row(a, 1)));
    }

    @Test
    public void disarmsAndChecksOnline() {
        BuCheFangActivity a = carTab();
        row(a, 0).findViewById(R.id.iv_bcf).performClick();
        // The icon changes and a toast appears as soon as the command is sent; the confirmation
        // toast follows only after the looper runs.
        assertEquals("撤防指令已发送", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.add_cf, icon(row(a, 0)));
        idle(100);
        assertEquals("布撤防成功", ShadowToast.getTextOfLatestToast());
        // Rebuilding from the same intent loads the list again, so the add_cf icon shows the state
        // the car now reports.
        BuCheFangActivity again = Robolectric.buildActivity(BuCheFangActivity.class, a.getIntent()).setup().get();
        idle(100);
        assertEquals(R.drawable.add_cf, icon(row(again, 0)));

        row(again, 1).findViewById(R.id.iv_bcf).performClick();
        // The second car is offline, so only a toast is shown.
        assertEquals("设备不在线", ShadowToast.getTextOfLatestToast());
        idle(100);
        assertEquals(R.drawable.add_cf, icon(row(again, 1))); // no command went out
    }

    @Test
    public void iconFollowsWhatTheCarConfirms() throws Exception {
        BuCheFangActivity a = carTab();
        // cars returns the object itself, so changes made to it are what later requests see.
        JSONObject status = cars().getJSONArray("devices").getJSONObject(0).getJSONObject("DevLastStatus");
        status.put("Online", 0); // the car goes offline after the list loaded: the command fails
        row(a, 0).findViewById(R.id.iv_bcf).performClick();
        idle(100);
        // The command fails, so the icon stays on add_bf, the state the car last reported.
        assertEquals(R.drawable.add_bf, icon(row(a, 0)));
        // put returns the same object, so remove can be chained after it.
        status.put("Online", 1).remove("DefenceStatus"); // a car that reports no defence state
        BuCheFangActivity again = Robolectric.buildActivity(BuCheFangActivity.class, a.getIntent()).setup().get();
        idle(100);
        // A car with no DefenceStatus is shown as disarmed, and one tap arms it.
        assertEquals(R.drawable.add_cf, icon(row(again, 0)));
        row(again, 0).findViewById(R.id.iv_bcf).performClick();
        idle(100);
        assertEquals("布撤防成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.add_bf, icon(row(again, 0)));
    }

    @Test
    public void andJ35ScreensReleaseTheirMaps() {
        BuCheFangActivity a = carTab();
        // The count is taken before either screen opens; FamilySetup.until then waits until it
        // comes back to this value.
        int maps = FamilySetup.maps();
        row(a, 0).findViewById(R.id.iv_weilan).performClick();
        // The full lifecycle down to destroy is run, so whatever the screen frees on the way down
        // has been freed.
        Robolectric.buildActivity(WeiLanCarActivity.class, shadowOf(a).getNextStartedActivity()).setup().pause().stop().destroy();
        row(a, 0).findViewById(R.id.iv_guiji).performClick();
        Robolectric.buildActivity(GuiJiCarActivity.class, shadowOf(a).getNextStartedActivity()).setup().pause().stop().destroy();
        FamilySetup.until(() -> FamilySetup.maps() == maps);
    }

    /** The car platform's data held by the Lua engine stand-in. */
    static JSONObject cars() throws Exception {
        // data is static, so get(null) reads it.
        Field data = ShadowLuaAdapter.class.getDeclaredField("data");
        data.setAccessible(true);
        return (JSONObject) data.get(null);
    }

    @Test
    public void drawsAndSavesTheFence() {
        BuCheFangActivity a = carTab();
        row(a, 0).findViewById(R.id.iv_weilan).performClick();
        Intent fence = shadowOf(a).getNextStartedActivity();
        WeiLanCarActivity w = Robolectric.buildActivity(WeiLanCarActivity.class, fence).setup().get();
        idle(100);
        MapView map = w.findViewById(R.id.map);
        // Three markers are shown before any point is tapped.
        assertEquals(3, map.getMap().getMapScreenMarkers().size());
        // Four taps at (60,60), (110,100), (160,60) and (210,100): x steps by 50, and i % 2 moves
        // every second tap 40 lower.
        for (int i = 0; i < 4; i++) {
            long t = SystemClock.uptimeMillis();
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60 + 50 * i, 60 + 40 * (i % 2), 0));
            // Down and up at the same spot, 50 ms apart, make a single tap.
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60 + 50 * i, 60 + 40 * (i % 2), 0));
            // The clock moves 600 ms before the next tap.
            idle(600);
        }
        w.findViewById(R.id.right_text).performClick();
        idle(100);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        WeiLanCarActivity again = Robolectric.buildActivity(WeiLanCarActivity.class, fence).setup().get();
        idle(100);
        // The saved fence is loaded when the screen is opened again, and it shows 4 markers.
        assertEquals(4, ((MapView) again.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());
        again.findViewById(R.id.right_text).performClick(); // no point tapped: the fence stays
        idle(100);
        assertEquals("未设置围栏", ShadowToast.getTextOfLatestToast());
        again = Robolectric.buildActivity(WeiLanCarActivity.class, fence).setup().get();
        idle(100);
        assertEquals(4, ((MapView) again.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());

        again.findViewById(R.id.fance_search_btn).performClick();
        // This toast is the fance_hint string resource of the screen.
        assertEquals(again.getString(R.string.fance_hint), ShadowToast.getTextOfLatestToast());
        row(a, 1).findViewById(R.id.iv_weilan).performClick();
        Robolectric.buildActivity(WeiLanCarActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        idle(100);
        // The second car has no fence, and opening its fence screen reports this toast.
        assertEquals("未设置围栏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replaysTheTrackOfADay() throws Exception {
        BuCheFangActivity a = carTab();
        row(a, 0).findViewById(R.id.iv_guiji).performClick();
        GuiJiCarActivity g = Robolectric.buildActivity(GuiJiCarActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        g.findViewById(R.id.btn_search_guiji).performClick();
        // Searching before a date is chosen shows the yundongguiji_hint toast.
        assertEquals(g.getString(R.string.yundongguiji_hint), ShadowToast.getTextOfLatestToast());

        g.findViewById(R.id.select_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month index 4 is shown as 05 in the date text.
        picker.updateDate(2024, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs only the tasks already due, enough for the date text to update.
        idle(0);
        assertEquals("2024-05-20", ((TextView) g.findViewById(R.id.select_date)).getText().toString());
        g.findViewById(R.id.btn_search_guiji).performClick();
        idle(100);
        // The toast reports how many track records the day has: 4.
        assertEquals("查询完成,共4条数据", ShadowToast.getTextOfLatestToast());

        g.findViewById(R.id.btn_search_guiji).performClick();
        // runOneTask runs just the task that asks for the event list, which leaves a gap before
        // the details are asked for.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the day's event list is asked for
        Field logined = ShadowLuaAdapter.class.getDeclaredField("logined");
        logined.setAccessible(true);
        // logined is static, so set(null, false) clears it for the detail requests that follow.
        logined.set(null, false); // the session drops before the events' details are asked for
        idle(100);
        assertEquals("查询失败,请查看日志", ShadowToast.getTextOfLatestToast());
    }
}
