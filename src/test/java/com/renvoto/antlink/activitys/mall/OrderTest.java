/*
 * Drives OrderViewActivity, which pays an existing unpaid order, against a stub backend while user
 * 1 is logged in. Orders and addresses are made through MallSupport and then opened either from
 * the OrdersActivity list or directly by orderId. The tests pay by WeChat, by the balance in full
 * and in part, and check the toast shown when the server refuses a prepay for an order that is
 * already paid.
 */
package com.renvoto.antlink.activitys.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.me.OrdersActivity;
import com.renvoto.antlink.model.Order;
import com.renvoto.antlink.mvc.mall.MallContractImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        TestSupport.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void payUnpaidOrder() {
        // An unpaid order (yue 0) for product 2 at a new address, so the order list should show
        // exactly one row.
        Order o = MallSupport.order(MallSupport.address().getAddressId(), 2, 0);
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        TestSupport.await(() -> ((RecyclerView) orders.findViewById(R.id.rv_order)).getChildCount() == 1);
        ((RecyclerView) orders.findViewById(R.id.rv_order)).getChildAt(0).findViewById(R.id.ll_con).performClick();
        // Clicking the row starts OrderViewActivity, with the order's id carried as the int extra
        // "orderId".
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(o.getOrderId(), next.getIntExtra("orderId", 0));
        OrderViewActivity a = Robolectric.buildActivity(OrderViewActivity.class, next).setup().get();
        TestSupport.await(() -> MallTest.text(a, R.id.order_detail_name).equals("无线报警主机"));
        assertEquals("收货地址：北京市海淀区1号", MallTest.text(a, R.id.o_address_addr));
        // The total is product 2's price, 399.00, for a quantity of 1.
        assertEquals("合计:￥399.00", MallTest.text(a, R.id.total_price));
        // The balance box is not ticked, so the whole amount goes to WeChat, and the screen
        // finishes only after the paid answer.
        a.findViewById(R.id.commit_order).performClick();
        TestSupport.await(MallSupport::weChatAsked);
        assertFalse(a.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        MallSupport.weChatPaid();
        assertTrue(a.isFinishing());
    }

    private static OrderViewActivity open(Order o) {
        // Waits for the product name, so the order has loaded before any click.
        OrderViewActivity a = Robolectric.buildActivity(OrderViewActivity.class,
                new Intent(App.getInstance(), OrderViewActivity.class).putExtra("orderId", o.getOrderId())).setup().get();
        TestSupport.await(() -> MallTest.text(a, R.id.order_detail_name).equals("无线报警主机"));
        return a;
    }

    private static OrderViewActivity payFromBalance(Order o) {
        OrderViewActivity a = open(o);
        // Ticks the balance box and then commits; each caller waits for the outcome on its own.
        a.findViewById(R.id.cb_yue).performClick();
        a.findViewById(R.id.commit_order).performClick();
        return a;
    }

    @Test
    public void unpaidOrdersPaidFromTheBalance() {
        int address = MallSupport.address().getAddressId();
        // Two identical unpaid orders for product 2 at the same address.
        Order whole = MallSupport.order(address, 2, 0), part = MallSupport.order(address, 2, 0);
        // 500.00 on the balance pays the first 399.00 order whole
        OrderViewActivity a = payFromBalance(whole);
        TestSupport.toast("购买成功!");
        assertTrue(a.isFinishing());
        // the 101.00 left pays part of the second; WeChat is asked for the rest, and the order stays unpaid
        TestSupport.login("13800000001", "123456");
        OrderViewActivity b = payFromBalance(part);
        TestSupport.await(MallSupport::weChatAsked);
        assertFalse(b.isFinishing());
        // 399 − 101 = 298 is still left to pay on the second order, read back through GetOrder,
        // and a fresh login reports a balance of 0.
        assertEquals(298.0, TestSupport.<Order>call(l -> MallContractImpl.getInstance().GetOrder(part.getOrderId(), l)).getData().getPayAmount(), 0.001);
        assertEquals(0.0, TestSupport.login("13800000001", "123456").getAmount(), 0.001);
    }

    @Test
    public void prepayRefusalShown() {
        Order o = MallSupport.order(MallSupport.address().getAddressId(), 2, 0);
        OrderViewActivity a = open(o);
        // the order is paid from the balance elsewhere meanwhile, so the server refuses WeChat's prepay
        TestSupport.<Object>call(l -> MallContractImpl.getInstance().orderPay(o.getOrderId(), 399, l));
        a.findViewById(R.id.commit_order).performClick();
        // The server's refusal appears as a toast, and the screen does not finish.
        TestSupport.toast("订单不存在或已支付");
        assertFalse(a.isFinishing());
    }
}
