/*
 * Runs the sign-up screen: the user asks for an SMS code, enters it with a password twice, and the
 * form is checked locally before a registration request is sent. sendCode() asks LoginContractImpl
 * for a code, stores the returned value in the shared field code, and runs a 60-second countdown
 * on the send button. checked() needs that field to be filled first, so sending a code must come
 * before registering. The registration callbacks show and hide a progress dialog, and the screen
 * closes after a successful registration.
 */
package com.renvoto.antlink.activitys;

import android.app.ProgressDialog;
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
import com.renvoto.antlink.R;
import com.renvoto.antlink.activitys.me.HelpActivity;
import com.renvoto.antlink.model.Reg;
import com.renvoto.antlink.mvc.login.LoginContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.CustomValidTimer;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

public class RegActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView sendCode;
    private EditText mobile;
    private EditText checkCode;
    private TextView save;
    private EditText pass;
    private EditText rePass;
    /**
     * Progress dialog used only by the registration request: shown in its onLoading, dismissed on
     * success, on error and in onDestroy.
     */
    private ProgressDialog builder;
    /**
     * Starts empty and is filled only when a send succeeds, so checked() treats an empty value as
     * "no code requested yet".
     */
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        // Only the left back icon is wired to this listener, and onClick finishes the screen for
        // it.
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.login_text_reg)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();
        initComponent();
    }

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
        findViewById(R.id.tv_xieyi).setOnClickListener(this);
        // Each builder block gives its target view a filled, rounded-rectangle background with a
        // transparent one-pixel stroke.
        AwakeningView.RectangleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.tran_gray))
                .strokeColor(ContextCompat.getColor(this, R.color.tran))
                .strokeSize(1)
                .connerAll(100)
                .build()
                .target(mobile)
                .alpha(255)
                .build();
        AwakeningView.RectangleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.tran_gray))
                .strokeColor(ContextCompat.getColor(this, R.color.tran))
                .strokeSize(1)
                .connerAll(100)
                .build()
                .target(pass)
                .alpha(255)
                .build();
        AwakeningView.RectangleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.tran_gray))
                .strokeColor(ContextCompat.getColor(this, R.color.tran))
                .strokeSize(1)
                .connerAll(100)
                .build()
                .target(rePass)
                .alpha(255)
                .build();
        AwakeningView.RectangleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.reg_btn_blue))
                .strokeColor(ContextCompat.getColor(this, R.color.tran))
                .strokeSize(1)
                .connerAll(100)
                .build()
                .target(save)
                .alpha(255)
                .build();
        // The code field rounds only its left corners and the send button only its right, so the
        // two read as one rounded bar.
        AwakeningView.RectangleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.tran_gray))
                .strokeColor(ContextCompat.getColor(this, R.color.tran))
                .strokeSize(1)
                .connerLeftTop(100)
                .connerLeftBottom(100)
                .build()
                .target(checkCode)
                .alpha(255)
                .build();

        AwakeningView.RectangleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.reg_btn_blue))
                .strokeColor(ContextCompat.getColor(this, R.color.tran))
                .strokeSize(1)
                .connerRightTop(100)
                .connerRightBottom(100)
                .build()
                .target(sendCode)
                .alpha(255)
                .build();

    }

    @Override
    public void onClick(View view) {
        // The switch routes the back icon, send-code button, register button and agreement link by
        // view id; other ids do nothing.
        switch (view.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.send_code:
                sendCode();
                break;
            case R.id.reg_btn:
                checked();
                break;
            case R.id.tv_xieyi:
                // Opens HelpActivity with fixed extras: an id of 8, a type of 1 and the page
                // title.
                startActivity(new Intent(RegActivity.this, HelpActivity.class)
                        .putExtra("id", 8)
                        .putExtra("title", "软件许可使用协议")
                        .putExtra("type", 1));
                break;
        }
    }

    public void sendCode() {
        // With no phone number entered, no request is made and no countdown starts.
        if (TextUtils.isEmpty(mobile.getText())) {
            ToastUtil.showToast(this, "请填写手机号码！");
            return;
        }
        // A 60,000 ms span in 1,000 ms steps gives about 60 ticks before onFinish.
        final CustomValidTimer timer = new CustomValidTimer(60000, 1000);
        timer.setCustomValidTimerListener(new CustomValidTimer.CustomValidTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59,400 ms left shows as "59S".
                sendCode.setText((millisUntilFinished / 1000) + "S");
            }

            @Override
            public void onFinish() {
                sendCode.setText(getResources().getString(R.string.reg_send_code));
                // Re-attaching the listener lets the user request a new code once the countdown
                // ends.
                sendCode.setOnClickListener(RegActivity.this);
            }
        });

        LoginContractImpl.getInstance().sendValidCode(mobile.getText().toString(),
                false, new CallBackListener<String>() {
                    @Override
                    public void onSuccess(Result<String> result) {
                        if (200 == result.getStatus()) {
                            // the server returns the code, which checked() compares against the input
                            code = result.getData();
                            // The countdown starts and the button is unhooked only on status 200,
                            // so a failed send leaves the button live for a retry.
                            timer.start();
                            sendCode.setOnClickListener(null);
                        }else{
                            ToastUtil.showToast(RegActivity.this,"短信发送失败！" + result.getMsg());
                        }
                    }

                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onError(String msg) {
                        // A network error is only logged: no toast appears, the countdown does not
                        // start and code keeps its old value.
                        Logger.e("sendValidCode   onError:" + msg);
                    }
                });

    }

    /**
     * Checks run in a fixed order and stop at the first failure with one toast, so the user fixes
     * one field at a time.
     */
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
        // An exact string match with no trimming, so "1234 " does not match "1234".
        if (!TextUtils.equals(checkCode.getText().toString(), code)) {
            ToastUtil.showToast(this, "验证码不正确！");
            return;
        }
        if (TextUtils.isEmpty(pass.getText())) {
            ToastUtil.showToast(this, "请填写注册密码！");
            return;
        }
        if (TextUtils.isEmpty(rePass.getText())) {
            ToastUtil.showToast(this, "请填写重复密码！");
            return;
        }
        // TextUtils.equals compares the two fields' characters, so equal text passes even though
        // each field holds its own Editable.
        if (!TextUtils.equals(pass.getText(), rePass.getText())) {
            ToastUtil.showToast(this, "注册密码与重复密码不相同！");
            return;
        }
        // Only the phone and password go into the request; the entered code was checked on the
        // device and is not sent.
        Reg reg = new Reg();
        reg.setPhone(mobile.getText().toString());
        reg.setPassword(pass.getText().toString());
        Logger.d(reg.toString());
        LoginContractImpl.getInstance().reg(reg, new CallBackListener<Object>() {
            @Override
            public void onSuccess(Result<Object> result) {
                // The dialog closes before the status is read, so it goes away whether
                // registration succeeds or fails.
                builder.dismiss();
                if (200 == result.getStatus()) {
                    ToastUtil.showToast(RegActivity.this, "注册成功！");
                    // Finishing returns the user to the screen that opened registration.
                    finish();
                } else {
                    ToastUtil.showToast(RegActivity.this, "注册失败！" + result.getMsg());
                }
            }

            @Override
            public void onLoading() {
                builder.show();
            }

            @Override
            public void onError(String msg) {
                Logger.e(msg);
                builder.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A registration still running keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }
}
