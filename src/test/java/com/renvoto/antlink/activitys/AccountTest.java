/*
 * Drives the login, privacy, registration, password-reset, password-change and logout screens
 * against a local backend started fresh for each test. Each test checks the toasts, the started
 * activities and the stored preferences. The helpers click a view and wait for the toast it
 * produces, ask for an SMS code and read it from the screen, and assert the next started activity
 * before building it with that intent. The privacy and guide flags are set before each test, so
 * screens open without the dialog or tour unless a test resets them.
 */
package com.renvoto.antlink.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.me.HelpActivity;
import com.renvoto.antlink.activitys.me.SystemSettingsActivity;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.login.LoginContractImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A new backend is started in start and stopped in stop, around every test.
     */
    private Backend backend;
    private final App app = App.getInstance();
    /**
     * The default store, which holds the flags and stored user keys that the screens read and that
     * the tests set and check.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        // Marks the policy as accepted and the tour as done, so login and main open plainly; the
        // privacy test sets its flag back to 0.
        prefs.edit().putInt("isprivatelic", 1).putInt("isguided", 1).commit();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks and returns the toast it leads to, waiting for the replacement's answer if one is due. */
    private static String click(Activity a, int id) {
        // Clears the previous toast, so the wait below cannot end on a stale one from an earlier
        // click.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // Field checks may toast at once and server answers arrive later; waiting for any toast
        // covers both cases.
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks for the SMS code and returns it as the user would read it (the screen keeps what the replacement sent). */
    private static String sendCode(Activity a) {
        a.findViewById(R.id.send_code).performClick();
        // A button text ending in S is taken as the sign that the code was sent; the code is then
        // read from the activity's private field.
        TestSupport.await(() -> ((TextView) a.findViewById(R.id.send_code)).getText().toString().endsWith("S"));
        return ReflectionHelpers.getField(a, "code");
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Taking the intent removes it from the queue, so a later call returns the next one;
        // building with it passes its extras on.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void privacyDialogLinksThePolicyAndMustBeAccepted() {
        // With the flag at 0 the login screen shows the privacy dialog on create.
        prefs.edit().putInt("isprivatelic", 0).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView msg = dialog.findViewById(R.id.tv_msg);
        Spanned text = (Spanned) msg.getText();
        // The first clickable span in the message opens help with id 6.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(msg);
        Intent help = shadowOf(login).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(6, help.getIntExtra("id", 0));
        // Declining finishes the login screen and leaves the flag at 0; the idle lets posted work
        // run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(0, prefs.getInt("isprivatelic", 0));
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting keeps the login screen open and stores the flag as 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertEquals(1, prefs.getInt("isprivatelic", 0));
        Robolectric.buildActivity(LoginActivity.class).setup();
        // With the flag at 1 a third login screen shows no dialog, so the latest is still the
        // accepted one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginStoresTheUserForTheNextStart() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Checks run in order: missing account, then missing password, then the server's refusal
        // of a wrong password.
        assertEquals("帐号必须填写！", click(login, R.id.btn_login));
        type(login, R.id.user_name, "13800000001");
        assertEquals("密码必须填写！", click(login, R.id.btn_login));
        type(login, R.id.pass_word, "654321");
        assertEquals("用户名或密码错误！", click(login, R.id.btn_login));
        type(login, R.id.pass_word, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login is seen by the screen finishing, not by a toast.
        TestSupport.await(login::isFinishing);
        next(login, MainActivity.class);
        // The login stored customer id 1, the key a later start reads.
        assertEquals(1, prefs.getInt("customerId", 0));
        // a later start restores the same user from the stored keys
        app.setUser(null);
        // Clearing the app's user and marking the guide as seen imitates a fresh start, where
        // welcome waits about two seconds and opens main.
        prefs.edit().putInt("iswelcome", 1).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Every field of the restored user, including both credential pairs, comes back from the
        // stored keys.
        User user = app.getCurrentUser();
        assertEquals(1, user.getCustomerId());
        assertEquals("演示用户", user.getName());
        assertEquals("13800000001", user.getPhone());
        assertEquals("demo01", user.getCenterUser());
        assertEquals("demo01pwd", user.getCenterPwd());
        assertEquals("13800000001", user.getSABUser());
        assertEquals("sab123456", user.getSABPwd());
    }

    @Test
    public void registerWithTheSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_reg).performClick();
        RegActivity reg = next(login, RegActivity.class);
        assertEquals("请填写手机号码！", click(reg, R.id.reg_btn));
        type(reg, R.id.ed_mobile, "13800000001");
        // Sending a code to a number that already has an account is refused by the server.
        assertEquals("短信发送失败！该手机号码已注册", click(reg, R.id.send_code));
        type(reg, R.id.ed_mobile, "13800000003");
        // A number is present but no code was asked for yet, so this check fails first.
        assertEquals("请点击发送验证码！", click(reg, R.id.reg_btn));
        String code = sendCode(reg);
        assertEquals("请填写验证码！", click(reg, R.id.reg_btn));
        // Appending a digit makes the code wrong while leaving it non-empty.
        type(reg, R.id.ed_check_code, code + "1");
        assertEquals("验证码不正确！", click(reg, R.id.reg_btn));
        type(reg, R.id.ed_check_code, code);
        type(reg, R.id.ed_pass, "abc123");
        type(reg, R.id.ed_repass, "abc124");
        assertEquals("注册密码与重复密码不相同！", click(reg, R.id.reg_btn));
        type(reg, R.id.ed_repass, "abc123");
        assertEquals("注册成功！", click(reg, R.id.reg_btn));
        assertTrue(reg.isFinishing());
        // The new account works at once: login asserts status 200.
        assertEquals("13800000003", TestSupport.login("13800000003", "abc123").getPhone());
    }

    @Test
    public void resetAForgottenPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forget).performClick();
        FindActivity find = next(login, FindActivity.class);
        type(find, R.id.ed_mobile, "13800000009");
        // The reset screen refuses to send a code to a number with no account.
        assertEquals("短信发送失败！该手机号码尚未注册", click(find, R.id.send_code));
        type(find, R.id.ed_mobile, "13800000001");
        type(find, R.id.ed_check_code, sendCode(find));
        type(find, R.id.ed_mobile, "13800000002");
        // The code belongs to the number it was sent to, so changing the number makes it invalid.
        assertEquals("验证码不正确！", click(find, R.id.reg_btn));
        type(find, R.id.ed_mobile, "13800000001");
        type(find, R.id.ed_pass, "654321");
        type(find, R.id.ed_repass, "654322");
        assertEquals("新密码与确认新密码不相同！", click(find, R.id.reg_btn));
        type(find, R.id.ed_repass, "654321");
        // the code was used up meanwhile, so the server refuses the change: no success is shown
        TestSupport.call(l -> LoginContractImpl.getInstance().changePass("13800000001", "111111", l));
        // The failure toast appears and the screen stays open for another try.
        assertEquals("密码修改失败！", click(find, R.id.reg_btn));
        assertFalse(find.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // A fresh code, asked for after the clock moves a minute, replaces the one used up.
        type(find, R.id.ed_check_code, sendCode(find));
        assertEquals("密码修改成功！", click(find, R.id.reg_btn));
        assertTrue(find.isFinishing());
        // Only the new password logs in from here, since login asserts status 200.
        TestSupport.login("13800000001", "654321");
    }

    @Test
    public void changeThePasswordWhileLoggedIn() {
        // Logging in as this number makes the change screen prefill it (checked below).
        TestSupport.login("13800000002", "123456");
        SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        settings.findViewById(R.id.system_account).performClick();
        ModifyPassWordActivity modify = next(settings, ModifyPassWordActivity.class);
        assertEquals("13800000002", ((EditText) modify.findViewById(R.id.ed_mobile)).getText().toString());
        type(modify, R.id.ed_check_code, sendCode(modify));
        type(modify, R.id.ed_pass, "222222");
        type(modify, R.id.ed_repass, "222223");
        assertEquals("新密码与确认新密码不相同！", click(modify, R.id.reg_btn));
        type(modify, R.id.ed_repass, "222222");
        // a number with no account is refused by the server: no success is shown
        type(modify, R.id.ed_mobile, "13800000009");
        // The request uses the number as typed in the field, not the logged-in user's number.
        assertEquals("密码修改失败！", click(modify, R.id.reg_btn));
        assertFalse(modify.isFinishing());
        type(modify, R.id.ed_mobile, "13800000002");
        assertEquals("密码修改成功！", click(modify, R.id.reg_btn));
        assertTrue(modify.isFinishing());
        // The new password is accepted for this account.
        TestSupport.login("13800000002", "222222");
    }

    @Test
    public void logOutReturnsToLogin() {
        // An id is stored so the test can see logout overwrite it.
        prefs.edit().putInt("customerId", 1).commit();
        MainActivity main = MainShellTest.openMain(true);
        // The me tab has to be shown before its logout button exists; idle lets the fragment
        // attach.
        main.findViewById(R.id.me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_loginout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default of -1 is not returned, so logout wrote 0 rather than removing the key.
        assertEquals(0, prefs.getInt("customerId", -1));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
