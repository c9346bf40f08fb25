/*
 * Drives the mall screens against a stub backend: the product list on MainActivity,
 * ProductDetailActivity and OrderDetailActivity with address picking. Each test runs as user 1,
 * whose center and SAB users are set to null after login. orderScreen builds the order screen for
 * product 1, sends the pick intent to AddressActivity, clicks its only address and hands the
 * result back; the payment tests start from it. Balance payment finishes the screen at once, while
 * WeChat payment finishes it only after MallSupport.weChatPaid replays the paid answer. Further
 * tests cover price formatting, a failed banner request, a failed prepay and the input checks.
 */
package com.renvoto.antlink.activitys.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvoto.antlink.R;
import com.renvoto.antlink.TestSupport;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.activitys.me.AddressActivity;
import com.renvoto.antlink.activitys.me.OrdersActivity;
import com.renvoto.antlink.model.MallBanner;
import com.renvoto.antlink.model.Product;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.mall.MallContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.youth.banner.Banner;

import net.idik.lib.slimadapter.SlimAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MallTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        User u = TestSupport.login("13800000001", "123456");
        u.setCenterUser(null);
        u.setSABUser(null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int count(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Returns -1 when the RecyclerView is not in the layout, so an await condition stays false
        // instead of throwing before the view exists.
        return rv == null ? -1 : rv.getChildCount();
    }

    @Test
    public void browseMall() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.shop).performClick();
        // The menu and the product list load asynchronously; the wait lasts until there are four
        // menu entries and three products.
        TestSupport.await(() -> count(main, R.id.mall_menu) == 4 && count(main, R.id.mallProductList) == 3);
        // two banner slides, one indicator dot each
        assertEquals(2, ((ViewGroup) ((Banner) main.findViewById(R.id.banner)).getChildAt(1)).getChildCount());
        RecyclerView products = main.findViewById(R.id.mallProductList);
        // findViewHolderForAdapterPosition returns the row bound to the first product whatever the
        // order of the children.
        View first = products.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("高清网络摄像头", ((TextView) first.findViewById(R.id.product_item_name)).getText().toString());
        assertEquals("￥199", ((TextView) first.findViewById(R.id.product_item_price)).getText().toString());
        first.findViewById(R.id.product_item_root).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        // The product id travels to the detail screen as the int extra "id".
        assertEquals(1, next.getIntExtra("id", 0));
        // a whole-number price is shown as it is
        ((SlimAdapter) products.getAdapter()).updateData(Collections.singletonList(new Gson().fromJson("{productId:4,name:'烟雾探测器',price:'89'}", Product.class)));
        TestSupport.await(() -> products.getChildCount() == 1);
        assertEquals("￥89", ((TextView) products.getChildAt(0).findViewById(R.id.product_item_price)).getText().toString());
        // with the server gone, the banner request reports its failure
        backend.stop();
        List<String> errors = new ArrayList<>();
        // A direct contract call whose listener records only onError; the await ends when the
        // failure arrives from the stopped server.
        MallContractImpl.getInstance().shopBanner(new CallBackListener<MallBanner>() {
            @Override
            public void onSuccess(Result<MallBanner> result) {
            }

            @Override
            public void onError(String error) {
                errors.add(error);
            }

            @Override
            public void onLoading() {
            }
        });
        TestSupport.await(() -> !errors.isEmpty());
    }

    @Test
    public void productDetail() {
        // The detail screen reads the product id from the int extra "id", and buy passes it on as
        // "pId".
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("id", 3)).setup().get();
        TestSupport.await(() -> text(a, R.id.product_detail_name).equals("门磁探测器"));
        assertEquals("￥49.50", text(a, R.id.product_detail_price));
        a.findViewById(R.id.product_buy).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("pId", 0));
    }

    /** Opens the order screen for product 1 and picks the address through AddressActivity's pick mode. */
    static OrderDetailActivity orderScreen() {
        // Adds the address first so that the picker lists exactly one row.
        MallSupport.address();
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("pId", 1)).setup().get();
        // Waits until the product name and the 500.00 balance are both shown.
        TestSupport.await(() -> text(a, R.id.order_detail_name).equals("高清网络摄像头") && text(a, R.id.order_detail_yue).equals("当前余额:500.00"));
        a.findViewById(R.id.address_ll).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), pick.getComponent().getClassName());
        AddressActivity list = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
        TestSupport.await(() -> count(list, R.id.rv_address) == 1);
        ((RecyclerView) list.findViewById(R.id.rv_address)).getChildAt(0).findViewById(R.id.address_item_root).performClick();
        // Robolectric does not pass results between activities built separately, so the picker's
        // result intent is handed to the order screen by hand.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("收货地址：北京市海淀区1号", text(a, R.id.o_address_addr));
        return a;
    }

    @Test
    public void orderPaidByBalance() {
        OrderDetailActivity a = orderScreen();
        // Plus raises the quantity to 2, so the total is 2 × 199 = 398.00.
        a.findViewById(R.id.tv_jia).performClick();
        assertEquals("合计:￥398.00", text(a, R.id.total_price));
        // Ticking the balance box pays from the 500.00 balance, which covers 398.00, so commit
        // finishes the screen and opens the order list.
        a.findViewById(R.id.cb_yue).performClick();
        a.findViewById(R.id.commit_order).performClick();
        TestSupport.await(a::isFinishing);
        assertEquals("购买成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(OrdersActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orderPaidByWeChat() {
        OrderDetailActivity a = orderScreen();
        // Without the balance box, commit sends the whole amount to WeChat.
        a.findViewById(R.id.commit_order).performClick();
        // the prepaid request reaches WeChat's SDK; WeChat is absent, so the order stays unpaid
        TestSupport.await(MallSupport::weChatAsked);
        assertFalse(a.isFinishing());
        // No toast yet, so nothing has reported success before the paid answer arrives.
        assertNull(ShadowToast.getTextOfLatestToast());
        MallSupport.weChatPaid();
        assertTrue(a.isFinishing());
        assertEquals("购买成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(OrdersActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void prepayFailureShown() throws Exception {
        OrderDetailActivity a = orderScreen();
        a.findViewById(R.id.commit_order).performClick();
        // the network drops once the server has made the order, before WeChat's prepay is asked for
        URL orders = new URL(a.getString(R.string.server_url) + "Product/GetOrderList?id=1&status=-1");
        // Reads user 1's order list over HTTP every 10 ms, up to 1500 times, until it contains an
        // orderId; the \A delimiter makes next() return the whole body. Then the backend is
        // stopped.
        for (int i = 0; i < 1500 && !new Scanner(orders.openStream(), "UTF-8").useDelimiter("\\A").next().contains("orderId"); i++) {
            Thread.sleep(10);
        }
        backend.stop();
        // Some failure toast must appear, and the screen stays open.
        TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(a.isFinishing());
    }

    @Test
    public void orderInputChecks() {
        // a product that is gone: plus without a price keeps the quantity
        OrderDetailActivity gone = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("pId", 99)).setup().get();
        // Product 99 never loads, so plus has no price to work with and the quantity stays at 1.
        gone.findViewById(R.id.tv_jia).performClick();
        assertEquals("1", text(gone, R.id.tv_num));
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("pId", 1)).setup().get();
        TestSupport.await(() -> text(a, R.id.total_price).equals("合计:￥199.00"));
        // Minus at quantity 1 keeps the quantity at 1 and the total at 199.00.
        a.findViewById(R.id.tv_jian).performClick();
        assertEquals("1", text(a, R.id.tv_num));
        assertEquals("合计:￥199.00", text(a, R.id.total_price));
        // Commit without a picked address toasts the address prompt and keeps the screen open.
        a.findViewById(R.id.commit_order).performClick();
        assertEquals("请选择收货地址!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
