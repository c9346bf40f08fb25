/*
 * Checks the help, legal, feedback, about and exclusive-service screens reached from the me tab,
 * each test against its own stub backend. Most of these screens put server-supplied HTML into a
 * WebView with loadDataWithBaseURL. page() waits for that call through the WebView shadow and
 * returns the HTML, so a test can look for a phrase in it. tapRow waits until a list holds enough
 * rows, taps one, and builds HelpActivity from the recorded intent, because Robolectric records
 * started activities without launching them. The service test also walks the call prompt three
 * ways: cancelled, called before CALL_PHONE is granted, and called after it is granted.
 */
package com.renvoto.antlink.activitys.me;

import static com.renvoto.antlink.activitys.me.MeFragmentTest.me;
import static com.renvoto.antlink.activitys.me.MeFragmentTest.open;
import static com.renvoto.antlink.activitys.me.MeFragmentTest.row;
import static com.renvoto.antlink.activitys.me.MeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Waits for the HTML the screen puts into its WebView. */
    private static String page(Activity a, int id) {
        ShadowWebView web = shadowOf((WebView) a.findViewById(id));
        // The last load stays null until the screen has set content, so the wait ends at the first
        // load. The method then returns that load's HTML.
        TestSupport.await(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }

    /** Taps row `pos` of a list that opens HelpActivity and returns the opened screen. */
    private static HelpActivity tapRow(Activity a, RecyclerView rv, int pos, int id) {
        // Waits for more than pos items, so the tapped row exists. For example, pos 1 needs at
        // least two items.
        TestSupport.await(() -> rv.getAdapter().getItemCount() > pos);
        row(rv, pos, id).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(HelpActivity.class, next).setup().get();
    }

    @Test
    public void faqAndHelp() {
        SystemSettingsActivity s = open(me("13800000001"), R.id.me_setting, SystemSettingsActivity.class);
        QuestionActivity q = open(s, R.id.system_help, QuestionActivity.class);
        RecyclerView rv = q.findViewById(R.id.rv_question);
        HelpActivity help = tapRow(q, rv, 1, R.id.question_item_root);
        // The backend supplies three questions. Row 1 opens a page titled 常见问题.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("常见问题", text(help, R.id.toolbar_title));
        assertTrue(page(help, R.id.wv_helps).contains("围栏图标"));

        // no id: nothing is asked for
        HelpActivity none = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("type", 0)).setup().get();
        TestSupport.await(() -> true);
        // With only "type" 0 and no id, no HTML is ever loaded, so the last load is still null.
        assertNull(shadowOf((WebView) none.findViewById(R.id.wv_helps)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void legalTexts() {
        SystemSettingsActivity s = open(me("13800000001"), R.id.me_setting, SystemSettingsActivity.class);
        // Both legal texts open HelpActivity from settings and are told apart by their title and
        // content.
        HelpActivity secrecy = open(s, R.id.system_secrecy, HelpActivity.class);
        assertEquals("保密协议", text(secrecy, R.id.toolbar_title));
        assertTrue(page(secrecy, R.id.wv_helps).contains("严格保密"));
        HelpActivity privacy = open(s, R.id.system_contract, HelpActivity.class);
        assertTrue(page(privacy, R.id.wv_helps).contains("<h3>法律条款与隐私政策</h3>"));
    }

    @Test
    public void feedbackAndHelp() {
        HelpsActivity h = open(me("13800000001"), R.id.me_fankuibangzhu, HelpsActivity.class);
        HelpActivity help = tapRow(h, h.findViewById(R.id.rv_help), 0, R.id.help_item_root);
        assertTrue(page(help, R.id.wv_helps).contains("求助按钮"));

        h.findViewById(R.id.help_enter).performClick();
        // Empty feedback is rejected with a toast, and the screen stays usable for the retry.
        assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
        EditText content = h.findViewById(R.id.fk_content);
        content.setText("地图加载慢");
        h.findViewById(R.id.help_enter).performClick();
        TestSupport.toast("反馈成功!");
        // After a successful send, the input is cleared to an empty string.
        assertEquals("", content.getText().toString());
    }

    @Test
    public void about() {
        AboutActivity a = open(me("13800000001"), R.id.me_about, AboutActivity.class);
        assertTrue(page(a, R.id.wv_about).contains("关于我们"));
    }

    @Test
    public void exclusiveServiceAndHotline() {
        ExclusiveServiceActivity e = open(me("13800000001"), R.id.me_zhuanshufuwu, ExclusiveServiceActivity.class);
        // The greeting includes the logged-in user's name, 演示用户.
        assertEquals("演示用户，您好", text(e, R.id.textView));
        RecyclerView rv = e.findViewById(R.id.rv_service_question);
        HelpActivity help = tapRow(e, rv, 0, R.id.question_item_root);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertTrue(page(help, R.id.wv_helps).contains("添加"));

        View tips = e.findViewById(R.id.call_tips);
        // Clearing recorded starts lets the assertNull below show that cancel started nothing.
        shadowOf(e).clearNextStartedActivities();
        e.findViewById(R.id.service_call).performClick();
        assertEquals(View.VISIBLE, tips.getVisibility());
        e.findViewById(R.id.call_cancle).performClick();
        assertEquals(View.GONE, tips.getVisibility());
        assertNull(shadowOf(e).getNextStartedActivity());
        e.findViewById(R.id.service_call).performClick();
        // The first call is attempted before CALL_PHONE is granted. After the grant, the prompt is
        // reopened and the call goes out as ACTION_CALL to the hotline number, and the prompt is
        // then hidden.
        MeTab.callAsksPermission(e, R.id.call_btn);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE);
        e.findViewById(R.id.service_call).performClick();
        e.findViewById(R.id.call_btn).performClick();
        Intent call = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(HelpsActivity.class.getName(), clicked(e, R.id.service_error));
        assertEquals(QuestionActivity.class.getName(), clicked(e, R.id.service_question_more));
    }

    /**
     * Clicks a view and returns the class name of the activity it started.
     */
    private static String clicked(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }
}
