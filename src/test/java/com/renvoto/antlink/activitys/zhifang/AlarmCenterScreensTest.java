/*
 * Covers alarm-center work as seen on the screens. signIn sets a user with center credentials on
 * App and builds MainActivity, which triggers the center login; most tests then wait until App
 * reports the center as online. houses opens BuCheFangActivity with choose = 3 and waits for the
 * center's host row. Helpers find a row by its text and read the drawable resource id of its arm
 * button, so the tests can track the armed and disarmed icons. Further tests cover a wrong center
 * password, an empty controller list on the center, a failed house list, the alarm log, and the
 * player intents the video tab builds from the center's camera list.
 */
package com.renvoto.antlink.activitys.zhifang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.renvoto.antlink.App;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.R;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.activitys.PlayActivity;
import com.renvoto.antlink.activitys.PlayNewActivity;
import com.renvoto.antlink.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubs.backend.Backend;
import stubs.shadows.ShadowAlarm921UICtrl;

// Alarm-center work on the screens: sign-in, arming a host, camera lookup, the log.
@RunWith(RobolectricTestRunner.class)
public class AlarmCenterScreensTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // Written in setUp so every test's MainActivity starts with this preference in place.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putInt("isguided", 1).commit();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static MainActivity signIn(String pwd) {
        User user = new User();
        user.setCustomerId(1);
        user.setName("演示用户");
        user.setCenterUser("demo01");
        user.setCenterPwd(pwd);
        // The user must be set before the activity is built, because building it is what starts
        // the center login.
        App.getInstance().setUser(user);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View row(RecyclerView rv, int nameId, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(nameId);
            // contentEquals compares without toString; rows lacking the name view are skipped, and
            // null means no match among the laid-out rows.
            if (t != null && name.contentEquals(t.getText())) return rv.getChildAt(i);
        }
        return null;
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the resource id the drawable came from, which the tests
        // compare with R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_bcf)).getDrawable()).getCreatedFromResId();
    }

    private BuCheFangActivity houses() throws Exception {
        signIn("demo01pwd");
        TestSupport.await(() -> App.getInstance().isCenterStatus());
        // The center must be online before the activity opens, so the host rows it shows can come
        // from the center.
        BuCheFangActivity a = Robolectric.buildActivity(BuCheFangActivity.class,
                new Intent(App.getInstance(), BuCheFangActivity.class).putExtra("choose", 3)).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_buchefang);
        // The test waits for the center's host to be listed; houses returns only once it is there.
        TestSupport.await(() -> row(rv, R.id.buchefang_name, "办公室主机") != null);
        return a;
    }

    @Test
    public void mainSignsInToAlarmCenter() throws Exception {
        signIn("demo01pwd");
        TestSupport.await(() -> App.getInstance().isCenterStatus());
    }

    @Test
    public void wrongCenterPasswordLeavesCenterOffline() throws Exception {
        signIn("wrong");
        // A failed login never changes the status, so polling for a value would prove nothing; the
        // test runs one second of looper time and then checks that the status is still false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(App.getInstance().isCenterStatus());
    }

    @Test
    public void houseTabArmsAndDisarmsHostThroughCenter() throws Exception {
        RecyclerView rv = houses().findViewById(R.id.rv_buchefang);
        View office = row(rv, R.id.buchefang_name, "办公室主机");
        // Each tap flips the icon, from add_cf to add_bf and back, so two taps return it to where
        // it started.
        assertEquals(R.drawable.add_cf, icon(office));
        office.findViewById(R.id.iv_bcf).performClick();
        assertEquals(R.drawable.add_bf, icon(office));
        office.findViewById(R.id.iv_bcf).performClick();
        assertEquals(R.drawable.add_cf, icon(office));
    }

    @Test
    public void centerOfflineResetsIconToDisarmed() throws Exception {
        RecyclerView rv = houses().findViewById(R.id.rv_buchefang);
        View store = row(rv, R.id.buchefang_name, "仓库主机");
        assertEquals(R.drawable.add_bf, icon(store));
        // With the center marked offline, the tap below sets add_cf instead of flipping; the host
        // started on add_bf, so a flip would have given the same icon.
        App.getInstance().setCenterStatus(false);
        store.findViewById(R.id.iv_bcf).performClick();
        assertEquals(R.drawable.add_cf, icon(store));
    }

    @Test
    public void houseTabKeepsServerHousesWhenCenterListsNoController() throws Exception {
        signIn("demo01pwd");
        TestSupport.await(() -> App.getInstance().isCenterStatus());
        // this account's center lists no controller
        Field center = ShadowAlarm921UICtrl.class.getDeclaredField("center");
        center.setAccessible(true);
        Field devices = center.getType().getDeclaredField("devices");
        devices.setAccessible(true);
        ((List<?>) devices.get(center.get(null))).clear();
        // The activity is opened only after the list is emptied, so the center reports no
        // controller while the screen loads.
        BuCheFangActivity a = Robolectric.buildActivity(BuCheFangActivity.class,
                new Intent(App.getInstance(), BuCheFangActivity.class).putExtra("choose", 3)).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_buchefang);
        // Both houses still come from the backend's house list even though the center lists no
        // controller.
        TestSupport.await(() -> row(rv, R.id.buchefang_name, "客厅主机") != null && row(rv, R.id.buchefang_name, "仓库主机") != null);
        // The load tip is hidden once the houses are shown.
        assertEquals(View.GONE, a.findViewById(R.id.load_tip).getVisibility());
    }

    @Test
    public void houseTabTakesCenterHostsAfterAFailedHouseList() throws Exception {
        signIn("demo01pwd");
        TestSupport.await(() -> App.getInstance().isCenterStatus());
        backend.stop(); // the house list request fails
        BuCheFangActivity a = Robolectric.buildActivity(BuCheFangActivity.class,
                new Intent(App.getInstance(), BuCheFangActivity.class).putExtra("choose", 3)).setup().get();
        // One second of looper time lets the failed request be handled before the center's list
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Alarm921UICtrl.RefreshDevList(); // the center's list comes in all the same
        RecyclerView rv = a.findViewById(R.id.rv_buchefang);
        // The center host is shown even though the house list never loaded.
        TestSupport.await(() -> row(rv, R.id.buchefang_name, "办公室主机") != null);
    }

    @Test
    public void houseTabReadsAlarmLog() throws Exception {
        BuCheFangActivity a = houses();
        row(a.findViewById(R.id.rv_buchefang), R.id.buchefang_name, "办公室主机").findViewById(R.id.iv_bcf).performClick();
        // Arming through the center adds a log entry, and the test waits until at least one is in.
        TestSupport.await(() -> !a.m_LogArrayList.isEmpty());
        // Only the end of the first entry is checked, since the leading part of the text is not
        // fixed here.
        assertTrue(a.m_LogArrayList.get(0).toString().endsWith("<办公室主机> 远程布防成功,系统进入警戒状态!"));
    }

    @Test
    public void videoTabFindsCameraInCenterList() throws Exception {
        MainActivity main = signIn("demo01pwd");
        TestSupport.await(() -> App.getInstance().isCenterStatus());
        main.findViewById(R.id.shipin).performClick();
        // videoFragment stays null until the tab is opened, so it is checked first to avoid a
        // NullPointerException while polling.
        TestSupport.await(() -> App.getInstance().videoFragment != null && !App.getInstance().videoFragment.m_DevArrayList.isEmpty());
        RecyclerView rv = main.findViewById(R.id.video_recycle);
        TestSupport.await(() -> row(rv, R.id.video_item_name, "仓库") != null);
        // The tap goes to video_item_root inside the row, not to the row view itself.
        row(rv, R.id.video_item_name, "仓库").findViewById(R.id.video_item_root).performClick();
        Intent xm = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayNewActivity.class.getName(), xm.getComponent().getClassName());
        // This row's camera goes to PlayNewActivity with its cloud id and state name taken from
        // the center's list.
        assertEquals("XM0A1B2C3D4E5F60", xm.getStringExtra("cloudID"));
        assertEquals("布防状态", xm.getStringExtra("stateName"));
        row(rv, R.id.video_item_name, "客厅").findViewById(R.id.video_item_root).performClick();
        Intent relay = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), relay.getComponent().getClassName());
        // This camera goes to PlayActivity with its id, password and media port passed as extras.
        assertEquals("10000001", relay.getStringExtra("ID"));
        assertEquals("123456", relay.getStringExtra("pwd"));
        assertEquals(6000, relay.getIntExtra("MediaPort", 0));
    }
}
