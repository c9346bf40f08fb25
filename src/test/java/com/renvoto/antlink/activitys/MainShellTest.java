/*
 * Covers the welcome guide, the main shell with its tabs and unread badge, the five-step feature
 * tour, the update download, push registration and double-back exit, each against a fresh local
 * backend. openMain sets only a customer id on the app before building main, so the tests that
 * need server data rely on main fetching it. The helpers send a family request through the app's
 * contract, find the tour overlay among the content views, answer pending permission dialogs as
 * the system would, and read a customer record straight from the server URL.
 */
package com.renvoto.antlink.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.me.MeFragment;
import com.renvoto.antlink.activitys.zhifang.BuCheFangActivity;
import com.renvoto.antlink.model.RequestFamily;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.utils.GuideView;

import org.junit.After;
import org.junit.Before;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    private Backend backend;
    private final App app = App.getInstance();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());

    @Before
    public void start() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Opens Main as after a restored login: the user's id only, so no alarm-center or car login starts. */
    public static MainActivity openMain(boolean guided) {
        // The guided flag decides whether main runs its feature tour on create.
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putInt("isguided", guided ? 1 : 0).commit();
        User user = new User();
        user.setCustomerId(1);
        App.getInstance().setUser(user);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Customer `from` asks `to` to become family, through the app's own contract. */
    public static void requestFamily(int from, int to) {
        RequestFamily request = new RequestFamily();
        request.setCustomerId(from);
        request.setFamilyId(to);
        // A one-element array lets the anonymous listener hand the answer back; onError stores
        // nothing, so a failed request ends in the wait's timeout.
        final Result<?>[] answer = new Result<?>[1];
        ZhiFangContractImpl.getInstance().requestFamily(request, new CallBackListener<Object>() {
            public void onLoading() {
            }

            public void onSuccess(Result<Object> result) {
                answer[0] = result;
            }

            public void onError(String error) {
            }
        });
        TestSupport.await(() -> answer[0] != null);
        assertEquals(200, answer[0].getStatus());
    }

    private GuideView guide(MainActivity main) {
        // The tour overlay is added as the last child of the content view; null there means the
        // tour has ended.
        ViewGroup content = main.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof GuideView ? (GuideView) last : null;
    }

    @Test
    public void firstLaunchGuideThenStoredUserOpensMain() {
        // Keys of a stored user, which welcome reads when its button is pressed.
        prefs.edit().putInt("customerId", 1).putString("name", "演示用户").putString("SABUser", "13800000001").commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Welcome marks the guide as seen as soon as it opens.
        assertEquals(1, prefs.getInt("iswelcome", 0));
        ViewPager vp = welcome.findViewById(R.id.vp);
        View btn = welcome.findViewById(R.id.btn);
        assertEquals(3, vp.getAdapter().getCount());
        // The button stays hidden until the last of the three pages (index 2) is shown.
        assertEquals(View.GONE, btn.getVisibility());
        vp.setCurrentItem(2);
        assertEquals(View.VISIBLE, btn.getVisibility());
        btn.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The app's user is rebuilt from the stored name and SAB user before main opens.
        assertEquals("演示用户", app.getCurrentUser().getName());
        assertEquals("13800000001", app.getCurrentUser().getSABUser());
    }

    @Test
    public void mainShellRefreshesProfileShowsBadgeAndSwitchesTabs() {
        MainActivity none = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no user on the app, main sends the user to login.
        assertEquals(LoginActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        // Customer 2 asks customer 1 to become family first, so main's badge shows one pending
        // request.
        requestFamily(2, 1);
        MainActivity main = openMain(true);
        TextView badge = main.findViewById(R.id.unread);
        TestSupport.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // openMain set only the id, so the name can only come from main's profile refresh.
        TestSupport.await(() -> "演示用户".equals(app.getCurrentUser().getName()));
        View title = main.findViewById(R.id.rl_title);
        main.findViewById(R.id.shipin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The title bar is hidden on the shipin and btn_people tabs and shown on shop.
        assertEquals(View.GONE, title.getVisibility());
        main.findViewById(R.id.shop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, title.getVisibility());
        main.findViewById(R.id.btn_people).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, title.getVisibility());
        // Every tab visited so far keeps its fragment in the manager, giving four.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
        main.findViewById(R.id.call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(BuCheFangActivity.class.getName(), call.getComponent().getClassName());
        // The call button opens BuCheFangActivity with choose set to 3.
        assertEquals(3, call.getIntExtra("choose", 0));
        // turned on the me tab, the screen comes back on it alone
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        turned.get().findViewById(R.id.me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation only the restored me fragment is present.
        List<Fragment> shown = turned.recreate().get().getSupportFragmentManager().getFragments();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof MeFragment);
    }

    @Test
    public void featureTourRunsFiveStepsOnce() {
        MainActivity main = openMain(false);
        // The tour sets the flag to 1 as soon as it starts, so it does not run again.
        assertEquals(1, prefs.getInt("isguided", 0));
        String[] tips = main.getResources().getStringArray(R.array.guide_tips);
        // Each of the five steps shows tips[i], and its next button moves on; after the fifth the
        // overlay is gone.
        for (int i = 0; i < 5; i++) {
            GuideView step = guide(main);
            assertEquals(tips[i], ((TextView) step.findViewById(R.id.guide_tip)).getText().toString());
            step.findViewById(R.id.guide_next).performClick();
        }
        assertNull(guide(main));
        // a tap on the shade only hides the step
        main = openMain(false);
        // Tapping the shade removes the overlay without going through the steps.
        guide(main).performClick();
        assertNull(guide(main));
        prefs.edit().putInt("isguided", 1).commit();
    }

    /** The user answers the last permission dialog that main opened, handed back as the system does; returns what it asked. */
    private static String[] answer(MainActivity main, int result) {
        Intent dialog = null;
        // Drains every started intent and keeps the last permission request, so later calls start
        // from an empty queue.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) dialog = i;
        }
        String[] asked = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[asked.length];
        // Every permission asked gets the same result, packed in the extras a permission reply
        // carries.
        Arrays.fill(results, result);
        shadowOf(main).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return asked;
    }

    @Test
    public void updateCheckDownloadsTheServerVersionAndChecksTheArchive() throws Exception {
        // Setting the installed version to 0.9 makes main show the update tip.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        MainActivity main = openMain(true);
        View tips = main.findViewById(R.id.update_tips);
        TestSupport.await(() -> tips.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.update_cancle).performClick();
        assertEquals(View.GONE, tips.getVisibility());
        // Denies the install permission asked for at start, so the next request is the storage
        // one.
        answer(main, PackageManager.PERMISSION_DENIED); // the install request made at start
        // the download waits for storage access, whose dialog is the only request pending; refused, nothing is fetched
        main.findViewById(R.id.update_btn).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Index 1 of the asked permissions is write storage; refusing it toasts and enqueues no
        // download.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answer(main, PackageManager.PERMISSION_DENIED)[1]);
        assertEquals("请打开摄像和存储权限!", ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) main.getSystemService(App.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());
        // allowed, the server's version is fetched into Download; an archive that is not this app's is deleted, not installed
        main.findViewById(R.id.update_btn).performClick();
        // Access is granted on the app as well as in the dialog answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(main, PackageManager.PERMISSION_GRANTED);
        // Request 0 is the first download enqueued, and it fetches the server's version.
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals("http://updates.example/uploads/apk/Antlink1.0.apk", shadowOf(request).getUri().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Antlink1.0.apk");
        apk.getParentFile().mkdirs();
        // Writes three bytes where the download lands; they are not an archive of this app.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        // Emptied so that the check below sees only what the completion broadcast starts.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        // The wrong archive is deleted and no install screen is started.
        assertFalse(apk.exists());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushDeviceIdReachesTheServerOnceTheUserIsKnown() throws Exception {
        // Idle lets the app obtain its push device id before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String deviceId = app.getPushDeviceId();
        assertTrue(deviceId != null && deviceId.length() > 0);
        openMain(true);
        // Polls the server's record of customer 1 until its JSON holds the same push id.
        TestSupport.await(() -> customer(1).contains("\"pushDeviceId\":\"" + deviceId + "\""));
    }

    private static String customer(int id) throws Exception {
        try (InputStream in = new URL(App.getInstance().getString(R.string.server_url) + "Customer/GetCustomer?id=" + id).openStream()) {
            // The \A delimiter makes the scanner return the whole response as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void doubleBackLeavesTheApp() {
        MainActivity main = openMain(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first back press only toasts and the screen stays open.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(login.getString(R.string.two_pressed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The second back press finishes login and also the main screen opened before it.
        assertTrue(login.isFinishing());
        assertTrue(main.isFinishing());
        main = openMain(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Main follows the same two-press rule on its own.
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }
}
