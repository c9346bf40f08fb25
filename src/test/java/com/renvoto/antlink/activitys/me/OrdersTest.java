/*
 * Tests the orders screen for user 13800000001, with two orders created in setUp: one paid by
 * balance and one unpaid. filterConfirmDelete confirms receipt of the paid order, checks the tab
 * filters, and deletes the unpaid order through the shared confirmation dialog.
 * confirmWithoutOrderSendsNothing presses that dialog's button with no row chosen and checks that
 * no HTTP call goes out. rows and row read only the RecyclerView's current child views, so they
 * see just what has been laid out.
 */
package com.renvoto.antlink.activitys.me;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.mall.MallSupport;
import com.renvoto.antlink.mvc.Contract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private Backend backend;
    private OrdersActivity a;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        TestSupport.login("13800000001", "123456");
        int address = MallSupport.address().getAddressId();
        MallSupport.order(address, 3, 1);
        MallSupport.order(address, 2, 0);
        a = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        // Both orders must be on screen before any test taps a row.
        TestSupport.await(() -> rows() == 2);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    int rows() {
        return ((RecyclerView) a.findViewById(R.id.rv_order)).getChildCount();
    }

    /** The shown row of the order for this product, or null. */
    View row(String product) {
        RecyclerView rv = a.findViewById(R.id.rv_order);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Rows are matched by the product name they show, so the tests don't depend on the
            // order the two rows come in.
            if (((TextView) rv.getChildAt(i).findViewById(R.id.order_name)).getText().toString().equals(product)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void filterConfirmDelete() {
        // paid by balance: confirm receipt
        row("门磁探测器").findViewById(R.id.order_enter).performClick();
        // Confirming and deleting share one dialog; only the text in tips_con and the action
        // behind order_btn differ.
        assertEquals("是否确认收货？", ((TextView) a.findViewById(R.id.tips_con)).getText().toString());
        a.findViewById(R.id.order_btn).performClick();
        TestSupport.await(() -> row("门磁探测器").findViewById(R.id.order_status).getVisibility() == View.VISIBLE);
        TabLayout tab = a.findViewById(R.id.tab_order);
        // Tab 2 must list only the confirmed order, and tab 1 only the unpaid one; each is awaited
        // as a single row.
        tab.getTabAt(2).select();
        TestSupport.await(() -> rows() == 1 && row("门磁探测器") != null);
        tab.getTabAt(1).select();
        TestSupport.await(() -> rows() == 1 && row("无线报警主机") != null);
        // unpaid: delete
        assertEquals("未支付", ((TextView) row("无线报警主机").findViewById(R.id.order_paystatus)).getText().toString());
        row("无线报警主机").findViewById(R.id.order_del).performClick();
        assertEquals("确认删除订单吗？", ((TextView) a.findViewById(R.id.tips_con)).getText().toString());
        a.findViewById(R.id.order_btn).performClick();
        TestSupport.await(() -> rows() == 0);
    }

    @Test
    public void confirmWithoutOrderSendsNothing() throws Exception {
        // Reads Contract's static OkHttpClient by reflection, so the dispatcher's running and
        // queued call counts can be checked.
        Field f = Contract.class.getDeclaredField("client");
        f.setAccessible(true);
        Dispatcher d = ((OkHttpClient) f.get(null)).dispatcher();
        // Lets the calls from setUp's list load finish first, so any call counted after the click
        // comes from the click alone.
        TestSupport.await(() -> d.runningCallsCount() == 0);
        a.findViewById(R.id.order_btn).performClick();
        // no row tapped, so no order id: no request leaves the app (an id-0 request would fail unseen)
        assertEquals(0, d.runningCallsCount() + d.queuedCallsCount());
        // With no order chosen, the dialog stays hidden as well.
        assertEquals(View.GONE, a.findViewById(R.id.order_enter_tips).getVisibility());
    }
}
