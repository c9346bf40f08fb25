/*
 * Shows the current user's point total or balance on one screen, and flips between the two each
 * time the right-hand panel is tapped. onCreate registers a receiver for the
 * "recharge.integral.refresh" action, builds the toolbar, binds the views, then calls initData and
 * switchData in that order. The receiver reruns initData whenever that broadcast arrives. Both
 * methods read the user cached in App, and the type field records which total the next switchData
 * call will show. The recharge button, the points button and the toolbar's right text each open
 * another screen.
 */
package com.renvoto.antlink.activitys.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToolBarUtils;

public class RechargeIntegralActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Selects the branch the next switchData call takes: 0 shows points and flips to 1, and 1
     * shows the balance and flips back to 0.
     */
    private int type = 0;       //余额
    private RelativeLayout left;
    private LinearLayout right;
    private TextView ri_tip;
    private TextView ri_num;
    private TextView right_tip1;
    private TextView right_tip2;

    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_integral);
        //注册广播，以回调刷新数据
        IntentFilter filter = new IntentFilter("recharge.integral.refresh");
        // The receiver lives as long as the activity and is unregistered in onDestroy. Each
        // matching broadcast reloads the user and resets the labels to the point view.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("recharge.integral.refresh");
                initData();
            }
        };
        registerReceiver(receiver, filter);

        // 初始化toolBar
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.recharge_integral)
                .setTitle(R.id.right_text, "明细")
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .show(R.id.right_text)
                .setOnClick(new int[]{R.id.left_icon, R.id.right_text}, this)
                .build();

        // initComponent must run first, because initData and switchData write into the views it
        // looks up.
        initComponent();
        initData();
        // type is still 0 here, so this first call shows the point total and leaves type at 1. The
        // first tap on the right panel then switches to the balance.
        switchData();
    }

    private void initComponent() {
        left = findViewById(R.id.ri_left_rl);
        right = findViewById(R.id.ri_right_rl);
        findViewById(R.id.ri_right_rl).setOnClickListener(this);
        findViewById(R.id.tv_recharge).setOnClickListener(this);
        findViewById(R.id.tv_integral).setOnClickListener(this);

        ri_tip = findViewById(R.id.ri_tip);
        ri_num = findViewById(R.id.ri_num);
        right_tip1 = findViewById(R.id.ri_right_tip1);
        right_tip2 = findViewById(R.id.ri_right_tip2);
    }

    /**
     * Starts an asynchronous reload of the user and, without waiting for it, fills the labels from
     * the user App holds now. The reloaded user replaces the cache only on status 200, where later
     * reads such as switchData see it; a failed request is only logged.
     */
    private void initData() {
        MeContractImpl.getInstance().getCustomerUserInfo(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<User>() {
            @Override
            public void onSuccess(Result<User> result) {
                if (200 == result.getStatus()) {
                    App.getInstance().setUser(result.getData());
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
        // These lines do not wait for the callback above, so ri_num takes its point value from
        // whichever user App holds at this moment.
        right_tip1.setText("余额");
        right_tip1.setTextColor(ContextCompat.getColor(this, R.color.recharge_integral_yellow));
        right_tip2.setTextColor(ContextCompat.getColor(this, R.color.recharge_integral_yellow));
        ri_tip.setText(getString(R.string.recharge_integral_point_account));
        ri_num.setText(String.valueOf(App.getInstance().getCurrentUser().getPoint()));
    }

    /**
     * 切换余额和积分
     */
    private void switchData() {
        // These defaults are overwritten by whichever case runs; they stand only if type holds a
        // value other than 0 or 1.
        String tipText = getString(R.string.recharge_integral_point_account);
        String titleText = getString(R.string.recharge_integral_amount);
        User user = App.getInstance().getCurrentUser();
        String numText = String.valueOf(user.getPoint());
        // Example: type 0 shows the point account with yellow right-panel text, a blue right panel
        // and a yellow left panel, then sets type to 1. Type 1 shows the amount with the colours
        // swapped and sets type to 0.
        switch (type) {
            case 0:
                tipText = getString(R.string.recharge_integral_point_account);
                titleText = getString(R.string.recharge_integral_amount);
                numText = String.valueOf(user.getPoint());
                right_tip1.setTextColor(ContextCompat.getColor(this, R.color.recharge_integral_yellow));
                right_tip2.setTextColor(ContextCompat.getColor(this, R.color.recharge_integral_yellow));
                right.setBackgroundColor(ContextCompat.getColor(this, R.color.recharge_integral_blue));
                left.setBackgroundColor(ContextCompat.getColor(this, R.color.recharge_integral_yellow));
                type = 1;
                break;
            case 1:
                tipText = getString(R.string.recharge_integral_amount_account);
                titleText = getString(R.string.recharge_integral_point);
                numText = String.valueOf(user.getAmount());
                right_tip1.setTextColor(ContextCompat.getColor(this, R.color.recharge_integral_blue));
                right_tip2.setTextColor(ContextCompat.getColor(this, R.color.recharge_integral_blue));
                right.setBackgroundColor(ContextCompat.getColor(this, R.color.recharge_integral_yellow));
                left.setBackgroundColor(ContextCompat.getColor(this, R.color.recharge_integral_blue));
                type = 0;       //余额
                break;
        }
        // right_tip1 names the other total, the one a tap would switch to, while ri_tip and ri_num
        // describe the total on display.
        right_tip1.setText(titleText);
        ri_tip.setText(tipText);
        ri_num.setText(numText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.ri_right_rl:
                switchData();
                break;
            case R.id.tv_recharge:
                // Request code 201 marks a return from the recharge screen.
                startActivityForResult(new Intent(this, RechargeActivity.class), 201);      //201充过值请求码
                break;
            case R.id.tv_integral:
                // The detail screen reads type 1 as the point records and 0 as the balance
                // records, so this button and the toolbar's right text open opposite lists.
                startActivity(new Intent(this, RechargeIntegralDetailActivity.class).putExtra("type", 1));
                break;
            case R.id.right_text:
                startActivity(new Intent(this, RechargeIntegralDetailActivity.class).putExtra("type", 0));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers an onDestroy reached before the receiver field was assigned.
        if (null != receiver)
            unregisterReceiver(receiver);
        super.onDestroy();
    }
}
