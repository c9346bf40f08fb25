/*
 * Checks how the app reacts to push broadcasts. A receive intent with a type updates the home
 * tab's unread badge and tip text, and a notification-opened intent starts the message centre. A
 * further receiver logs every push it gets. The first test runs against the stub Backend, which is
 * stopped in finally so that a failed assertion does not leave it running.
 */
package com.renvoto.antlink.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.activitys.MainShellTest;
import com.renvoto.antlink.activitys.zhifang.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    /**
     * The action the push receivers listen for; sendBroadcast on the app delivers it to every
     * receiver the app has for it.
     */
    private static final String RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    private final App app = App.getInstance();

    @Test
    public void pushesReachTheHomeTabAndOpenTheMessageCentre() throws Exception {
        Backend backend = Backend.start();
        try {
            MainActivity main = MainShellTest.openMain(true);
            TextView tip = main.findViewById(R.id.tv_tip);
            TextView point = main.findViewById(R.id.msg_point);
            // a family request waits for user 1; the push makes the home tab count it
            MainShellTest.requestFamily(2, 1);
            // Type 2 in extraMap makes the home tab recount; the test polls until the badge reads
            // 1 instead of idling the main looper once, since the count comes from the stub
            // backend.
            app.sendBroadcast(new Intent(RECEIVE).putExtra("extraMap", "{\"type\":\"2\"}"));
            TestSupport.await(() -> "1".equals(point.getText().toString()));
            assertEquals(View.VISIBLE, tip.getVisibility());
            assertEquals(main.getString(R.string.jierenyuejie_tip), tip.getText().toString());
            // The message form carries its type in content rather than extraMap; type 4 swaps the
            // tip text.
            app.sendBroadcast(new Intent(RECEIVE).putExtra("pushType", "message").putExtra("content", "{\"type\":\"4\"}"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(R.string.chujing_tip), tip.getText().toString());
            // a message with an empty type is passed over; the home tab's broadcasts stay inside the app
            app.sendBroadcast(new Intent(RECEIVE).putExtra("pushType", "message").putExtra("content", "{\"type\":\"\"}"));
            shadowOf(Looper.getMainLooper()).idle();
            // Scans every broadcast the app has sent so far; the three home-tab actions must name
            // the app's own package, which limits their delivery to this app.
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (Arrays.asList("showTips", "chujingTips", "zhifang.initUnRead").contains(sent.getAction())) {
                    assertEquals(app.getPackageName(), sent.getPackage());
                }
            }
            // Opening a notification of type 1 starts MessageActivity with choose set to 2;
            // NEW_TASK is required for an activity start from outside an activity.
            app.sendBroadcast(new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED").putExtra("extraMap", "{\"type\":\"1\"}"));
            shadowOf(Looper.getMainLooper()).idle();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(2, open.getIntExtra("choose", 0));
            assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void carSdkReceiverGetsThePush() {
        // Even an empty extraMap reaches the receiver that logs under the tag sAnChu; only that
        // log line is checked.
        app.sendBroadcast(new Intent(RECEIVE).putExtra("extraMap", "{}"));
        shadowOf(Looper.getMainLooper()).idle();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sAnChu")) {
            // The |= keeps the flag set once any matching entry has been seen.
            logged |= "阿里云推送".equals(item.msg);
        }
        assertTrue(logged);
    }
}
