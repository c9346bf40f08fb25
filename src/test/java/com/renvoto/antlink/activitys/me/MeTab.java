package com.renvoto.antlink.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.model.User;

import org.robolectric.Robolectric;

/** Shared steps of the me/responder tests. */
class MeTab {

    /** Logs in, starts the main screen and opens the "me" tab from the bottom bar. */
    static MainActivity open(String phone) {
        User user = login(phone);
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putInt("isguided", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Logs in without the car-tracker and alarm-center sign-ins, which these screens don't use. */
    static User login(String phone) {
        User user = TestSupport.login(phone, "123456");
        user.setCenterUser("");
        user.setSABUser("");
        return user;
    }

    /** Builds the screen that `from` has just started, checking that it is the expected one. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the result of a finished screen back to the one that started it for a result. */
    static void back(Activity caller, Activity done) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a phone number while the call permission is not granted: nothing is dialled, the permission is asked for. */
    static void callAsksPermission(Activity a, int id) {
        a.findViewById(id).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(a).getNextStartedActivity().getAction());
    }

    /** As {@link #callAsksPermission}; once the permission is granted, the same tap dials: returns that call. */
    static Intent call(Activity a, int id) {
        callAsksPermission(a, id);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(id).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
