/*
 * Robolectric tests of the alarm engine that App starts and of its helper classes. Login state is
 * read by advancing the main looper and then reading the engine's output struct. The tests also
 * cover event text and alarm type from CID codes, the Base64, package, network and UUID helpers,
 * the byte-buffer queue, APK install through a content URI, and releasing audio output while it
 * plays.
 */
package com.prinera.alarm921_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.media.AudioOutput;
import com.prinera.alarm921_2.ui.sykj.AlarmLogInfo;
import com.prinera.alarm921_2.utils.Installation;
import com.prinera.alarm921_2.utils.QueueByteBufManager;
import com.prinera.alarm921_2.utils.Tools;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

// The alarm-center engine as App starts it and the helper classes.
@RunWith(RobolectricTestRunner.class)
public class AlarmEngineTest {

    /**
     * Advancing the looper clock by 100 ms covers five ticks of a 20 ms pump, so the login can
     * settle before the state is read.
     */
    private static int loginStat() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Alarm921UICtrlOutput out = new Alarm921UICtrlOutput();
        // GetOutput fills in the caller's object rather than returning one.
        Alarm921UICtrl.GetOutput(out);
        return out.LoginStat;
    }

    @Test
    public void appStartInitsAndPumpsEngine() {
        // CID texts come from R.raw.cid_tranlate; a login settles on App's 20 ms OnTime pump and reaches
        // the center only through the SystemParam App set
        AlarmLogInfo event = new AlarmLogInfo();
        event.Name = "主机";
        event.CIDCode = "1130";
        // The text is the event name in angle brackets, followed by the translation of its CID
        // code.
        assertEquals("<主机> 盗警(事件发生)", event.toString());
        Alarm921UICtrl.Login("demo01", "demo01pwd", true);
        assertEquals(2, loginStat());
    }

    @Test
    public void helperClasses() {
        // One event is reused and only CIDCode changes, so each assert checks the code alone while
        // InfoType keeps its default.
        AlarmLogInfo e = new AlarmLogInfo();
        e.CIDCode = "3401";
        assertEquals(AlarmLogInfo.ALARM_TYPE_DEFENCE_ON, e.getAlarmType());
        e.CIDCode = "1407";
        assertEquals(AlarmLogInfo.ALARM_TYPE_DEFENCE_OFF, e.getAlarmType());
        e.CIDCode = "1110";
        assertEquals(AlarmLogInfo.ALARM_TYPE_SOS_ALARM, e.getAlarmType());
        e.CIDCode = "1600";
        assertEquals(AlarmLogInfo.ALARM_TYPE_NORMAL_INFO, e.getAlarmType());
        e.CIDCode = "1130";
        assertEquals(AlarmLogInfo.ALARM_TYPE_UNKNOW, e.getAlarmType());
        // With InfoType 2, a second path is checked: CIDCode is a single character and StrInfo
        // holds comma-separated fields, and the type is expected to be SOS.
        e.InfoType = 2;
        e.StrInfo = "0123456789012345678901234567,A0001,B,请求,x";
        e.CIDCode = "4";
        assertEquals(AlarmLogInfo.ALARM_TYPE_SOS_ALARM, e.getAlarmType());

        assertEquals("你好", Tools.GetBase64String("5L2g5aW9", "UTF-8"));
        // The app's own package counts as installed, and a name that does not exist counts as not
        // installed.
        assertTrue(Tools.CheckIsApkInstall(App.getInstance().getPackageName(), App.getInstance()));
        assertFalse(Tools.CheckIsApkInstall("com.example.absent", App.getInstance()));
        // a Wi-Fi-only tablet with Wi-Fi off has no mobile network info
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(-2, Tools.getNetworkType(App.getInstance()));
        String id = Installation.GetUUID(App.getInstance());
        // Parsing the string and printing it back only gives the same text if the stored id is a
        // canonical lowercase UUID.
        assertEquals(id, UUID.fromString(id).toString());

        QueueByteBufManager q = new QueueByteBufManager(1, 4);
        byte[] buf = q.GetOnFreeBuf();
        // After its one buffer is taken the free side is empty, so the second take returns null.
        assertNull(q.GetOnFreeBuf());
        q.GetBackOnUseBuf(buf);
        q.CleanOnUseBuf();
        assertNull(q.GetOnUseBuf());
        // The cleaned buffer comes back as the same array, so CleanOnUseBuf returns buffers to the
        // free side rather than dropping them.
        assertSame(buf, q.GetOnFreeBuf());
    }

    @Test
    public void installApkOpensTheCopyThroughTheFileProvider() throws Exception {
        // A started Activity is needed so that its shadow records the install intent.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tools.InstallApk("cid.apk", R.raw.cid_tranlate, activity, App.getInstance());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The raw resource is copied into the app's files directory under the given name before
        // the intent is sent.
        assertTrue(new File(App.getInstance().getFilesDir(), "cid.apk").length() > 0);
        // Reading the URI through the resolver shows that the provider serves the copied file.
        assertTrue(App.getInstance().getContentResolver().openInputStream(install.getData()).read() >= 0);
    }

    @Test
    public void audioOutputReleasedWhilePlaying() throws Exception {
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Catches uncaught exceptions from any thread, including the player's worker.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        // The thread set is taken before the constructor, so the difference afterwards is exactly
        // the threads AudioOutput starts.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        AudioOutput out = new AudioOutput(8192);
        Set<Thread> worker = new HashSet<>(Thread.getAllStackTraces().keySet());
        worker.removeAll(before);
        out.Open();
        // Release comes straight after Open, while the worker may still be playing.
        out.Release();
        for (Thread t : worker) {
            // Waits up to 2 s for each worker, so a crash on its way out is recorded before the
            // check.
            t.join(2000);
        }
        // The previous handler is restored before the assert.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }
}
