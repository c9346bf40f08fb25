/*
 * Tests the home fragment inside MainActivity while logged in as user 2, with a stub backend
 * started for each test. Each test seeds the server first and only then calls start(), because the
 * fragment's first loads go out while the activity is being set up. locate() feeds location
 * results straight into the fragment's private MapUtils instead of using a real location client,
 * and the marker helpers read the markers the map currently has on screen. press and release
 * imitate holding the talk button and drive the RecorderService the fragment starts and stops.
 * Picasso's static singleton is reset on each start so that every test gets a live dispatcher.
 */
package com.renvoto.antlink.activitys.zhifang;

import static com.renvoto.antlink.TestSupport.call;
import static com.renvoto.antlink.activitys.zhifang.FamilySetup.family;
import static com.renvoto.antlink.activitys.zhifang.FamilySetup.report;
import static com.renvoto.antlink.activitys.zhifang.FamilySetup.started;
import static com.renvoto.antlink.activitys.zhifang.FamilySetup.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.navi.AmapRouteActivity;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.activitys.call.RecordActivity;
import com.renvoto.antlink.activitys.me.ChuJingActivity;
import com.renvoto.antlink.activitys.me.YueJieActivity;
import com.renvoto.antlink.model.FangHu;
import com.renvoto.antlink.model.SearchModel;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;
import com.renvoto.antlink.ui.NavDialog;
import com.renvoto.antlink.utils.MapUtils;
import com.renvoto.antlink.utils.RecorderService;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Home tab (MainActivity tab 0) as user 2 "演示英雄"; user 1 "演示用户" is the family member. */
@RunWith(RobolectricTestRunner.class)
public class ZhiFangFragmentTest {
    private stubs.backend.Backend backend;
    /**
     * Kept so a test can take the activity through pause, stop and destroy itself.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The home fragment, found at index 0 of MainActivity's fragments; start() casts it, so that
     * index must stay the home tab.
     */
    private ZhiFangFragment f;
    private RecyclerView family;
    private AMap map;

    @Before
    public void setUp() throws Exception {
        backend = stubs.backend.Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void start() throws Exception {
        // Picasso's dispatcher thread does not outlive a test; the app's singleton must be made anew
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        // Clearing the static field makes the next Picasso lookup build a new instance bound to
        // this test's application.
        picasso.set(null, null);
        // Logging in must come before the activity is built, so the fragment's first requests are
        // sent as user 2.
        TestSupport.login("13800000002", "123456");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        f = (ZhiFangFragment) main.getSupportFragmentManager().getFragments().get(0);
        family = v(R.id.rv_family);
        map = ((MapView) v(R.id.map)).getMap();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        return (T) f.getView().findViewById(id);
    }

    /** A result of the AMap location client (error 0 is a fix), handed to the fragment's MapUtils as the client would. */
    private void locate(int error, double lat, double lng) throws Exception {
        // Reflection reaches the fragment's own MapUtils, so the fix travels the same path that a
        // client callback would take.
        Field field = ZhiFangFragment.class.getDeclaredField("mapUtils");
        field.setAccessible(true);
        AMapLocation loc = new AMapLocation("gps");
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setErrorCode(error);
        // A fixed address and city code; one test checks that the address reaches App after a fix.
        loc.setAddress("示例市示例路2号");
        loc.setCityCode("0571");
        ((MapUtils) field.get(f)).onLocationChanged(loc);
    }

    /**
     * Titles of visible markers with duplicates kept, so Collections.frequency can count how many
     * markers share a title.
     */
    private List<String> shown() {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) {
            if (m.isVisible()) titles.add(m.getTitle());
        }
        return titles;
    }

    /**
     * Returns the first marker with the title in the map's own order, or null if none has it.
     */
    private Marker marker(String title) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (title.equals(m.getTitle())) return m;
        }
        return null;
    }

    /** The marker with this title at this latitude (my own family entry is a "家人" marker too). */
    private Marker marker(String title, double lat) {
        // Latitudes are compared exactly, so lat must be the same double that was passed to locate
        // or report.
        for (Marker m : map.getMapScreenMarkers()) {
            if (title.equals(m.getTitle()) && m.getPosition().latitude == lat) return m;
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and up are sent as separate calls, both stamped with the current uptime; callers
        // pair them into a tap or a press.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fetches id's full family list from the server and picks out the member by customer id
     * string; returns null when the member is not listed.
     */
    private SearchModel memberSeenBy(int id, String member) {
        for (SearchModel m : TestSupport.<SearchModel>call(l -> ZhiFangContractImpl.getInstance().GetAllFamilyList(id, l)).getList()) {
            if (member.equals(m.getCustomerId())) return m;
        }
        return null;
    }

    @Test
    public void meAndMyFamilyOnTheMapAndMyPositionReport() throws Exception {
        family(1, 2);
        // User 1 reports a position, which makes them count as online with a location the map can
        // show.
        report(1, 30.27, 120.16, false);
        start();
        // Two rows appear: user 2's own entry first and then the member.
        until(() -> family.getChildCount() == 2);
        assertEquals("演示英雄", ((TextView) family.getChildAt(0).findViewById(R.id.family_name)).getText().toString());
        assertEquals("演示用户", ((TextView) family.getChildAt(1).findViewById(R.id.family_name)).getText().toString());
        locate(0, 30.2701, 120.1601);
        assertEquals("示例市示例路2号", App.getInstance().getAddress());
        // After the fix the fragment sends user 2's position to the server; user 1's view of
        // member "2" then shows the new latitude.
        until(() -> Double.valueOf(30.2701).equals(memberSeenBy(1, "2").getLat()));
        family.getChildAt(1).performClick();
        until(() -> Collections.frequency(shown(), "家人") == 2); // the member and my own entry
    }

    /**
     * No position is reported for user 1 at first, so the member is offline and both the family
     * filter and the member's row only toast.
     */
    @Test
    public void familyAndHouseFilters() throws Exception {
        family(1, 2);
        start();
        until(() -> family.getChildCount() == 2);
        v(R.id.zhifang_image_jr).performClick();
        assertEquals("无人员在线！", toast());
        family.getChildAt(1).performClick();
        assertEquals("该用户不在线!", toast());
        // with the member offline the camera still goes to me (away from the map's default over Beijing)
        locate(0, 30.2701, 120.1601);
        until(() -> Math.abs(map.getCameraPosition().target.latitude - 30.2701) < 0.01);
        // a second fix: my own family entry takes the place of each "我" marker, none is left behind
        locate(0, 30.2702, 120.1602); // a few metres on: still on the screen
        until(() -> marker("家人", 30.2702) != null);
        assertFalse(shown().contains("我"));
        // User 1 comes online on the server, but the fragment only learns this when it next
        // reloads the family list.
        report(1, 30.27, 120.16, false);
        // An error code other than 0 is not a fix; the fragment still goes on to load the houses.
        locate(12, 0, 0); // no fix: the houses load all the same
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the family list is reloaded every 30 s
        // The row is clicked on every poll, because a click made before the reload shows the
        // member online would only toast, and the camera and marker would not move.
        until(() -> {
            family.getChildAt(1).performClick(); // the camera goes to the member once the reload shows it online
            return marker("家人", 30.27) != null;
        });
        Marker member = marker("家人", 30.27);
        // The house filter shows the house marker and hides family markers; the family filter then
        // reverses both.
        v(R.id.zhifang_image_fw).performClick();
        until(() -> shown().contains("房屋"));
        Marker house = marker("房屋");
        assertFalse(member.isVisible());
        v(R.id.zhifang_image_jr).performClick();
        until(() -> shown().contains("家人"));
        assertTrue(member.isVisible());
        assertFalse(house.isVisible());
    }

    @Test
    public void navigateToAFamilyMember() throws Exception {
        family(1, 2);
        report(1, 30.27, 120.16, false);
        start();
        until(() -> family.getChildCount() == 2);
        family.getChildAt(1).performClick();
        until(() -> marker("家人") != null);
        // The member marker's map position is projected to screen pixels, so the down and up below
        // land on the marker as a tap.
        Point p = map.getProjection().toScreenLocation(marker("家人").getPosition());
        View mapView = v(R.id.map);
        touch(mapView, MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(mapView, MotionEvent.ACTION_UP, p.x, p.y);
        // The navigation dialog is added to the platform fragment manager under the empty tag.
        until(() -> main.getFragmentManager().findFragmentByTag("") instanceof NavDialog);
        main.getFragmentManager().findFragmentByTag("").getView().findViewById(R.id.dialog_nav_ok).performClick();
        // The route screen gets the member's reported position, written as "lat,lng", as its end
        // point.
        assertEquals("30.27,120.16", started(main, AmapRouteActivity.class).getStringExtra("end"));
    }

    private ServiceController<RecorderService> press(View call) {
        // Holding the button starts RecorderService, possibly among other services; the loop skips
        // the rest and expects the recorder to be started at some point.
        touch(call, MotionEvent.ACTION_DOWN, 5, 5);
        Intent service;
        do {
            service = shadowOf(main).getNextStartedService();
        } while (!RecorderService.class.getName().equals(service.getComponent().getClassName()));
        // The service is created and given a start command with flags 0 and start id 1, as the
        // system would after startService; the controller is returned so release can destroy it.
        return Robolectric.buildService(RecorderService.class, service).create().startCommand(0, 1);
    }

    private void release(View call, ServiceController<RecorderService> recorder) {
        // The empty loop drains the stopped-service list until it reaches RecorderService.
        touch(call, MotionEvent.ACTION_UP, 5, 5);
        while (!RecorderService.class.getName().equals(shadowOf(main).getNextStoppedService().getComponent().getClassName())) {
        }
        // Destroying the controller runs the service's teardown, as the system would do after
        // stopService.
        recorder.destroy();
    }

    @Test
    public void pushToTalkVoiceMessage() throws Exception {
        family(1, 2);
        start();
        View call = v(R.id.iv_call);
        // Without the record permission, a press only toasts and no service is started.
        touch(call, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("请打开录音权限！", toast());
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A press released right away is rejected as too short.
        release(call, press(call));
        assertEquals("录音时间太短了", toast());
        ServiceController<RecorderService> recorder = press(call);
        // The fragment stores the recording path under "voice_path" in the default preferences;
        // bytes are written there so the file that gets sent is not empty.
        String path = android.preference.PreferenceManager.getDefaultSharedPreferences(main).getString("voice_path", "");
        try (FileOutputStream o = new FileOutputStream(path)) {
            o.write(new byte[400]); // what the microphone gave
        }
        release(call, recorder);
        until(() -> "发送成功！".equals(toast()));
        // User 1 now sees one chat from member "2".
        assertEquals(1, memberSeenBy(1, "2").getChats().size());
    }

    @Test
    public void playAFamilyMembersVoiceMessage() throws Exception {
        family(1, 2);
        report(1, 30.27, 120.16, false);
        // Two chats from user 1; the newer one, url, is given a playable source, while the older
        // one, lost, fails to load.
        String lost = FamilySetup.chat(1);
        String url = FamilySetup.chat(1); // the newest is played first
        // These keys use a different host prefix from the message-centre test, and each must equal
        // the URL the fragment builds for the clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.vendor.example/" + url), new ShadowMediaPlayer.MediaInfo(1000, 2000));
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://api.vendor.example/" + lost), new IOException());
        start();
        TextView badge = v(R.id.msg_point);
        // The badge counts unread chats, two here, and the member's row shows its own unread mark.
        until(() -> family.getChildCount() == 2 && badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, family.getChildAt(1).findViewById(R.id.family_unread).getVisibility());
        long tapped = SystemClock.uptimeMillis();
        family.getChildAt(1).performClick();
        assertTrue(SystemClock.uptimeMillis() - tapped < 2000); // the tap does not wait the 2 s the clip takes to load
        assertEquals(View.VISIBLE, v(R.id.play_tips).getVisibility());
        // Starting the first clip lowers the unread count by one.
        until(() -> "1".equals(badge.getText().toString()));
        family.getChildAt(1).performClick(); // the second clip cannot be loaded
        assertEquals("获取语音消息失败！", toast());
        assertEquals(View.GONE, v(R.id.play_tips).getVisibility());
        // Even the clip that failed to load ends as read: the badge goes and the row's mark turns
        // INVISIBLE.
        until(() -> badge.getVisibility() == View.GONE);
        assertEquals(View.INVISIBLE, family.getChildAt(1).findViewById(R.id.family_unread).getVisibility());
    }

    @Test
    public void leftBeforeTheFamilyListAnswers() throws Exception {
        family(1, 2);
        start();
        until(() -> family.getChildCount() == 2);
        // Advancing the clock by 30 s triggers a reload of the family list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the family list is asked for again
        controller.pause().stop().destroy(); // and the tab is gone before it answers
        // Wall-clock time is used here because the backend answers on real threads, not on the
        // fake clock; the test passes if nothing fails when those late answers reach a destroyed
        // tab.
        long end = System.currentTimeMillis() + 2000;
        until(() -> System.currentTimeMillis() > end); // the answers still on their way arrive
    }

    @Test
    public void callForHelpWithAVideo() throws Exception {
        // Camera and microphone are granted up front, so the help button goes straight to
        // recording.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        start();
        locate(0, 30.2701, 120.1601);
        v(R.id.call_hero).performClick();
        Intent request = started(main, RecordActivity.class);
        // The extra asks for a 10 s recording, the same span the clock is advanced by below.
        assertEquals(10, request.getIntExtra("time", 0));
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, request).setup().get();
        SurfaceView preview = record.findViewById(R.id.record_surface);
        // Each surface callback is told about a 320 by 240 surface, as a real SurfaceView would
        // report once it is laid out.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceChanged(preview.getHolder(), 0, 320, 240);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(record.isFinishing());
        // The recording screen's result is handed back to MainActivity by hand, since here the
        // started screen is built on its own and not linked to its caller.
        shadowOf(main).receiveResult(request, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        until(() -> "成功!".equals(toast()));
        // User 2's alert list on the server holds the one uploaded video.
        List<FangHu> alerts = TestSupport.<FangHu>call(l -> MeContractImpl.getInstance().getAlertList(2, l)).getList();
        assertEquals(1, alerts.size());
        assertTrue(alerts.get(0).getPath().endsWith(".mp4"));
    }

    @Test
    public void alertBanner() throws Exception {
        family(1, 2);
        // User 2 watches user 1's fence, so user 1's railout report raises the out-of-fence banner
        // for user 2.
        call(l -> ZhiFangContractImpl.getInstance().setFailyIsRail(1, true, 2, l));
        report(1, 30.27, 120.16, true);
        start();
        TextView tip = v(R.id.tv_tip);
        until(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.jierenyuejie_tip), tip.getText().toString());
        tip.performClick();
        started(main, YueJieActivity.class);
        // Tapping the banner opens the out-of-fence list and hides the banner.
        assertEquals(View.GONE, tip.getVisibility());
        main.sendBroadcast(new Intent("chujingTips"));
        // Running the looper delivers the "chujingTips" broadcast, which switches the banner to
        // the other tip text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.chujing_tip), tip.getText().toString());
        tip.performClick();
        started(main, ChuJingActivity.class);
    }

    @Test
    public void addPromptsAndEntries() throws Exception {
        start();
        // With no family, the list holds only user 2's own entry.
        until(() -> family.getChildCount() == 1);
        View prompt = v(R.id.enter_tips);
        // With no family, the family filter shows the add prompt; zhifang_to_enter closes it
        // without leaving the screen.
        v(R.id.zhifang_image_jr).performClick();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        v(R.id.zhifang_to_enter).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        v(R.id.zhifang_image_cl).performClick();
        // zhifang_to_add opens BuCheFangActivity with a choose value that depends on the filter
        // pressed before it: 2 after zhifang_image_cl and 1 after zhifang_image_jr.
        v(R.id.zhifang_to_add).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals(2, started(main, BuCheFangActivity.class).getIntExtra("choose", 0));
        v(R.id.zhifang_image_jr).performClick();
        v(R.id.zhifang_to_add).performClick();
        assertEquals(1, started(main, BuCheFangActivity.class).getIntExtra("choose", 0));
        v(R.id.zhifang_image_wl).performClick();
        assertEquals(1, started(main, BuCheFangActivity.class).getIntExtra("choose", 0));
        // MainActivity's own btn_jia opens the house tab, choose 3.
        main.findViewById(R.id.btn_jia).performClick();
        assertEquals(3, started(main, BuCheFangActivity.class).getIntExtra("choose", 0));
        v(R.id.zhifang_image_xx).performClick();
        started(main, MessageActivity.class);
    }
}
