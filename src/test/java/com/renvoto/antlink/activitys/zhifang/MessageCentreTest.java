/*
 * Tests MessageActivity's three tabs against a stub backend started for each test. Each test first
 * prepares server state through FamilySetup and the contracts, then logs in as the receiving user
 * and opens the screen. show() records the activity and its list, and the helpers read from these;
 * row and text always look at the first row of whatever tab is selected. After switching tabs the
 * tests wait on the row count or the unread dots, since each tab's list is answered
 * asynchronously.
 */
package com.renvoto.antlink.activitys.zhifang;

import static com.renvoto.antlink.TestSupport.call;
import static com.renvoto.antlink.activitys.zhifang.FamilySetup.family;
import static com.renvoto.antlink.activitys.zhifang.FamilySetup.report;
import static com.renvoto.antlink.activitys.zhifang.FamilySetup.started;
import static com.renvoto.antlink.activitys.zhifang.FamilySetup.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.activitys.me.YueJieDetailActivity;
import com.renvoto.antlink.model.RailoutModel;
import com.renvoto.antlink.model.SearchModel;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;

/** MessageActivity: alarms (tab 0), messages and family requests (tab 1), chats (tab 2). */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
    private stubs.backend.Backend backend;
    private MessageActivity centre;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        backend = stubs.backend.Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Must be called before tab, row, text, dot or loaded are used, since all of them read centre
     * or rows.
     */
    private void show(MessageActivity a) {
        centre = a;
        rows = a.findViewById(R.id.rv_msg);
    }

    /**
     * Index 0 is alarms, 1 is messages and requests, and 2 is chats; callers wait on the rows
     * afterwards because the list for the new tab arrives later.
     */
    private void tab(int index) {
        ((TabLayout) centre.findViewById(R.id.tab_msg)).getTabAt(index).select();
    }

    /**
     * Always the first row; a test that needs another row calls rows.getChildAt itself.
     */
    private View row(int id) {
        return rows.getChildAt(0).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) row(id)).getText().toString();
    }

    /**
     * Given a tab's dot id, returns the visibility of that tab's unread dot: left_point for alarms
     * and middle_point for messages.
     */
    private int dot(int id) {
        return centre.findViewById(id).getVisibility();
    }

    /** The list's last load has answered (its progress dialog is gone), so a later tab's answer is not overwritten. */
    private boolean loaded() {
        // Assumes a progress dialog has already been shown; ShadowDialog.getLatestDialog returns
        // null before any dialog exists.
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void requestsChatsAndIgnoreAll() throws Exception {
        // User 1 asks and nobody agrees, so user 2 has one pending request.
        FamilySetup.request(1, 2);
        TestSupport.login("13800000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.zhifang_image_xx).performClick();
        // The activity is built from the intent the home tab's message button started, so the
        // screen gets exactly the extras the app sends.
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class, started(main, MessageActivity.class)).setup();
        show(controller.get());
        // The pending request lights the messages dot, while with no alarms the alarms dot stays
        // hidden.
        until(() -> dot(R.id.middle_point) == View.VISIBLE && loaded());
        assertEquals(View.GONE, dot(R.id.left_point));
        tab(1);
        until(() -> rows.getChildCount() == 1);
        assertEquals("演示用户请求添加您为家人", text(R.id.msg_request_name));
        // Accepting removes the request row, and the server then lists user 1, stored as the
        // string "1", as user 2's family.
        row(R.id.msg_request_enter).performClick();
        until(() -> rows.getChildCount() == 0);
        assertEquals("1", TestSupport.<SearchModel>call(l -> ZhiFangContractImpl.getInstance().getFamilyList(2, l)).getList().get(0).getCustomerId());
        String url = FamilySetup.chat(1);
        String lost = FamilySetup.chat(1);
        // MediaInfo gives the clip a 1000 ms duration and a 2000 ms preparation delay. The data
        // source key must equal the URL the screen plays, which is the host followed by the
        // server's relative file URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://app.host.example/" + url), new ShadowMediaPlayer.MediaInfo(1000, 2000));
        // The second chat's source fails with an IOException, so playing it goes down the error
        // path.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://app.host.example/" + lost), new IOException());
        tab(2);
        until(() -> rows.getChildCount() == 2);
        long tapped = SystemClock.uptimeMillis();
        rows.getChildAt(1).findViewById(R.id.msg_chat_right).performClick(); // the older one
        assertTrue(SystemClock.uptimeMillis() - tapped < 2000); // the tap does not wait the 2 s the clip takes to load
        assertEquals(View.VISIBLE, centre.findViewById(R.id.play_tips).getVisibility());
        // While it plays, the older chat's speaker icon becomes laba2, and the other row keeps
        // laba.
        until(() -> shadowOf(((ImageView) rows.getChildAt(1).findViewById(R.id.msg_chat_right)).getDrawable()).getCreatedFromResId() == R.drawable.laba2);
        assertEquals(R.drawable.laba, shadowOf(((ImageView) row(R.id.msg_chat_right)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, dot(R.id.middle_point)); // the counts are not reloaded by reading a chat
        row(R.id.msg_chat_right).performClick(); // the newer one cannot be loaded
        assertEquals("获取语音消息失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, centre.findViewById(R.id.play_tips).getVisibility());
        // right_text ignores everything on the tab: the list empties and the messages dot goes
        // away.
        centre.findViewById(R.id.right_text).performClick();
        until(() -> rows.getChildCount() == 0 && dot(R.id.middle_point) == View.GONE);
        // The private player is read before destroy, so its state can be checked after the screen
        // is gone.
        Field player = MessageActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        MediaPlayer played = (MediaPlayer) player.get(centre);
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState()); // released with the screen
    }

    @Test
    public void pushMessageAndAlarm() {
        // The agreement gives user 1 a push message in tab 1.
        family(1, 2); // user 2 agreeing sends user 1 a message
        call(l -> ZhiFangContractImpl.getInstance().setFailyIsRail(2, true, 1, l));
        report(2, 30.27, 120.16, true); // user 2 leaves the fence user 1 watches
        TestSupport.login("13800000001", "123456");
        // The choose extra of 1 opens the centre on the messages tab rather than on alarms.
        show(Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("choose", 1)).setup().get());
        until(() -> rows.getChildCount() == 1 && dot(R.id.middle_point) == View.VISIBLE);
        assertEquals(View.VISIBLE, dot(R.id.left_point));
        assertEquals("演示英雄已同意您的家人请求", text(R.id.msg_push_content));
        // Tapping a push opens the confirm panel showing the full text; confirming marks it read,
        // which clears the messages dot.
        row(R.id.msg_push_rl).performClick();
        View confirm = centre.findViewById(R.id.enter_tips);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals("演示英雄已同意您的家人请求", ((TextView) centre.findViewById(R.id.message_content)).getText().toString());
        centre.findViewById(R.id.message_enter).performClick();
        assertEquals(View.GONE, confirm.getVisibility());
        until(() -> dot(R.id.middle_point) == View.GONE && loaded());
        tab(0);
        until(() -> "越界提醒".equals(text(R.id.msg_alarm_type)));
        assertEquals("演示英雄", text(R.id.msg_alarm_name));
        row(R.id.msg_alarm_rl).performClick();
        // The alarm row opens YueJieDetailActivity with the alarm as a serialized RailoutModel
        // whose id the server assigned.
        Intent detail = started(centre, YueJieDetailActivity.class);
        assertTrue(((RailoutModel) detail.getSerializableExtra("data")).getRailoutId() > 0);
    }
}
