/*
 * Shows the current user's orders in a list filtered by tab, and lets the user confirm receipt of
 * a paid order or delete an unpaid one. The tab's tag is copied into selected, and initData sends
 * it to GetOrderList, then replaces the list with the result. A row button does not call the
 * server itself. It stores the order id in orderId and the action in tipFor, then shows the shared
 * tips panel. The panel's confirm button reads those two fields to call receives or deleteOrder,
 * and each of these reloads the list after status 200. Tapping a row body opens OrderViewActivity
 * for that order.
 */
package com.renvoto.antlink.activitys.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.activitys.mall.OrderViewActivity;
import com.renvoto.antlink.model.Orders;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.DividerGridItemDecoration;
import com.renvoto.antlink.ui.ToolBarUtils;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class OrdersActivity extends AppCompatActivity implements View.OnClickListener{
    private SlimAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Id of the order the confirmation panel will act on, written by a row button just before the
     * panel is shown. receives and deleteOrder skip the request when it is 0 or less.
     */
    private int orderId = 0;
    private TextView tipsCon;
    private LinearLayout tips;
    private TabLayout tab;
    /**
     * Status filter sent to GetOrderList. It starts at -1 to match the tag of the first tab, which
     * is added as selected.
     */
    private int selected = -1;
    /**
     * 0 是收货1 是删除
     */
    private int tipFor = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.me_womaidaode)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon},this)
                .build();
        // initComponent has to run first, because the callback in initData writes into the adapter
        // that initComponent creates.
        initComponent();
        initData();
    }

    private void initComponent() {
        tipsCon = findViewById(R.id.tips_con);
        tab = findViewById(R.id.tab_order);
        // Each tag carries the filter value. onTabSelected parses it back through toString, so the
        // tags must stay integers.
        tab.addTab(tab.newTab().setText("全部").setTag(-1),true);
        tab.addTab(tab.newTab().setText("未完成").setTag(0),false);
        tab.addTab(tab.newTab().setText("已完成").setTag(1),false);
        // The listener is added after the tabs, so preselecting the first tab does not fire it.
        // The first load comes from onCreate instead.
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab selectedTab) {
                selected = Integer.parseInt(selectedTab.getTag().toString());
                Logger.d("onTabSelected-------------:" + selected);
                // Each tab change sends a new request, and the list is replaced with the result
                // for the new filter.
                initData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //订单
        recyclerView = findViewById(R.id.rv_order);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        adapter = SlimAdapter.create().register(R.layout.item_order, new SlimInjector<Orders>() {
            @Override
            public void onInject(final Orders data, IViewInjector injector) {
                // Row views are recycled, so every optional view is hidden and the pay status is
                // cleared first. Otherwise a row could keep buttons left over from another order.
                injector.gone(R.id.order_status)
                        .gone(R.id.order_enter)
                        .gone(R.id.order_del)
                        .text(R.id.order_paystatus,"");
                // State 0 with payStatus 0 shows the delete button. State 0 with any other
                // payStatus shows the confirm-receipt button. State 1 shows the received marker.
                // Any other state shows none of the three.
                switch (data.getState()){
                    case  0:
                        if(data.getPayStatus() == 0){
                            //显示删除按钮
                            injector.text(R.id.order_paystatus,"未支付")
                                    .visible(R.id.order_del)
                                    .tag(R.id.order_del,data.getOrderId())
                                    .clicked(R.id.order_del, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            orderId = Integer.parseInt(v.getTag().toString());
                                            tipFor = 1;
                                            tipsCon.setText("确认删除订单吗？");
                                            // This only opens the panel. The delete request waits
                                            // for the order_btn branch in onClick.
                                            tips.setVisibility(View.VISIBLE);
                                        }
                                    });
                        }else{
                            //未收货
                            injector.visible(R.id.order_enter)
                                    .tag(R.id.order_enter,data.getOrderId())
                                    .clicked(R.id.order_enter, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            orderId = Integer.parseInt(v.getTag().toString());
                                            tipFor = 0;
                                            tipsCon.setText("是否确认收货？");
                                            // tipFor 0 sends the confirm button in onClick to
                                            // receives.
                                            tips.setVisibility(View.VISIBLE);
                                        }
                                    });
                        }
                        break;
                    case 1:
                        //已收货
                        injector.visible(R.id.order_status);
                        break;
                }

                // Turns a timestamp such as "T14:22:10.5" into " 14:22:10": every T becomes a
                // space and everything from the last dot on is dropped. A null or empty value is
                // passed on unchanged.
                String time = data.getCreateDate();
               if(!TextUtils.isEmpty(time)){
                   time = time.replace("T"," ");
                   // Uses > 0 rather than >= 0, so a string that starts with a dot is not cut down
                   // to nothing.
                   if(time.lastIndexOf(".") > 0){
                       time = time.substring(0,time.lastIndexOf("."));
                   }
               }
                if(TextUtils.isEmpty(data.getNumber())){
                    injector.gone(R.id.order_number);
                }else {
                    // The number row is hidden when there is no tracking number, so recycled rows
                    // do not keep an old one.
                    injector.visible(R.id.order_number).text(R.id.order_number,"快递单号:" + data.getNumber());
                }
                // Always shows two decimals, so a price of 12.5 becomes "￥12.50". The colour span
                // covers the whole string, symbol included.
                SpannableString price = new SpannableString("￥" + String.format("%.2f",data.getPrice()));
                ForegroundColorSpan colorSpan =new ForegroundColorSpan(ContextCompat.getColor(OrdersActivity.this,R.color.mall_order_detail_price));
                price.setSpan(colorSpan, 0, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                String num = "X"+data.getQty();
                injector.text(R.id.order_time,time)
                        .text(R.id.order_price,price)
                        .text(R.id.order_num,num)
                        .text(R.id.order_name,data.getProductName())
                        .with(R.id.order_image, new IViewInjector.Action<ImageView>() {
                            @Override
                            public void action(ImageView view) {
                                // The product image is loaded again on every bind. video_bg is
                                // shown if the load fails.
                                Picasso.with(OrdersActivity.this).load("http://app.example/" + data.getProductPic())
                                        .error(R.drawable.video_bg)
                                        .into(view);
                            }
                        });
                // The row body is tagged with the order id and handled by the activity's onClick
                // under the ll_con case.
                injector.tag(R.id.ll_con,data.getOrderId())
                        .clicked(R.id.ll_con,OrdersActivity.this);
            }
        }).attachTo(recyclerView);

        // The panel and its two buttons go through the activity's onClick. The row buttons only
        // reach tips when they are clicked, which is after this assignment.
        tips = findViewById(R.id.order_enter_tips);
        findViewById(R.id.order_cancle).setOnClickListener(this);
        findViewById(R.id.order_btn).setOnClickListener(this);
    }

    private void initData() {
        // Only a status of 200 replaces the adapter data. Any other status leaves the current list
        // untouched, and request errors are only logged.
        MeContractImpl.getInstance().GetOrderList(App.getInstance().getCurrentUser().getCustomerId(), selected, new CallBackListener<Orders>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(Result<Orders> result) {
                if(200 == result.getStatus()){
                    adapter.updateData(result.getList());
                }
            }

            @Override
            public void onError(String result) {
                Logger.e("GetOrderList----onError:" + result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_icon:
                finish();
                break;
            case R.id.ll_con:
                // This tag is the order id set in onInject, passed on as the "orderId" extra.
                int id = Integer.parseInt(v.getTag().toString());
                startActivity(new Intent(this,OrderViewActivity.class).putExtra("orderId",id));
                break;
            case R.id.order_cancle:
                tips.setVisibility(View.GONE);
                break;
            case R.id.order_btn:
                // tipFor picks the request. The panel is hidden at once, without waiting for the
                // result.
                if(tipFor == 0){
                    receives();
                }else{
                    deleteOrder();
                }

                tips.setVisibility(View.GONE);
                break;
        }
    }

    private void receives(){
        // Skips the request when orderId is 0 or less.
        if(orderId > 0){
            MeContractImpl.getInstance().UpdateOrderStatus(orderId, new CallBackListener<Object>() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onSuccess(Result<Object> result) {
                    if(200 == result.getStatus()){
                        // Reloads with the current tab filter so the row shows its new state.
                        initData();
                    }else{
                        // Status codes other than 200 go through onError, so they are logged the
                        // same way as request failures.
                        onError(result.getMsg());
                    }
                }

                @Override
                public void onError(String result) {
                    Logger.e("UpdateOrderStatus ---------onError:" + result);
                }
            });
        }
    }
    private void deleteOrder(){
        if(orderId > 0){
            MeContractImpl.getInstance().DeleteOrder(orderId, new CallBackListener<Object>() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onSuccess(Result<Object> result) {
                    if(200 == result.getStatus()){
                        // After a delete, reloading with the current filter removes the row from
                        // the list.
                        initData();
                    }else{
                        onError(result.getMsg());
                    }
                }

                @Override
                public void onError(String result) {
                    Logger.e("DeleteOrder ---------onError:" + result);
                }
            });
        }
    }
}
