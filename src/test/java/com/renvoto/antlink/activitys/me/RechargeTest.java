/*
 * Tests renewing a device's service, topping up by WeChat, and the points and balance screens, all
 * reached from the me tab with a fresh Backend per test. renew taps a device row's renew button
 * and builds RechargeTimeActivity from the intent it started, then waits until the balance shown
 * matches the current user's amount. rowText reads a row through MeFragmentTest.row, so the list
 * is laid out first. WeChat payments are driven with MallSupport.weChatAsked and weChatPaid, and a
 * paying screen must finish only after the paid answer.
 */
package com.renvoto.antlink.activitys.me;

import static com.renvoto.antlink.activitys.me.MeFragmentTest.me;
import static com.renvoto.antlink.activitys.me.MeFragmentTest.open;
import static com.renvoto.antlink.activitys.me.MeFragmentTest.row;
import static com.renvoto.antlink.activitys.me.MeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.activitys.mall.MallSupport;
import com.renvoto.antlink.model.GetDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Lets answers that show nothing arrive. */
    private static void settle() {
        // The condition depends only on the clock, so it turns true 300 ms later whatever the app
        // does.
        long end = System.currentTimeMillis() + 300;
        TestSupport.await(() -> System.currentTimeMillis() > end);
    }

    private static String rowText(RecyclerView rv, int pos, int id) {
        return ((TextView) row(rv, pos, id)).getText().toString();
    }

    private static RechargeTimeActivity renew(RechargeDeviceActivity d, RecyclerView rv, int pos) {
        row(rv, pos, R.id.re_right).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        RechargeTimeActivity t = Robolectric.buildActivity(RechargeTimeActivity.class, next).setup().get();
        // The balance is filled in by a later answer; waiting for it means the screen has loaded
        // before the test taps pay.
        TestSupport.await(() -> text(t, R.id.rt_yue).equals(String.valueOf(App.getInstance().getCurrentUser().getAmount())));
        return t;
    }

    @Test
    public void renewDevice() {
        MainActivity main = me("13800000001");
        RechargeDeviceActivity d = open(main, R.id.btn_me_service_days_ll, RechargeDeviceActivity.class);
        RecyclerView rv = d.findViewById(R.id.rd_recycle);
        // The list is awaited by the adapter's item count, since rows are read only after row's
        // layout pass.
        TestSupport.await(() -> rv.getAdapter().getItemCount() == 2);
        String until = rowText(rv, 0, R.id.re_time);
        // Row 0 must show a date in the form yyyy-MM-dd before its expiry text; row 1 has run out
        // and asks for renewal.
        assertTrue(until.matches("\\d{4}-\\d\\d-\\d\\d过期"));
        assertEquals("已过期，请续费", rowText(rv, 1, R.id.re_time));

        // WeChat: the request goes to WeChat, which answers nothing here (unpaid) and the screen stays
        RechargeTimeActivity t = renew(d, rv, 0);
        assertEquals("客厅主机", text(t, R.id.rt_name));
        assertEquals(until, text(t, R.id.rt_time));
        t.findViewById(R.id.rt_pay).performClick();
        TestSupport.await(MallSupport::weChatAsked);
        // While WeChat has not answered the payment, the screen stays open; weChatPaid then
        // finishes it.
        assertFalse(t.isFinishing());
        MallSupport.weChatPaid();
        assertTrue(t.isFinishing());

        // balance: too little for 5 years, then 2 years
        RechargeTimeActivity b = renew(d, rv, 0);
        assertEquals("500.0", text(b, R.id.rt_yue));
        Spinner years = b.findViewById(R.id.rt_time_sp);
        // Index 4 is five years at 600.0, so a year costs 120.0, and 600.0 is more than the 500.0
        // balance, so payment is refused. Index 1 is two years at 240.0, which the balance covers.
        years.setSelection(4);
        TestSupport.await(() -> text(b, R.id.rt_jine).equals("金额:600.0"));
        ((CheckBox) b.findViewById(R.id.accb_yue)).setChecked(true);
        b.findViewById(R.id.rt_pay).performClick();
        TestSupport.toast("余额支付失败：余额不足");
        years.setSelection(1);
        TestSupport.await(() -> text(b, R.id.rt_jine).equals("金额:240.0"));
        b.findViewById(R.id.rt_pay).performClick();
        TestSupport.toast("余额支付成功");
        assertTrue(b.isFinishing());
        int year = Integer.parseInt(until.substring(0, 4));
        // Two years were bought, so the new end date keeps month and day and raises the year by 2:
        // year Y becomes Y+2.
        TestSupport.await(() -> rowText(rv, 0, R.id.re_time).equals((year + 2) + until.substring(4)));

        // a device without a price
        Parcel p = Parcel.obtain();
        // The writes must follow the field order that GetDevice.CREATOR reads. Every number is 0,
        // so the device has no price and paying is refused with the amount-must-be-positive toast.
        p.writeInt(9);
        p.writeByte((byte) 0);
        p.writeString("2030-01-01T00:00:00");
        p.writeDouble(0);
        p.writeDouble(0);
        p.writeString("免费主机");
        p.writeDouble(0);
        p.setDataPosition(0);
        RechargeTimeActivity free = Robolectric.buildActivity(RechargeTimeActivity.class,
                new Intent().putExtra("data", GetDevice.CREATOR.createFromParcel(p))).setup().get();
        free.findViewById(R.id.rt_pay).performClick();
        assertEquals("金额必须大于0！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topUpByWeChat() {
        MainActivity main = me("13800000001");
        RechargeIntegralActivity ri = open(main, R.id.me_recharge_integral, RechargeIntegralActivity.class);
        ri.findViewById(R.id.tv_recharge).performClick();
        // RechargeIntegralActivity starts RechargeActivity for a result, so the intent comes from
        // getNextStartedActivityForResult.
        Intent next = shadowOf(ri).getNextStartedActivityForResult().intent;
        RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class, next).setup().get();
        EditText amount = r.findViewById(R.id.r_jine);
        // Each bad amount gets its own toast: empty, not a number, NaN and 0. NaN parses as a
        // number, so it is caught by a check separate from abc's. The assertion after the loop
        // shows none of them reached WeChat.
        String[][] checks = {{"", "金额不能为空！"}, {"abc", "请正确输入金额."}, {"NaN", "请正确输入金额！"}, {"0", "金额必须大于0！"}};
        for (String[] c : checks) {
            amount.setText(c[0]);
            r.findViewById(R.id.rt_pay).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(MallSupport.weChatAsked());

        amount.setText("50");
        r.findViewById(R.id.rt_pay).performClick();
        TestSupport.await(MallSupport::weChatAsked);
        assertFalse(r.isFinishing());
        MallSupport.weChatPaid();
        assertTrue(r.isFinishing());
    }

    @Test
    public void balancePointsAndHistory() {
        MainActivity main = me("13800000001");
        // opening the mall earns a point
        main.findViewById(R.id.shop).performClick();
        TestSupport.await(() -> main.findViewById(R.id.mallProductList) != null
                && ((RecyclerView) main.findViewById(R.id.mallProductList)).getAdapter().getItemCount() == 3);
        // settle gives the mall visit's point award time to land before the me tab is shown again.
        settle();
        main.findViewById(R.id.me).performClick();
        RechargeIntegralActivity ri = open(main, R.id.me_recharge_integral, RechargeIntegralActivity.class);
        // ri_num first shows the points (20); ri_right_rl switches it to the balance (500.0) and
        // back. By the second switch the mall award has raised the points to 21.
        assertEquals("20", text(ri, R.id.ri_num));
        ri.findViewById(R.id.ri_right_rl).performClick();
        assertEquals("500.0", text(ri, R.id.ri_num));
        TestSupport.await(() -> App.getInstance().getCurrentUser().getPoint() == 21);
        ri.findViewById(R.id.ri_right_rl).performClick();
        assertEquals("21", text(ri, R.id.ri_num));

        RechargeIntegralDetailActivity points = open(ri, R.id.tv_integral, RechargeIntegralDetailActivity.class);
        assertEquals("积分明细", text(points, R.id.toolbar_title));
        RecyclerView rv = points.findViewById(R.id.ri_recycle);
        TestSupport.await(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("使用mall功能", rowText(rv, 0, R.id.ri_name));
        assertEquals("1.0", rowText(rv, 0, R.id.ri_right));
        // Each points entry shows its time to the minute, as yyyy-MM-dd HH:mm.
        assertTrue(rowText(rv, 0, R.id.ri_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        RechargeIntegralDetailActivity balance = open(ri, R.id.right_text, RechargeIntegralDetailActivity.class);
        assertEquals("余额明细", text(balance, R.id.toolbar_title));
        settle();
        // The balance view of the same screen lists nothing for this user; settle gives the load
        // time to arrive before the count is read.
        assertEquals(0, ((RecyclerView) balance.findViewById(R.id.ri_recycle)).getAdapter().getItemCount());
    }
}
