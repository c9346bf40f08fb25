/*
 * Checks that the launcher screen, once the guide has been seen, moves on to login after a
 * two-second wait, and that leaving the screen during that wait holds the move back until the user
 * returns. The launch intent comes from the package manager, so the test follows whichever
 * activity the manifest declares as launcher.
 */
package com.renvoto.antlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renvoto.antlink.activitys.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherReachesLogin() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launch = App.getInstance().getPackageManager().getLaunchIntentForPackage("com.renvoto.antlink");
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // second launch: the guide was already shown
        android.preference.PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putInt("iswelcome", 1).commit();
        // setup runs create, start and resume, so the wait starts here, with no user stored for
        // this run.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        Activity welcome = controller.get();
        // left during the wait, the screen moves on two seconds after the user is back
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // 2100 ms is just past the two-second wait, yet nothing was started while the screen was
        // stopped.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The screen finishes itself after starting login, so back does not lead to it again.
        assertTrue(welcome.isFinishing());
    }
}
