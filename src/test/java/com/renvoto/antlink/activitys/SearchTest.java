/*
 * Drives SearchActivity for a logged-in user against a stub backend. A phone search lists the
 * matching user, and the add button sends a family request that the server then lists for the
 * other user. A number that no user has brings up the SMS invite. The checks test covers the
 * toasts for an empty field, for the user's own number and for an invite to a number that is
 * already registered. find and invite fill the same field and differ only in the button they
 * click.
 */
package com.renvoto.antlink.activitys;

import com.renvoto.antlink.activitys.zhifang.FamilySetup;
import static com.renvoto.antlink.activitys.zhifang.FamilySetup.started;
import static com.renvoto.antlink.activitys.zhifang.FamilySetup.until;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.model.SearchModel;
import com.renvoto.antlink.mvc.me.MeContractImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Find a person by phone as user 2 "演示英雄"; user 1 "演示用户" has phone 13800000001. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private stubs.backend.Backend backend;
    /**
     * Must be set by each test before it calls find or invite, which both read it.
     */
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        backend = stubs.backend.Backend.start();
        // Logs in as the searching user before any screen is built.
        TestSupport.login("13800000002", "123456");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void find(String phone) {
        ((EditText) search.findViewById(R.id.et_search)).setText(phone);
        search.findViewById(R.id.search_btn_search).performClick();
    }

    private void invite(String phone) {
        ((EditText) search.findViewById(R.id.et_search)).setText(phone);
        search.findViewById(R.id.send_request_sms).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void findAddOrInvite() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.txt_search).performClick();
        // started() yields the intent that MainActivity launched when the search field was
        // clicked, and SearchActivity is built from that intent.
        search = Robolectric.buildActivity(SearchActivity.class, started(main, SearchActivity.class)).setup().get();
        RecyclerView rows = search.findViewById(R.id.search_recycle);
        find("13800000001");
        // The result arrives asynchronously, so the row count is polled until exactly one row is
        // shown.
        until(() -> rows.getChildCount() == 1);
        assertEquals("演示用户", ((TextView) rows.getChildAt(0).findViewById(R.id.search_item_name)).getText().toString());
        TextView add = rows.getChildAt(0).findViewById(R.id.search_item_btn);
        assertEquals("添加", add.getText().toString());
        add.performClick();
        // After the click, the button text changes to the already-requested label once the request
        // has gone through.
        until(() -> "已申请".equals(((TextView) rows.getChildAt(0).findViewById(R.id.search_item_btn)).getText().toString()));
        // Checked from user 1's side: the first entry of their request list carries customer id 2,
        // the searching user.
        assertEquals("2", TestSupport.<SearchModel>call(l -> MeContractImpl.getInstance().GetRequestFamilyList(1, l)).getList().get(0).getCustomerId());
        View sms = search.findViewById(R.id.sms_ll);
        // A number that no user has makes the SMS row visible; sending the invite toasts success
        // and hides the row again.
        find("13900000009");
        until(() -> sms.getVisibility() == View.VISIBLE);
        search.findViewById(R.id.send_request_sms).performClick();
        until(() -> "短信邀请成功！".equals(toast()));
        assertEquals(View.GONE, sms.getVisibility());
    }

    @Test
    public void checks() {
        // Every input here except the last is refused on the device, so those toasts are asserted
        // at once and only the last one is awaited.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        String hint = search.getString(R.string.search_hint);
        find("");
        assertEquals(hint, toast());
        // Toasts are reset between each pair so that the second assertion cannot pass on the first
        // one's toast.
        ShadowToast.reset();
        invite("");
        assertEquals(hint, toast());
        find("13800000002");
        assertEquals("不能邀请自己", toast());
        ShadowToast.reset();
        invite("13800000002");
        assertEquals("不能邀请自己", toast());
        // A registered number passes the local checks; the server refuses the SMS invite and the
        // toast suggests adding the user directly.
        invite("13800000001");
        until(() -> "短信邀请失败，该手机号码已注册，请直接添加".equals(toast()));
    }
}
