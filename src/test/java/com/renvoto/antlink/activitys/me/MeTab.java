package com.renvoto.antlink.activitys.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;

import org.robolectric.Robolectric;

import java.util.function.Consumer;

/** Shared steps of the me/responder job tests (J64-J72). */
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

    /** Runs one call of the app's REST contracts (test setup as another user would do it) and waits for status 200. */
    @SuppressWarnings("unchecked")
    static <T> Result<T> call(Consumer<CallBackListener<T>> request) {
        final Result<T>[] answer = new Result[1];
        request.accept(new CallBackListener<T>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result<T> result) {
                answer[0] = result;
            }

            @Override
            public void onError(String error) {
                fail(error);
            }
        });
        TestSupport.await(() -> answer[0] != null);
        assertEquals(answer[0].getMsg(), 200, answer[0].getStatus());
        return answer[0];
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
