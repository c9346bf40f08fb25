/*
 * Robolectric tests of MainActivity's me tab, run against a Backend that is started before each
 * test and stopped after it. ProfileTest and RechargeTest also import the static helpers: me logs
 * in and opens the tab, open clicks a view and builds the activity that click started, row lays
 * out a list before reading a child, and text reads a TextView. The tests check the header and
 * counters for a plain user and for a responder. They also check that re-creating the fragment's
 * view still leaves exactly one me_reload receiver.
 */
package com.renvoto.antlink.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Logs in (without the alarm-center and car-tracker logins), starts MainActivity and opens tab 4. */
    static MainActivity me(String phone) {
        User u = TestSupport.login(phone, "123456");
        // Both extra sign-ins are cleared before MainActivity is built, so the tab is shown for
        // the main login only.
        u.setCenterUser(null);
        u.setSABUser(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.me).performClick();
        // Waits until the tab's view exists and the days counter holds text, so callers can read
        // the counters without racing the load.
        TestSupport.await(() -> main.findViewById(R.id.nickName) != null
                && ((TextView) main.findViewById(R.id.txt_me_beichujing_num)).getText().length() > 0);
        return main;
    }

    /** Clicks a view and starts the screen the app asked for. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        // Clearing earlier intents makes getNextStartedActivity return the one this click started,
        // not one left by an earlier step.
        shadowOf(from).clearNextStartedActivities();
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The view `id` of row `pos` of a list, after a layout pass. */
    static View row(RecyclerView rv, int pos, int id) {
        // Without a measure and layout pass the RecyclerView has no child views, and getChildAt
        // would return null; the 1000 by 2000 box gives the rows room to be laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.getChildAt(pos).findViewById(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryAndCounters() {
        MainActivity main = me("13800000001");
        assertEquals("演示用户", text(main, R.id.nickName));
        assertEquals("13800000001", text(main, R.id.phone));
        assertEquals("防护次数", text(main, R.id.me_top2));
        assertEquals(View.GONE, main.findViewById(R.id.me_woyaochujing).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txt_me_yiguoqi).getVisibility());
        // The days counter is parsed as a number, and either 199 or 200 is accepted, so the check
        // passes on either side of a day boundary.
        int days = Integer.parseInt(text(main, R.id.txt_me_beichujing_num));
        assertEquals(true, days >= 199 && days <= 200);
        assertEquals("0", text(main, R.id.txt_me_chujing_num));

    }

    @Test
    public void heroLayout() {
        // User 2 is a responder: the second counter reads as the dispatch count, and the call and
        // dispatch-record entries are visible, where user 1 sees the call entry gone.
        MainActivity main = me("13800000002");
        assertEquals("出警次数", text(main, R.id.me_top2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.me_woyaochujing).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.me_chujingjilu).getVisibility());
    }

    @Test
    public void viewRecreatedKeepsOneReload() {
        MainActivity main = me("13800000001");
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment me = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof MeFragment) me = f;
        }
        // Detaching destroys the fragment's view but keeps the fragment, so the broadcast arrives
        // with no view to redraw; attaching builds the view again, and the count on the App
        // context shows this did not add a second receiver.
        fm.beginTransaction().detach(me).commitNow();
        main.sendBroadcast(new Intent("me_reload"));   // no view meanwhile: nothing to redraw
        // Idling the main looper delivers the broadcast before the fragment is attached again.
        shadowOf(Looper.getMainLooper()).idle();
        fm.beginTransaction().attach(me).commitNow();
        assertEquals(1, shadowOf(App.getInstance()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("me_reload")).count());
    }
}
