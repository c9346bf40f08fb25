/*
 * Password recovery screen. Tapping send asks the server for a verification code for the entered
 * phone. On a success status the returned code and the phone number it was sent to are stored, and
 * the send button is locked behind a 60 second countdown. On save, checked tests the fields in a
 * fixed order, shows a toast and stops at the first failure, and otherwise calls changePass with
 * the phone and new password. A progress dialog is shown while that request runs and is dismissed
 * on the result or when the screen is destroyed.
 */
package com.renvoto.antlink.activitys;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.Reg;
import com.renvoto.antlink.mvc.login.LoginContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.CustomValidTimer;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

/**
 * 找回密码
 */

public class FindActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mobile, checkCode, pass, rePass;
    private TextView sendCode, save;
    private Reg reg = new Reg();
    /**
     * Holds the code returned by a successful send. While it is empty, checked stops at the step
     * that asks the user to send a code.
     */
    private String code = "";
    // 验证码发送到的手机号
    private String codeMobile = "";
    /**
     * The progress dialog is shared by the changePass callbacks and onDestroy.
     */
    private ProgressDialog builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        ToolBarUtils.getInstance(this, R.id.toolbar).setTitleRes(R.id.toolbar_title, R.string.login_find)
                .setIcon(R.id.left_icon, R.drawable.ic_back).show(R.id.left_icon).hidden(R.id.right_icon).setOnClick(new int[]{R.id.left_icon}, this)
                .build();
        initComponent();
    }


    /**
     * Each field and button gets a rounded background. The code field keeps only its left corners
     * and the send button only its right ones, so the two read as one joined pill.
     */
    private void initComponent() {
        builder = new ProgressDialog(this);
        builder.setMessage("加载中,请稍候......");
        mobile = findViewById(R.id.ed_mobile);
        checkCode = findViewById(R.id.ed_check_code);
        checkCode.setOnClickListener(this);
        pass = findViewById(R.id.ed_pass);
        rePass = findViewById(R.id.ed_repass);
        sendCode = findViewById(R.id.send_code);
        sendCode.setOnClickListener(this);
        save = findViewById(R.id.reg_btn);
        save.setOnClickListener(this);

        AwakeningView.RectangleBuilder.create().fillColor(ContextCompat.getColor(this, R.color.tran_gray))
                .strokeColor(ContextCompat.getColor(this, R.color.tran)).strokeSize(1).connerAll(100).build().target(mobile).alpha(255).build();

        AwakeningView.RectangleBuilder.create().fillColor(ContextCompat.getColor(this, R.color.tran_gray))
                .strokeColor(ContextCompat.getColor(this, R.color.tran)).strokeSize(1).connerAll(100).build().target(pass).alpha(255).build();

        AwakeningView.RectangleBuilder.create().fillColor(ContextCompat.getColor(this, R.color.tran_gray))
                .strokeColor(ContextCompat.getColor(this, R.color.tran)).strokeSize(1).connerAll(100).build().target(rePass).alpha(255).build();


        AwakeningView.RectangleBuilder.create().fillColor(ContextCompat.getColor(this, R.color.reg_btn_blue))
                .strokeColor(ContextCompat.getColor(this, R.color.tran)).strokeSize(1).connerAll(100).build().target(save).alpha(255).build();


        AwakeningView.RectangleBuilder.create().fillColor(ContextCompat.getColor(this, R.color.tran_gray))
                .strokeColor(ContextCompat.getColor(this, R.color.tran)).strokeSize(1)
                .connerLeftTop(100).connerLeftBottom(100).build().target(checkCode).alpha(255).build();
        AwakeningView.RectangleBuilder.create().fillColor(ContextCompat.getColor(this, R.color.reg_btn_blue))
                .strokeColor(ContextCompat.getColor(this, R.color.tran)).strokeSize(1).connerRightTop(100)
                .connerRightBottom(100).build().target(sendCode).alpha(255).build();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.reg_btn:
                checked();
                break;
            case R.id.send_code:
                sendCode();
                break;
        }
    }

    public void sendCode() {
        if (TextUtils.isEmpty(mobile.getText())) {
            ToastUtil.showToast(this, "请填写手机号码！");
            return;
        }
        // 60 second countdown ticking every second. A new timer is built on each tap, but it is
        // started only after the server reports success.
        final CustomValidTimer timer = new CustomValidTimer(60 * 1000, 1000);
        timer.setCustomValidTimerListener(new CustomValidTimer.CustomValidTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: 59500 ms shows as "59S".
                sendCode.setText(millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                sendCode.setText(getResources().getString(R.string.reg_send_code));
                sendCode.setOnClickListener(FindActivity.this);
            }
        });
        // The phone is captured at send time, so codeMobile records the number the code was
        // actually sent to, even if the field is edited afterwards.
        final String phone = mobile.getText().toString();
        LoginContractImpl.getInstance().sendValidCode(phone, true, new CallBackListener<String>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(Result<String> result) {
                // Only status 200 stores the code and number and starts the countdown. Removing
                // the click listener blocks further sends until onFinish attaches it again.
                if (200 == result.getStatus()) {
                    code = result.getData();
                    codeMobile = phone;
                    timer.start();
                    sendCode.setOnClickListener(null);
                } else {
                    ToastUtil.showToast(FindActivity.this, "短信发送失败！" + result.getMsg());
                }
            }

            @Override
            public void onError(String error) {
                // A request failure is only logged; no toast is shown and the button stays
                // clickable.
                Logger.e("sendValidCode   onError:" + error);
            }
        });
    }

    public void checked() {
        if (TextUtils.isEmpty(mobile.getText())) {
            ToastUtil.showToast(this, "请填写手机号码！");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(this, "请点击发送验证码！");
            return;
        }

        if (TextUtils.isEmpty(checkCode.getText())) {
            ToastUtil.showToast(this, "请填写验证码！");
            return;
        }
        // Both the typed code and the current phone field must match what the successful send
        // stored. If the number is changed after sending, this check fails with the incorrect-code
        // toast.
        if (!TextUtils.equals(checkCode.getText().toString(), code)
                || !TextUtils.equals(mobile.getText().toString(), codeMobile)) {
            ToastUtil.showToast(this, "验证码不正确！");
            return;
        }

        if (TextUtils.isEmpty(pass.getText())) {
            ToastUtil.showToast(this, "请填写新密码！");
            return;
        }
        if (TextUtils.isEmpty(rePass.getText())) {
            ToastUtil.showToast(this, "请填写确认新密码！");
            return;
        }
        // TextUtils.equals compares the characters of the two fields, not the Editable objects
        // themselves.
        if (!TextUtils.equals(pass.getText(), rePass.getText())) {
            ToastUtil.showToast(this, "新密码与确认新密码不相同！");
            return;
        }
        LoginContractImpl.getInstance().changePass(mobile.getText().toString(), pass.getText().toString(), new CallBackListener<Object>() {
            @Override
            public void onLoading() {
                // The dialog appears when the request starts, and every path through onSuccess and
                // onError dismisses it.
                builder.show();
            }

            @Override
            public void onSuccess(Result<Object> result) {
                if (200 == result.getStatus()) {
                    builder.dismiss();
                    ToastUtil.showToast(FindActivity.this, "密码修改成功！");
                    finish();
                } else {
                    // A non-200 status is routed to onError, so the failure toast and the dialog
                    // dismissal happen in one place.
                    onError(result.getMsg());
                }
            }

            @Override
            public void onError(String error) {
                Logger.e(error);
                ToastUtil.showToast(FindActivity.this, "密码修改失败！");
                builder.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A password change still running keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }
}
