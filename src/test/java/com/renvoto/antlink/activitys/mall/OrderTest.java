package com.renvoto.antlink.activitys.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.me.OrdersActivity;
import com.renvoto.antlink.model.Order;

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
    public void j48PayUnpaidOrder() {
        Order o = MallSupport.order(MallSupport.address().getAddressId(), 2, 0);
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        TestSupport.await(() -> ((RecyclerView) orders.findViewById(R.id.rv_order)).getChildCount() == 1);
        ((RecyclerView) orders.findViewById(R.id.rv_order)).getChildAt(0).findViewById(R.id.ll_con).performClick();
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(o.getOrderId(), next.getIntExtra("orderId", 0));
        OrderViewActivity a = Robolectric.buildActivity(OrderViewActivity.class, next).setup().get();
        TestSupport.await(() -> MallTest.text(a, R.id.order_detail_name).equals("无线报警主机"));
        assertEquals("收货地址：北京市海淀区1号", MallTest.text(a, R.id.o_address_addr));
        assertEquals("合计:￥399.00", MallTest.text(a, R.id.total_price));
        a.findViewById(R.id.commit_order).performClick();
        TestSupport.await(MallSupport::weChatAsked);
        assertFalse(a.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        MallSupport.weChatPaid();
        assertTrue(a.isFinishing());
    }
}
