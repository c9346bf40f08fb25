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

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/** Shared by the screen tests: waits for the backend replacement's answers and logs in through the app's own contract. */
public class TestSupport {

    /**
     * Runs the main looper, advancing its clock with real time, until the condition holds (answers of the local
     * backend arrive on other threads; the engines' pumps run on delayed messages).
     */
    public static void await(Callable<Boolean> condition) {
        await(condition, 10, 15000);
    }

    /** As {@link #await(Callable)}, advancing the clock step ms at a time, for at most timeout ms of real time. */
    public static void await(Callable<Boolean> condition, long step, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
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

    /** Waits until the latest toast shown is the expected text. */
    public static void toast(String expected) {
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs one call of the app's REST contracts and waits for its answer, which must have status 200. */
    public static <T> Result<T> call(Consumer<CallBackListener<T>> request) {
        List<Result<T>> answer = new ArrayList<>();
        request.accept(new CallBackListener<T>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result<T> result) {
                answer.add(result);
            }

            @Override
            public void onError(String error) {
                fail(error);
            }
        });
        await(() -> !answer.isEmpty());
        assertEquals(answer.get(0).getMsg(), 200, answer.get(0).getStatus());
        return answer.get(0);
    }

    /** Logs in through LoginContractImpl, as LoginActivity does, and puts the user on the App. */
    public static User login(String phone, String password) {
        LoginModel model = new LoginModel();
        model.setUsername(phone);
        model.setPassword(password);
        User user = TestSupport.<User>call(l -> LoginContractImpl.getInstance().login(model, l)).getData();
        App.getInstance().setUser(user);
        return user;
    }
}
