/*
 * Tests the profile, system settings, update check and emergency contact screens reached from the
 * me tab, each against a fresh Backend. editProfileAndAvatar and profileLoadAndSaveRefused share
 * avatar, which feeds a picked picture to TakePhotoDialog and waits for the upload. Setting
 * customer id 99 makes the server refuse loads, saves and the offline switch, and the tests check
 * that the client keeps its earlier state. Answers arrive asynchronously, so each check first
 * waits through TestSupport.await or TestSupport.toast; reopening SettingsActivity shows the
 * values the server stored.
 */
package com.renvoto.antlink.activitys.me;

import static com.renvoto.antlink.activitys.me.MeFragmentTest.me;
import static com.renvoto.antlink.activitys.me.MeFragmentTest.open;
import static com.renvoto.antlink.activitys.me.MeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.mvc.call.CallContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.TakePhotoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void editProfileAndAvatar() throws Exception {
        MainActivity main = me("13800000001");
        SettingsActivity s = open(main, R.id.me_header_ll, SettingsActivity.class);
        // The form is filled from the server, so the mobile field is awaited before the other
        // fields are read.
        TestSupport.await(() -> text(s, R.id.setting_mobile).equals("13800000001"));
        assertEquals("1990-01-01", text(s, R.id.setting_birth));
        assertEquals("演示用户", text(s, R.id.setting_name));
        assertTrue(((RadioButton) s.findViewById(R.id.setting_nan)).isChecked());

        avatar(s);
        // a picture of a type the upload does not know is refused with an error
        String[] refused = new String[1];
        // Calls uploadPic directly with a .gif path; the assertion right after the call requires
        // the error to be reported before uploadPic returns.
        CallContractImpl.getInstance().uploadPic(new File(s.getCacheDir(), "pick.gif").getPath(), new CallBackListener<Object>() {
            public void onLoading() {}
            public void onSuccess(Result<Object> result) {}
            public void onError(String error) { refused[0] = error; }
        });
        assertEquals("不支持的图片格式", refused[0]);
        // an upper-case jpeg name goes up as a jpeg
        File upper = new File(s.getCacheDir(), "PICK.JPG");
        // The copy needs the pick.jpg that avatar wrote, so avatar has to run first.
        Files.copy(new File(s.getCacheDir(), "pick.jpg").toPath(), upper.toPath());
        TestSupport.call(l -> CallContractImpl.getInstance().uploadPic(upper.getPath(), l));

        s.findViewById(R.id.setting_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 1 is February; the form shows the day as 5,
        // while the reloaded profile below shows 05.
        picker.updateDate(2000, 1, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> text(s, R.id.setting_birth).equals("2000-02-5"));
        ((RadioButton) s.findViewById(R.id.setting_nv)).setChecked(true);
        ((EditText) s.findViewById(R.id.setting_name)).setText("新名字");
        // right_text saves the form; the screen finishes only after the success toast.
        s.findViewById(R.id.right_text).performClick();
        TestSupport.toast("保存成功！");
        assertTrue(s.isFinishing());
        // me_reload redraws the Me tab
        TestSupport.await(() -> text(main, R.id.nickName).equals("新名字"));
        // The avatar path stored on the current user names a file that the backend saved under its
        // upload directory.
        String avatar = App.getInstance().getCurrentUser().getAvatar();
        assertTrue(new File(backend.uploadDir(), avatar).exists());

        SettingsActivity again = open(main, R.id.me_header_ll, SettingsActivity.class);
        TestSupport.await(() -> text(again, R.id.setting_birth).equals("2000-02-05"));
        assertTrue(((RadioButton) again.findViewById(R.id.setting_nv)).isChecked());
        assertEquals("新名字", text(again, R.id.setting_name));
    }

    /** Picks an avatar: the dialog's gallery pick comes back as a picture file, which is uploaded. */
    private static void avatar(SettingsActivity s) throws Exception {
        s.findViewById(R.id.setting_header).performClick();
        TestSupport.await(() -> s.getFragmentManager().findFragmentByTag("选择图片") != null);
        TakePhotoDialog dialog = (TakePhotoDialog) s.getFragmentManager().findFragmentByTag("选择图片");
        File pic = new File(s.getCacheDir(), "pick.jpg");
        Files.write(pic.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // Hands the dialog the result a gallery pick would deliver (request code 2 with the file's
        // Uri), without starting a picker; the dialog shown next is the upload, which is awaited
        // until it closes.
        dialog.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        android.app.Dialog upload = ShadowDialog.getLatestDialog();
        TestSupport.await(() -> !upload.isShowing());
    }

    @Test
    public void profileLoadAndSaveRefused() throws Exception {
        MainActivity main = me("13800000001");
        // an unknown customer: the server refuses both the load and the save
        App.getInstance().getCurrentUser().setCustomerId(99);
        SettingsActivity s = open(main, R.id.me_header_ll, SettingsActivity.class);
        android.app.Dialog load = ShadowDialog.getLatestDialog();
        // Waits for the refused load's dialog to close, so getLatestDialog in avatar picks up the
        // upload dialog instead.
        TestSupport.await(() -> !load.isShowing());
        avatar(s);
        assertTrue(new File(backend.uploadDir(), "uploads").isDirectory());   // the picture went up
        s.findViewById(R.id.right_text).performClick();
        TestSupport.toast("用户不存在");
        // A refused save keeps the screen open and leaves the local user's name unchanged.
        assertFalse(s.isFinishing());
        assertEquals("演示用户", App.getInstance().getCurrentUser().getName());
    }

    @Test
    public void offlineModeAndRefusal() throws Exception {
        MainActivity main = me("13800000001");
        SystemSettingsActivity s = open(main, R.id.me_setting, SystemSettingsActivity.class);
        View sw = s.findViewById(R.id.system_offline);
        // Each tap flips the offline flag on the server and on the local user; each toast is
        // awaited before the flag is checked.
        sw.performClick();
        TestSupport.toast("已设置为离线！");
        assertTrue(App.getInstance().getCurrentUser().isOffline());
        sw.performClick();
        TestSupport.toast("已设置为在线！");
        assertFalse(App.getInstance().getCurrentUser().isOffline());

        // the server refuses (unknown customer): the switch goes back
        App.getInstance().getCurrentUser().setCustomerId(99);
        // Counts toasts before the refused tap. The loop below then runs 30 rounds of 10 ms
        // sleeps, idling the looper each time, which gives late callbacks about 300 ms to post
        // another toast; exactly one toast must appear.
        int shown = ShadowToast.shownToastCount();
        sw.performClick();
        TestSupport.toast("设置离线模式失败！");
        for (int k = 0; k < 30; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        // After the refusal the switch is back off and the user is still online.
        assertFalse(((android.widget.Checkable) sw).isChecked());
        assertFalse(App.getInstance().getCurrentUser().isOffline());
    }

    @Test
    public void updateCheck() {
        MainActivity main = me("13800000001");
        SystemSettingsActivity s = open(main, R.id.me_setting, SystemSettingsActivity.class);
        s.findViewById(R.id.system_update).performClick();
        TestSupport.toast("您已安装最新版本！");

        // Lowering the installed versionName to 0.9 makes the check offer an update instead of the
        // latest-version toast.
        shadowOf(s.getPackageManager()).getInternalMutablePackageInfo(s.getPackageName()).versionName = "0.9";
        s.findViewById(R.id.system_update).performClick();
        TestSupport.await(() -> s.findViewById(R.id.update_tips).getVisibility() == View.VISIBLE);
        s.findViewById(R.id.update_btn).performClick();
        // The update button hides the tips and queues request 0 with the DownloadManager, whose
        // address is checked next.
        assertEquals(View.GONE, s.findViewById(R.id.update_tips).getVisibility());
        DownloadManager dm = (DownloadManager) s.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://app.server.example/uploads/apk/Antlink1.0.apk",
                shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        // its completion is not Main's download: Main keeps running
        s.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
    }

    @Test
    public void emergencyContact() {
        MainActivity main = me("13800000001");
        SystemSettingsActivity s = open(main, R.id.me_setting, SystemSettingsActivity.class);
        LinkerActivity l = open(s, R.id.system_linker, LinkerActivity.class);
        EditText name = l.findViewById(R.id.linker_name);
        // The contact is filled in from the server's record for this user.
        assertEquals("张三", name.getText().toString());
        assertEquals("13800000009", text(l, R.id.linker_phone));
        name.setText("");
        l.findViewById(R.id.save_linker).performClick();
        // The empty name is refused on the spot, so the latest toast is read without waiting.
        assertEquals("紧急联系人必须填写！", ShadowToast.getTextOfLatestToast());

        name.setText("李四");
        l.findViewById(R.id.save_linker).performClick();
        TestSupport.toast("紧急联系人保存成功！");
        assertTrue(l.isFinishing());
        // A fresh login returns the new contact name, which shows that the save reached the
        // server.
        assertEquals("李四", TestSupport.login("13800000001", "123456").getLinkName());
    }
}
