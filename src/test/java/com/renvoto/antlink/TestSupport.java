package com.renvoto.antlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvoto.antlink.model.LoginModel;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.login.LoginContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared by the job tests: waits for the backend replacement's answers and logs in through the app's own contract. */
public class TestSupport {

    /**
     * Runs the main looper, advancing its clock with real time, until the condition holds (answers of the local
     * backend arrive on other threads; the engines' pumps run on delayed messages).
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /** Logs in through LoginContractImpl, as LoginActivity does, and puts the user on the App. */
    public static User login(String phone, String password) {
        LoginModel model = new LoginModel();
        model.setUsername(phone);
        model.setPassword(password);
        final Result<?>[] answer = new Result<?>[1];
        LoginContractImpl.getInstance().login(model, new CallBackListener<User>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result<User> result) {
                answer[0] = result;
            }

            @Override
            public void onError(String error) {
                fail(error);
            }
        });
        await(() -> answer[0] != null);
        assertEquals(200, answer[0].getStatus());
        User user = (User) answer[0].getData();
        App.getInstance().setUser(user);
        return user;
    }
}
