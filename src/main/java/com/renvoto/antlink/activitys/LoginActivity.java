/*
 * Login screen. On first launch it shows a privacy-terms dialog that cannot be cancelled, and
 * remembers agreement in the default shared preferences. It then checks that the account and
 * password are filled in and passes them to the login contract. A reply with status 200 stores the
 * user in the App singleton and under fixed preference keys, then opens MainActivity and finishes.
 * The handler reads those same keys back to rebuild the User. Any other reply is logged and
 * toasted, and the back key needs two presses within two seconds before it broadcasts closeAll and
 * finishes.
 */
package com.renvoto.antlink.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.activitys.me.HelpActivity;
import com.renvoto.antlink.model.LoginModel;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.login.LoginContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText user_name;
    private EditText pass_word;
    /**
     * Progress dialog for the login request; both the success and error paths dismiss it.
     */
    private ProgressDialog builder;
    /**
     * Default shared preferences: the privacy flag and the cached user fields are read and written
     * here.
     */
    private SharedPreferences spf;
    /**
     * Taken from the LoginContractImpl singleton in onCreate; login requests go through it.
     */
    private LoginContractImpl  contract = null;
    /**
     * True only during the two seconds after a first back press; a TimerTask resets it.
     */
    private boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested before super.onCreate and setContentView, so the window has the
        // flag before any content is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        contract = LoginContractImpl.getInstance();
        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_reg).setOnClickListener(this);
        findViewById(R.id.btn_forget).setOnClickListener(this);
        user_name = findViewById(R.id.user_name);
        pass_word = findViewById(R.id.pass_word);
        builder = new ProgressDialog(this);
        builder.setMessage("登录中,请稍候......");
        spf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key reads as 0, so the privacy dialog shows until the user taps agree, which
        // writes 1.
        if (spf.getInt("isprivatelic", 0) == 0) {
            showPrivateLic();
        }
    }

    /**
     * 隐私政策
     */
    private void showPrivateLic() {
        View rootview = LayoutInflater.from(LoginActivity.this).inflate(R.layout.view_privatelic, null);
        TextView tvMsg = rootview.findViewById(R.id.tv_msg);
        // In HTML the literal newline collapses to a space, so only the br tag starts a new line.
        tvMsg.setText(Html.fromHtml("请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供联网防护、紧急求助等服务，物品们需要手机你的设备信息、操作日志等个人信息。你可以在“设置”中查看、变更、删除个人信息并管理您的权限。\n" +
                "<br/>你可阅读<a href=\"www.baidu.com\">《服务协议》和《隐私政策》</a>了解详细信息。如你同意，请点击“同意”开始接受我们的服务。"));
        // LinkMovementMethod lets the clickable spans receive taps; without it the links would not
        // respond.
        tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tvMsg.getText();
        // fromHtml gives a Spanned with one URLSpan per anchor; each is replaced below so that a
        // tap opens the in-app help page instead of the URL. If the text is not Spannable, the
        // original spans stay.
        if (text instanceof Spannable) {
            int length = text.length();
            Spannable spannable = (Spannable) tvMsg.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, length, URLSpan.class);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // clearSpans drops the copied URLSpans so their default URL handling cannot fire
            // alongside the custom span; start and end positions are therefore read from the
            // original spannable.
            ssb.clearSpans();//should clear old spans
            for (URLSpan urlSpan : urlSpans) {
                CustomClickUrlSpan clickableSpan = new CustomClickUrlSpan(urlSpan.getURL(),
                        new CustomClickUrlSpan.OnLinkClickListener() {
                            @Override
                            public void onLinkClick(View tv) {
                                // Every link opens the same HelpActivity page whatever its href
                                // is, passing id 6, a title and type 1 as extras.
                                startActivity(new Intent(LoginActivity.this, HelpActivity.class).putExtra("id", 6).putExtra("title", "法律条款与隐私政策").putExtra("type", 1));
                            }
                        });
                ssb.setSpan(
                        clickableSpan,
                        spannable.getSpanStart(urlSpan),
                        spannable.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvMsg.setText(ssb);
        }
        new AlertDialog.Builder(LoginActivity.this)
                .setView(rootview)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores 1 under isprivatelic so the check in onCreate skips the dialog on
                        // later launches.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("isprivatelic", 1).apply();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("暂时不使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining closes the login screen; because the dialog is not cancelable,
                        // agreeing or declining are the only ways out.
                        LoginActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * 自定义可点击的URLSpan
     */
    public static class CustomClickUrlSpan extends ClickableSpan {
        private String url;
        private OnLinkClickListener mListener;

        public CustomClickUrlSpan(String url, OnLinkClickListener listener) {
            this.url = url;
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            // A null listener makes a tap do nothing.
            if (mListener != null) mListener.onLinkClick(widget);
        }

        public interface OnLinkClickListener {
            void onLinkClick(View tv);
        }
    }



    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Ignores the message contents. A cached customerId above 0 (as written by a
            // successful login) means a user was stored, so the User is rebuilt from the same
            // preference keys. The screen then skips straight to MainActivity; with 0 or less
            // nothing happens.
            int customerId = spf.getInt("customerId",0);
            if (customerId > 0) {
                User user = new User();
                user.setCustomerId(customerId);
                user.setName(spf.getString("name",""));
                user.setHero(spf.getBoolean("ishero",false));
                user.setPhone(spf.getString("phone",""));
                user.setAvatar(spf.getString("avatar",""));
                user.setCenterUser(spf.getString("centerUser",""));
                user.setCenterPwd(spf.getString("centerPwd",""));
                user.setSABUser(spf.getString("SABUser",""));
                user.setSABPwd(spf.getString("SABPwd",""));
                App.getInstance().setUser(user);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                LoginModel loginModel = new LoginModel();
                // Validation stops at the first empty field, so the account toast wins when both
                // are empty; nothing is sent to the contract unless both have text.
                if (TextUtils.isEmpty(user_name.getText())) {
                    ToastUtil.showToast(LoginActivity.this, "帐号必须填写！");
                    return;
                } else {
                    loginModel.setUsername(user_name.getText().toString());
                }
                if (TextUtils.isEmpty(pass_word.getText())) {
                    ToastUtil.showToast(LoginActivity.this, "密码必须填写！");
                    return;
                } else {
                    loginModel.setPassword(pass_word.getText().toString());
                }
                contract.login(loginModel, new CallBackListener<User>() {
                    @Override
                    public void onSuccess(Result<User> result) {
                        // Only status 200 counts as a successful login. Any other status is sent
                        // to onError with the server's message, so both failure routes show the
                        // same toast.
                        if (200 == result.getStatus()) {
                            builder.dismiss();
                            User user = result.getData();
                            Logger.d("user:" + user.toString());
                            App.getInstance().setUser(user);
                            // These keys match the ones the handler reads, so a later start can
                            // restore this user without logging in again.
                            spf.edit()
                                    .putInt("customerId", user.getCustomerId())
                                    .putString("name",user.getName())
                                    .putString("avatar",user.getAvatar())
                                    .putString("phone",user.getPhone())
                                    .putBoolean("ishero",user.isHero())
                                    .putString("centerUser",user.getCenterUser())
                                    .putString("centerPwd",user.getCenterPwd())
                                    .putString("SABUser",user.getSABUser())
                                    .putString("SABPwd",user.getSABPwd())
                                    .apply();
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // Finishing removes the login screen from the back stack once
                            // MainActivity is started.
                            finish();
                        } else {
                            onError(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        Logger.e(msg);
                        builder.dismiss();
                        ToastUtil.showToast(LoginActivity.this, msg);
                    }

                    @Override
                    public void onLoading() {

                    }
                });

                break;
            case R.id.btn_reg:
                startActivity(new Intent(LoginActivity.this, RegActivity.class));
                break;
            case R.id.btn_forget:
                startActivity(new Intent(LoginActivity.this, FindActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                //只弹一次
                isExit = true;
                // First press only warns; a second press before the timer clears isExit closes the
                // app.
                ToastUtil.showToast(LoginActivity.this, getString(R.string.two_pressed));
                //开启线程延时改变
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //线程中不能操作ui
                        isExit = false;
                    }
                }, 2000);
            } else {
                Intent intent = new Intent();
                // Sends the closeAll action so receivers of it can close, then finishes this
                // screen too.
                intent.setAction("closeAll");
                sendBroadcast(intent);
                finish();
            }
        }
        // Returns false for every key, including back, so the event is never reported as consumed.
        return false;
    }
}
