/*
 * Lists the current user's devices with their service expiry, and each row has a button that opens
 * RechargeTimeActivity for that device. The GetDevice object is passed as the "data" extra, so it
 * has to be Serializable or Parcelable. A receiver for the "recharge.device.refresh" broadcast
 * reloads the list while the activity exists. It is registered in onCreate and unregistered in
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.GetDevice;
import com.renvoto.antlink.mvc.video.VideoContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToolBarUtils;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class RechargeDeviceActivity extends AppCompatActivity implements View.OnClickListener{

    private SlimAdapter adapter;
    private RecyclerView recyclerView;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_device);
        // Registered before the adapter is created. onReceive runs on the main thread only after
        // onCreate returns, so initData always finds the adapter in place.
        IntentFilter intentFilter = new IntentFilter("recharge.device.refresh");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("recharge.device.refresh");
                initData();
            }
        };
        registerReceiver(receiver,intentFilter);
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.me_service_days)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .gone(R.id.right_text)
                .setOnClick(new int[]{R.id.left_icon},this)
                .build();
        initComponent();
        // First load. Later loads come only from the refresh broadcast.
        initData();
    }

    private void initData(){
        VideoContractImpl.getInstance().getDeviceList(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<GetDevice>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(Result<GetDevice> result) {
                if(200 == result.getStatus()){
                    // A status of 200 replaces the whole list. Other statuses and errors are
                    // ignored.
                    adapter.updateData(result.getList());
                }
            }

            @Override
            public void onError(String result) {

            }
        });
    }

    private void initComponent(){
        recyclerView = findViewById(R.id.rd_recycle);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = SlimAdapter.create().register(R.layout.re_item, new SlimInjector<GetDevice>() {
            @Override
            public void onInject(GetDevice data, IViewInjector injector) {
                String time = data.getLast();
                int color;
                // An expired device always shows the red renewal text, whatever getLast holds.
                // Otherwise the time is cut at the first T and "过期" is appended, so "xxxTyyy"
                // becomes "xxx过期". A value with no T, or an empty one, is shown as it is.
                if (data.getExpired()) {
                    time = "已过期，请续费";
                    color = ContextCompat.getColor(RechargeDeviceActivity.this,R.color.yuejie_red);
                }else{
                    if(!TextUtils.isEmpty(time) && time.contains("T")){
                        time = time.substring(0,time.indexOf("T")) + "过期";
                    }
                    color = ContextCompat.getColor(RechargeDeviceActivity.this,R.color.text_gray_dark);
                }
                // The colour is set in both branches because rows are recycled and would otherwise
                // keep the red colour.
                injector.text(R.id.re_time,time).textColor(R.id.re_time,color);
                injector.text(R.id.re_name,data.getName());
                TextView btn = injector.findViewById(R.id.re_right);
                // Rebuilds the button's rounded accent background on every bind.
                AwakeningView.RectangleBuilder.create()
                .connerAll(15)
                .fillColor(ContextCompat.getColor(RechargeDeviceActivity.this, R.color.colorAccent))
                .strokeSize(1)
                .strokeColor(ContextCompat.getColor(RechargeDeviceActivity.this, R.color.tran))
                .build().alpha(255).target(btn).build();
                // The whole GetDevice object is stored as the tag, so the click opens the device
                // that this row currently shows.
                btn.setTag(data);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GetDevice d= (GetDevice) v.getTag();
                        startActivity(new Intent(RechargeDeviceActivity.this,RechargeTimeActivity.class).putExtra("data",d));
                    }
                });
            }
        }).attachTo(recyclerView);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver so its reload no longer runs after the activity is gone.
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.left_icon){
            finish();
        }
    }
}
