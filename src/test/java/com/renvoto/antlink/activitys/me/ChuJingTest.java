/*
 * Covers the hero's alarm list and alarm detail screens against a stub backend. submitAlert, which
 * ArrivalTest also uses, creates a help alarm for a customer through the call contract. The first
 * test opens the list as hero 2 with no alarms and sees the empty tip. It then submits an alarm,
 * opens its detail, and takes it with a navigation app installed. Finally it checks that the row's
 * button changes, so the next tap opens the newer arrival report. The second test takes the alarm
 * directly while the detail screen is open, and checks that the screen's own take is refused and
 * the screen stays open.
 */
package com.renvoto.antlink.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.model.Alarm;
import com.renvoto.antlink.model.SaveAlarm;
import com.renvoto.antlink.model.SubmitAlert;
import com.renvoto.antlink.mvc.call.CallContractImpl;
import com.renvoto.antlink.mvc.me.MeContractImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

// A hero sees nearby alarms, takes one and is sent to the navigation app.
@RunWith(RobolectricTestRunner.class)
public class ChuJingTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A user's call for help, as the home screen sends it after recording. */
    static void submitAlert(int customerId) {
        // The fixed address is the one the list row is expected to show.
        SubmitAlert alert = new SubmitAlert();
        alert.setCustomerId(customerId);
        alert.setPath("uploads/help.mp4");
        alert.setAddress("示例市示例路1号");
        TestSupport.call(l -> CallContractImpl.getInstance().SubmitAlert(alert, l));
    }

    @Test
    public void takeAnAlarmAndNavigate() {
        MainActivity main = MeTab.open("13800000002");
        main.findViewById(R.id.me_woyaochujing).performClick();
        ChuJingActivity empty = MeTab.next(main, ChuJingActivity.class);
        // With no alarms, the tip is visible. This screen is finished so that the next click
        // starts a fresh list.
        TestSupport.await(() -> empty.findViewById(R.id.chujing_tips).getVisibility() == View.VISIBLE);
        empty.finish();

        submitAlert(1);
        main.findViewById(R.id.me_woyaochujing).performClick();
        ChuJingActivity list = MeTab.next(main, ChuJingActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_chujing);
        TestSupport.await(() -> rv.getChildCount() == 1);
        assertEquals("演示用户", MeTab.text(rv.getChildAt(0), R.id.cj_item_name));
        assertEquals("示例市示例路1号", MeTab.text(rv.getChildAt(0), R.id.cj_item_addr));
        // On an alarm that has not been taken, the row button opens the detail screen.
        rv.getChildAt(0).findViewById(R.id.cj_btn).performClick();

        ChuJingDetailActivity detail = MeTab.next(list, ChuJingDetailActivity.class);
        TestSupport.await(() -> MeTab.text(detail.getWindow().getDecorView(), R.id.chujing_detail_name).equals("演示用户"));
        // The detail's phone button dials the caller, customer 1.
        assertEquals("tel:13800000001", MeTab.call(detail, R.id.chujing_detail_tel).getDataString());

        PackageInfo nav = new PackageInfo();
        nav.packageName = "com.autonavi.minimap";
        shadowOf(App.getInstance().getPackageManager()).installPackage(nav);
        detail.findViewById(R.id.cj_detail_cj).performClick();
        TestSupport.await(detail::isFinishing);
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().startsWith("androidamap://route?"));
        // The detail finishes with RESULT_OK. MeTab.back then brings the list back into play with
        // that result.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        MeTab.back(list, detail);
        // After the refresh, the row's button shows the ddxc drawable. A tap now opens
        // ChuJingArrivalNewActivity instead of the detail.
        TestSupport.await(() -> shadowOf(((ImageView) rv.getChildAt(0).findViewById(R.id.cj_btn)).getDrawable())
                .getCreatedFromResId() == R.drawable.ddxc);
        rv.getChildAt(0).findViewById(R.id.cj_btn).performClick();
        Intent arrival = shadowOf(list).getNextStartedActivity();
        assertEquals(ChuJingArrivalNewActivity.class.getName(), arrival.getComponent().getClassName());
    }

    @Test
    public void alarmTakenMeanwhileIsRefused() {
        submitAlert(1);
        MeTab.login("13800000002");
        int aid = TestSupport.<Alarm>call(l -> MeContractImpl.getInstance().alarmList(2, l)).getList().get(0).getAlarmId();
        ChuJingDetailActivity detail = Robolectric.buildActivity(ChuJingDetailActivity.class, new Intent().putExtra("id", aid)).setup().get();
        TestSupport.await(() -> MeTab.text(detail.getWindow().getDecorView(), R.id.chujing_detail_name).equals("演示用户"));
        // taken meanwhile (from the hero's other phone): the server refuses a second take
        SaveAlarm take = new SaveAlarm();
        take.setCustomerId(2);
        take.setAlarmId(aid);
        // Saved directly as hero 2, so the click below is a second take of the same alarm.
        TestSupport.call(l -> MeContractImpl.getInstance().saveAlarm(take, l));
        detail.findViewById(R.id.cj_detail_cj).performClick();
        // The refusal arrives as this toast, and the detail stays open.
        TestSupport.toast("该警情已被接警");
        assertFalse(detail.isFinishing());
    }
}
