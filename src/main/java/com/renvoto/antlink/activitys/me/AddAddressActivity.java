/*
 * Form for creating or editing a shipping address. The caller passes an "addressId" extra: 0 (the
 * default) means a new address, and a positive ID means editing, in which case the fields are
 * prefilled from GetAddress. Saving checks that all three fields are filled. It then builds an
 * AddressModel tagged with the current user's customer ID and calls UpdateAddress or InsertAddress
 * depending on addressId. On status 200 it shows a toast, broadcasts "address_reload" so the
 * address list reloads, and closes.
 */
package com.renvoto.antlink.activitys.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.AddressModel;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

/**
 * 新增收货地址
 */

public class AddAddressActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_name,et_phone,et_addr;
    private TextView saveBtn;
    /**
     * Set from the intent in onCreate. A value above 0 means edit mode and drives both the prefill
     * and the choice between update and insert; 0 or less means a new address.
     */
    private int addressId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.address_add)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();

        // Must run before initAddress, because the GetAddress callback writes into the EditText
        // fields looked up here.
        initComponent();

        addressId = getIntent().getIntExtra("addressId",0);
        if (addressId > 0) {
            initAddress();
        }
    }

    private void initAddress() {
        // Only status 200 fills the form. Other statuses and request errors leave the fields empty
        // without any message.
        MeContractImpl.getInstance().GetAddress(addressId, new CallBackListener<AddressModel>() {
            @Override
            public void onSuccess(Result<AddressModel> result) {
                if(200 == result.getStatus()){
                    initView(result.getData());
                }
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    /**
     * Copies only name, phone and address1. Any other data in the fetched model is not kept, and
     * saveAddr builds a fresh model from the fields.
     */
    private void initView(AddressModel model) {
        et_name.setText(model.getName());
        et_phone.setText(model.getPhone());
        et_addr.setText(model.getAddress1());
    }

    private void initComponent() {
        et_name = findViewById(R.id.et_address_name);
        et_phone = findViewById(R.id.et_address_phone);
        et_addr = findViewById(R.id.et_address_addr);

        saveBtn = findViewById(R.id.save_addr);
        saveBtn.setOnClickListener(this);

        //设置长方形按钮样式
        AwakeningView.RectangleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.reg_btn_blue))
                .strokeColor(ContextCompat.getColor(this, R.color.tran))
                .strokeSize(1)
                .connerAll(50)
                .build()
                .target(saveBtn)
                .alpha(255)
                .build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_icon:
                finish();
                break;
            case R.id.save_addr:
                saveAddr();
                break;
        }
    }

    private void saveAddr() {
        // Checks run in the order name, phone, address; the first empty field shows its toast and
        // stops the save. isEmpty only tests length, so text made only of spaces passes.
        if(TextUtils.isEmpty(et_name.getText())){
            ToastUtil.showToast(this,"收货人必须填写！");
            return;
        }
        if(TextUtils.isEmpty(et_phone.getText())){
            ToastUtil.showToast(this,"收货人电话必须填写！");
            return;
        }
        if(TextUtils.isEmpty(et_addr.getText())){
            ToastUtil.showToast(this,"收货地址必须填写！");
            return;
        }

        String name = et_name.getText().toString();
        String phone = et_phone.getText().toString();
        String strAddr = et_addr.getText().toString();

        AddressModel model = new AddressModel();
        model.setAddress1(strAddr);
        model.setName(name);
        model.setPhone(phone);
        // Dereferences the current user directly, so a logged-in user is a precondition for
        // saving.
        model.setCustomerId(App.getInstance().getCurrentUser().getCustomerId());

        // For example, addressId 7 sets ID 7 on the model and sends an update. With addressId 0
        // the model's ID is left unset and an insert is sent.
        if(addressId>0){
            model.setAddressId(addressId);
            //更新地址
            MeContractImpl.getInstance().UpdateAddress(model, new CallBackListener<Object>() {
                @Override
                public void onSuccess(Result<Object> result) {
                    if(200 == result.getStatus()){
                        ToastUtil.showToast(AddAddressActivity.this,"保存收货地址成功！");
                        Intent intent = new Intent();
                        // The action string must match the filter AddressActivity registers;
                        // otherwise the list won't refresh after the save.
                        intent.setAction("address_reload");
                        //发送广播，地址页面接收广播，刷新页面数据。
                        sendBroadcast(intent);
                        // Closes only on success, so after a failed save the entered text stays
                        // for another try.
                        finish();
                    }else{
                        ToastUtil.showToast(AddAddressActivity.this,"保存收货地址失败！");
                    }
                }

                // Update request errors show no toast and write no log, so the user stays on the
                // form.
                @Override
                public void onError(String error) {

                }

                @Override
                public void onLoading() {

                }
            });
        }else{
            //插入地址
            MeContractImpl.getInstance().InsertAddress(model, new CallBackListener<Object>() {
                @Override
                public void onSuccess(Result<Object> result) {
                    if(200 == result.getStatus()){
                        ToastUtil.showToast(AddAddressActivity.this,"保存收货地址成功！");
                        Intent intent = new Intent();
                        intent.setAction("address_reload");
                        //发送广播，地址页面接收广播，刷新页面数据。
                        sendBroadcast(intent);
                        finish();
                    }else{
                        ToastUtil.showToast(AddAddressActivity.this,"保存收货地址失败！");
                    }
                }

                @Override
                public void onError(String error) {
                    // Unlike the update branch, an insert request error is both logged and
                    // reported to the user.
                    Logger.e("InsertAddress---onError:"+error);
                    ToastUtil.showToast(AddAddressActivity.this,"保存收货地址失败！");
                }

                @Override
                public void onLoading() {

                }
            });
        }

    }
}
