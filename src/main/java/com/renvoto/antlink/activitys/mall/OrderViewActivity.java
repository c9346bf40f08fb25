/*
 * Payment screen for an existing order fetched by the "orderId" extra, showing its recipient,
 * product, price and remaining amount. Submitting goes straight to createUnityOrder or, when the
 * balance checkbox is on, first runs yuePay, which pays part from account balance and lowers
 * orderAmount. createUnityOrder then either requests a WeChat prepay, passed to the SDK by wxPay,
 * or ends at once with success. A "close.order.detail" broadcast finishes the screen after
 * payment. contructorData fills orderId-related fields price and orderAmount, which the payment
 * steps then share.
 */
package com.renvoto.antlink.activitys.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.AddressModel;
import com.renvoto.antlink.model.Order;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.model.WxOrder;
import com.renvoto.antlink.mvc.mall.MallContractImpl;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;
import com.renvoto.antlink.utils.Constants;

/**
 * 我的订单
 */
public class OrderViewActivity extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private TextView address_name, address_phone, address_addr;
    private ImageView imageView;
    private TextView product_name, product_price, product_num;
    private TextView tv_num, total_price;
    /**
     * Boxed unit price taken from the loaded order; the 0.0 default makes calcTotalPrice show 0.00
     * before loading.
     */
    private Double price = 0.0;
    private AppCompatCheckBox cb_yue;
    private TextView tv_yue;
    private IWXAPI api;
    /**
     * Amount still owed on the order; set from the order's pay amount and reduced by yuePay after
     * a balance payment succeeds.
     */
    private double orderAmount;
    private BroadcastReceiver receiver;
    private boolean isUse = false;
    private int addressId = 0;
    /**
     * Read from the "orderId" extra in onCreate; 0 skips loading, and both payment paths send it
     * to the server.
     */
    private int orderId = 0;

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_view);

        IntentFilter filter=new IntentFilter();
        filter.addAction("close.order.detail");
        // Unlike OrderDetailActivity, this receiver only finishes the screen, with no toast and no
        // navigation.
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("close.order.detail");
                finish();
            }
        };
        registerReceiver(receiver, filter);

        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.mall_order_detail)
                .setIcon(R.id.left_icon, R.drawable.ic_back).show(R.id.left_icon).hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this).build();

        api = WXAPIFactory.createWXAPI(this, null);
        boolean isReg = api.registerApp(Constants.APP_ID);
        Logger.d("OrderDetailActivity------regApi:" + isReg);

        initComponent();
        orderId = getIntent().getIntExtra("orderId", 0);
        if(orderId > 0)
            initData();

        // Refreshes and stores the user profile but does not redraw tv_yue, so the balance text
        // keeps the cached value from initComponent; yuePay reads the stored amount.
        MeContractImpl.getInstance().getCustomerUserInfo(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<User>() {
            @Override
            public void onSuccess(Result<User> result) {
                if (200 == result.getStatus()) {
                    App.getInstance().setUser(result.getData());
                }
            }

            @Override
            public void onError(String msg) {
                Logger.e("getCustomerUserInfo Error:" + msg);
            }

            @Override
            public void onLoading() {

            }
        });
    }

    /**
     * Binds views and sets defaults; it must run before initData, whose callback writes into these
     * views.
     */
    private void initComponent() {
        address_name = findViewById(R.id.o_address_name);
        address_phone = findViewById(R.id.o_address_phone);
        address_addr = findViewById(R.id.o_address_addr);
        address_addr.setText("请选择收货地址");
        findViewById(R.id.address_ll).setOnClickListener(this);

        imageView = findViewById(R.id.order_detail_image);
        product_name = findViewById(R.id.order_detail_name);
        product_price = findViewById(R.id.order_detail_price);
        product_num = findViewById(R.id.order_detail_num);

        tv_num = findViewById(R.id.tv_num);
        tv_num.setText("1");
        total_price = findViewById(R.id.total_price);

        cb_yue = findViewById(R.id.cb_yue);
        cb_yue.setOnCheckedChangeListener(this);
        tv_yue = findViewById(R.id.order_detail_yue);
        tv_yue.setText("当前余额:"+String.format("%.2f", App.getInstance().getCurrentUser().getAmount()));
        findViewById(R.id.tv_jia).setOnClickListener(this);
        findViewById(R.id.tv_jian).setOnClickListener(this);
        findViewById(R.id.commit_order).setOnClickListener(this);
    }

    /**
     * Fetches the order by id; a non-200 status is routed to onError, which only logs, leaving
     * orderAmount at 0.
     */
    private void initData() {
        Logger.d("pId:" + orderId);
        MallContractImpl.getInstance().GetOrder(orderId, new CallBackListener<Order>() {
            @Override
            public void onSuccess(Result<Order> result) {
                if (result.getStatus() == 200) {
                    Logger.d(result.getData().toString());
                    contructorData(result.getData());
                } else {
                    onError(result.getMsg());
                }
            }

            @Override
            public void onError(String msg) {
                Logger.e(msg);
            }

            @Override
            public void onLoading() {

            }
        });
    }

    /**
     * Fills the recipient from the order, stores price and orderAmount for the payment steps, and
     * shows the product name, an "X1" quantity, the picture from the shop base URL, and the total.
     */
    private void contructorData(Order order) {
        address_name.setText("收货人："+order.getName());
        address_phone.setText(order.getPhone());
        address_addr.setText("收货地址："+order.getAddress());

        price = order.getPrice();
        orderAmount = order.getPayAmount();
        product_name.setText(order.getProductName());
        product_price.setText("￥ " + order.getPrice());
        product_num.setText("X1");
        Picasso.with(this).load("http://app.shop.example/" + order.getProductPic()).into(imageView);
        // Example: price 88.0 gives "合计:￥88.00"; the span from index 3 colours "￥88.00" and leaves
        // the "合计:" label plain.
        SpannableString format = new SpannableString("合计:￥" + String.format("%.2f", price));
        format.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.mall_order_detail_price)), 3, format.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        total_price.setText(format);
    }

    /**
     * Same plus and minus logic as the checkout screen, clamped to at least 1, but without an
     * empty check since price is numeric; it changes only the display, while payment uses
     * orderAmount.
     */
    private void calcTotalPrice(int jt) {
        int now = Integer.parseInt(tv_num.getText().toString());
        switch (jt) {
            case 0:
                now++;
                break;
            case 1:
                now--;
                break;
        }
        if (now < 1) {
            now = 1;
        }
        tv_num.setText(String.valueOf(now));
        product_num.setText("X" + now);
        double sum = price * now;
        SpannableString format = new SpannableString("合计:￥" + String.format("%.2f", sum));
        format.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.mall_order_detail_price)), 3, format.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        total_price.setText(format);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.tv_jia:
                calcTotalPrice(0);
                break;
            case R.id.tv_jian:
                calcTotalPrice(1);
                break;
            case R.id.commit_order:
                // With the balance box checked, balance is spent first and the remainder goes on
                // to createUnityOrder.
                if (isUse)
                    yuePay();
                else
                    createUnityOrder();
                break;
        }
    }

    /**
     * Above 0 remaining, requests a prepay for this customer and order with the other arguments
     * fixed at 0 and 0.0; otherwise shows success and closes without opening another screen.
     */
    private void createUnityOrder() {
        if(orderAmount>0){
            MallContractImpl.getInstance().getWxpayPrepay(0, App.getInstance().getCurrentUser().getCustomerId(), orderId, 0, 0, 0.0, new CallBackListener<WxOrder>() {
                @Override
                public void onSuccess(Result<WxOrder> result) {
                    if (200 == result.getStatus()) {
                        wxPay(result.getData());
                    } else {
                        onError(result.getMsg());
                    }
                }

                @Override
                public void onError(String msg) {
                    Logger.e("getWxpayPrepay--onError:" + msg);
                    ToastUtil.showToast(OrderViewActivity.this, msg);
                }

                @Override
                public void onLoading() {

                }
            });
        }else{
            ToastUtil.showToast(this,"购买成功!");
            close();
        }
    }


    private void yuePay() {
        // The balance payment is capped at what is owed. Example: balance 30 and orderAmount 50
        // pays 30 and leaves 20 for WeChat; balance 80 pays 50, leaves 0, and ends in success. It
        // is final so the callback can read it.
        final double yue = Math.min(App.getInstance().getCurrentUser().getAmount(), orderAmount);
        MallContractImpl.getInstance().orderPay(orderId, yue, new CallBackListener<Object>() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (200 == result.getStatus()) {
                    // Subtracting only after the server confirms keeps orderAmount matching what
                    // is still owed when createUnityOrder checks it.
                    orderAmount -= yue;
                    createUnityOrder();
                } else {
                    onError(result.getMsg());
                }
            }

            @Override
            public void onError(String msg) {
                ToastUtil.showToast(OrderViewActivity.this, msg);
            }

            @Override
            public void onLoading() {

            }
        });
    }

    /**
     * Copies the prepay fields into a PayReq and sends it; sendReq only reports dispatch, and
     * completion arrives through the broadcast.
     */
    private void wxPay(WxOrder order) {
        Logger.d("wxPay--------------" + order.toString());
        PayReq req = new PayReq();
        req.appId = order.getAppId();
        req.packageValue = order.getPackageValue();
        req.partnerId = order.getPartnerId();
        req.prepayId = order.getPrepayId();
        req.nonceStr = order.getNonceStr();
        req.timeStamp = order.getTimeStamp();
        req.sign = order.getSign();
        boolean isSend = api.sendReq(req);
        Logger.d("isSend:" + isSend);
    }

    public void close() {
        finish();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only records the choice; onClick reads it when the order is submitted.
        isUse = isChecked;
        Logger.d("isUse:" + isUse);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 201 is read, from the parcelable "model"
        // extra; super is called in every case.
        if (resultCode == RESULT_OK && requestCode == 201) {
            AddressModel parcelableExtra = data.getParcelableExtra("model");
            Logger.d(parcelableExtra.toString());
            initAddress(parcelableExtra);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the displayed recipient with the picked address and stores its id.
     */
    private void initAddress(AddressModel model) {
        addressId = model.getAddressId();
        address_name.setText("收货人：" + model.getName());
        address_phone.setText(model.getPhone());
        address_addr.setText("收货地址：" + model.getAddress1());
    }
}
