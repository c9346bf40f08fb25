/*
 * Lets the user extend a device's service by one to five years, paying either from the account
 * balance or through WeChat Pay. The device arrives as a GetDevice parcel in the "data" extra and
 * supplies the name, the expiry text, the id and the yearly price. The spinner sets the year count
 * and the check box chooses how to pay. pay checks the price, then calls either yuePay, which
 * settles on the server and broadcasts "recharge.device.refresh", or createOrder, which fetches a
 * prepay order and hands it to the WeChat API in wxPay. A receiver for "close.recharge.time" lets
 * other components close this screen.
 */
package com.renvoto.antlink.activitys.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.GetDevice;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.model.WxOrder;
import com.renvoto.antlink.mvc.mall.MallContractImpl;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

import java.util.ArrayList;
import java.util.List;

public class RechargeTimeActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView rt_name;
    private TextView rt_time;
    private TextView rt_jine;
    private TextView rt_yue;
    private AppCompatSpinner spinner;
    private AppCompatCheckBox accb_yue;
    private IWXAPI api;
    private BroadcastReceiver receiver;

    /**
     * deviceId and price are copied from the device extra in initData, year tracks the spinner and
     * isUse tracks the balance check box; pay reads all four.
     */
    private int deviceId = 0;
    private boolean isUse = false;
    /**
     * Starts at 1 to match the spinner's first entry.
     */
    private int year = 1;
    private double price = 0;

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate has to be unregistered here, or the activity would
        // leak through it.
        if (null!=receiver)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_time);
        IntentFilter filter = new IntentFilter("close.recharge.time");
        // Any broadcast with this action finishes the screen, whatever its extras.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("close.recharge.time");
                finish();
            }
        };
        registerReceiver(receiver,filter);
        ToolBarUtils
                .getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.rt_title)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .gone(R.id.right_text)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();
        // The API object is kept in a field because wxPay sends the payment request through it
        // later.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // initComponent runs first, since initData writes the device and the balance into the
        // views it binds.
        initComponent();
        initData();
    }

    private void initData() {
        // On status 200 the reloaded user replaces the cache and the balance label is refreshed.
        // Failures are only logged and leave the cached balance on screen.
        MeContractImpl.getInstance().getCustomerUserInfo(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<User>() {
            @Override
            public void onSuccess(Result<User> result) {
                if (200 == result.getStatus()) {
                    App.getInstance().setUser(result.getData());
                    rt_yue.setText(App.getInstance().getCurrentUser().getAmount() + "");
                }
            }

            @Override
            public void onError(String error) {
                Logger.e("getCustomerUserInfo Error:" + error);
            }

            @Override
            public void onLoading() {

            }
        });

        // Shows the cached balance at once, without waiting for the reload's callback.
        rt_yue.setText(App.getInstance().getCurrentUser().getAmount() + "");
        // The caller must supply the device as a parcelable under "data"; its fields drive both
        // the labels and the payment parameters.
        GetDevice data = getIntent().getParcelableExtra("data");
        rt_name.setText(data.getName());
        String last = data.getLast();

        String result;
        // An empty expiry shows the expired label. Otherwise only the part before "T" is kept, so
        // "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd" plus the suffix; a non-empty value must
        // contain "T", or substring throws.
        if (TextUtils.isEmpty(last))
            result = "已过期";
        else
            result = last.substring(0, last.indexOf("T")) + "过期";
        rt_time.setText(result);
        deviceId = data.getDeviceId();
        price = data.getPrice();
    }

    private void initComponent() {
        rt_name = findViewById(R.id.rt_name);
        rt_time = findViewById(R.id.rt_time);
        rt_jine = findViewById(R.id.rt_jine);
        rt_yue = findViewById(R.id.rt_yue);
        spinner = findViewById(R.id.rt_time_sp);
        accb_yue = findViewById(R.id.accb_yue);
        // isUse mirrors the check box, and pay uses it to decide whether the balance is spent.
        accb_yue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isUse = isChecked;
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> visibility, View view, int position, long id) {
                Logger.d("onItemSelected：" + visibility.getAdapter().getItem(position));
                // The items are the Integers 1 to 5, so the parse turns the selected entry back
                // into the year count.
                year = Integer.parseInt(String.valueOf(visibility.getAdapter().getItem(position)));
                // The total shown is year times the yearly price, a double: for a price of 30.0
                // and 3 years the label reads "金额:90.0".
                rt_jine.setText("金额:"+year*price);
            }

            @Override
            public void onNothingSelected(AdapterView<?> visibility) {

            }
        });

        // The year choices run 1 through 5 in order, so position 0 means one year.
        List<Integer> data = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            data.add(i);
        }
        ArrayAdapter<Integer> objectArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, data);
        spinner.setAdapter(objectArrayAdapter);

        // Gives the pay button a rounded, filled background with corner radius 30.
        AwakeningView.RectangleBuilder.create().connerAll(30)
                .fillColor(ContextCompat.getColor(this, R.color.colorAccent))
                .strokeColor(ContextCompat.getColor(this, R.color.tran))
                .strokeSize(1)
                .build()
                .alpha(255)
                .target(findViewById(R.id.rt_pay))
                .build();
        findViewById(R.id.rt_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.rt_pay:
                pay();
                break;
        }
    }

    private void pay() {
        // A zero or negative price, including a device priced at 0, stops here with a toast before
        // any request is sent.
        if (price <= 0) {
            ToastUtil.showToast(this, "金额必须大于0！");
            return;
        }
        // The check box picks the path: a balance payment settled on the server, or a WeChat
        // order.
        if (isUse)
            yuePay();
        else
            createOrder();
    }

    private void createOrder() {
        // Only the customer, device and year come from this screen; the other arguments are fixed
        // values. On status 200 the order goes to wxPay; any other status is passed to onError as
        // "status:msg" and only logged.
        MallContractImpl.getInstance().getWxpayPrepay(1, App.getInstance().getCurrentUser().getCustomerId(), 0, deviceId, year, 0, new CallBackListener<WxOrder>() {
            @Override
            public void onSuccess(Result<WxOrder> result) {
                if (200 == result.getStatus()) {
                    wxPay(result.getData());
                } else
                    onError(result.getStatus() + ":" + result.getMsg());
            }

            @Override
            public void onError(String error) {
                Logger.e("getWxpayPrepay---onError:" + error);
            }

            @Override
            public void onLoading() {

            }
        });
    }

    private void wxPay(WxOrder order) {
        Logger.d("wxPay--------------" + order.toString());
        // Each field is copied unchanged from the prepay order returned by the server.
        PayReq req = new PayReq();
        req.appId = order.getAppId();
        req.packageValue = order.getPackageValue();
        req.partnerId = order.getPartnerId();
        req.prepayId = order.getPrepayId();
        req.nonceStr = order.getNonceStr();
        req.timeStamp = order.getTimeStamp();
        req.sign = order.getSign();

        // sendReq only reports whether the request was handed to WeChat. That flag is logged and
        // the screen stays open.
        boolean sendReq = api.sendReq(req);
        Logger.d("isSend:" + sendReq);
    }

    /**
     * Status 200 means the server charged the balance: the screen broadcasts
     * "recharge.device.refresh" so listeners reload, shows a toast and closes. Any other status
     * shows the server's message, and transport errors are only logged.
     */
    private void yuePay() {
        MallContractImpl.getInstance().timeAmountPay(App.getInstance().getCurrentUser().getCustomerId(), deviceId, year, new CallBackListener<Object>() {
            @Override
            public void onSuccess(Result<Object> result) {
                if (200 == result.getStatus()) {
                    Intent intent = new Intent();
                    intent.setAction("recharge.device.refresh");
                    sendBroadcast(intent);       //通知刷新

                    ToastUtil.showToast(RechargeTimeActivity.this, "余额支付成功");
                    finish();
                } else {
                    ToastUtil.showToast(RechargeTimeActivity.this, "余额支付失败：" + result.getMsg());
                }

            }

            @Override
            public void onError(String error) {
                Logger.e("timeAmountPay---onError:" + error);
            }

            @Override
            public void onLoading() {

            }
        });
    }
}
