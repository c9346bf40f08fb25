/*
 * Lets the user type an amount and pay it with WeChat Pay. createOrder checks the amount and asks
 * the server for a prepay order through getWxpayPrepay. wxPay then copies the returned fields into
 * a PayReq and sends it through the WeChat API created in onCreate. A receiver for the
 * "close.recharge" broadcast closes the screen. It is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.renvoto.antlink.activitys.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.WxOrder;
import com.renvoto.antlink.mvc.mall.MallContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

public class RechargeActivity extends AppCompatActivity implements View.OnClickListener{


    private BroadcastReceiver receiver;
    private EditText jine;
    private IWXAPI api;
    @Override
    protected void onDestroy() {
        // The receiver is registered in onCreate, so it must be unregistered here to avoid leaking
        // it past the activity.
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // Any component that broadcasts the "close.recharge" action finishes this screen.
        IntentFilter intentFilter = new IntentFilter("close.recharge");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("close.recharge");
                RechargeActivity.this.finish();
            }
        };
        registerReceiver(receiver,intentFilter);
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.recharge_integral_recharge)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .gone(R.id.right_text)
                .setOnClick(new int[]{R.id.left_icon},this)
                .build();

        // The API object is created and registered once per activity, and wxPay sends payment
        // requests through it.
        api = WXAPIFactory.createWXAPI(this,null);
        api.registerApp("YOUR_WECHAT_APP_ID");

        jine = findViewById(R.id.r_jine);
        // Gives the pay button an accent-coloured background with rounded corners of 30 and a
        // 1-wide transparent stroke.
        AwakeningView.RectangleBuilder builder = AwakeningView.RectangleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.colorAccent))
                .strokeSize(1)
                .strokeColor(ContextCompat.getColor(this, R.color.tran))
                .connerAll(30);
        builder.build().target(findViewById(R.id.rt_pay)).alpha(255).build();
        findViewById(R.id.rt_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.left_icon:
                finish();
                break;
            case R.id.rt_pay:
                createOrder();
                break;
        }
    }
    private void createOrder(){
        // The amount is checked in this order: empty, unparsable, NaN, not above zero. "abc" fails
        // the parse, "NaN" parses but fails isNaN, "0" fails the last check, and "12.5" passes.
        if(TextUtils.isEmpty(jine.getText())){
            ToastUtil.showToast(this,"金额不能为空！");
            return;
        }
        double money;
        try{
            money = Double.parseDouble(jine.getText().toString());
        }catch (Exception e){
            ToastUtil.showToast(this,"请正确输入金额.");
            return;
        }
        if(Double.isNaN(money)){
            ToastUtil.showToast(this,"请正确输入金额！");
            return;
        }
        if(money <= 0){
            ToastUtil.showToast(this,"金额必须大于0！");
            return;
        }
        // The amount is sent as the parsed double, together with the customer id and the fixed
        // arguments 2, 0, 0, 0.
        MallContractImpl.getInstance().getWxpayPrepay(2, App.getInstance().getCurrentUser().getCustomerId(), 0, 0, 0, money, new CallBackListener<WxOrder>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(Result<WxOrder> result) {
                // Payment starts only on status 200. Other statuses and errors only log, so the
                // user gets no feedback.
                if(200 == result.getStatus()){
                    wxPay(result.getData());
                }
            }

            @Override
            public void onError(String result) {
                Logger.e("getWxpayPrepay--onError:" + result);
            }
        });
    }
    //提交订单到支付页面
    private void wxPay(WxOrder order){
        Logger.d("wxPay--------------" + order.toString());

        // Each prepay field from the server is copied one to one into the request.
        PayReq request = new PayReq();
        request.appId = order.getAppId();
        request.packageValue = order.getPackageValue();
        request.partnerId = order.getPartnerId();
        request.prepayId= order.getPrepayId();
        request.nonceStr= order.getNonceStr();
        request.timeStamp= order.getTimeStamp();
        request.sign= order.getSign();
        // sendReq only reports whether the request was handed to WeChat. The result is logged, and
        // the payment outcome is not handled in this class.
        Logger.d("isSend:" + api.sendReq(request));
    }
}
