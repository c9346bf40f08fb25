/*
 * Shows the current user's alarms as markers on an AMap map and as a RecyclerView list, both
 * filled from one MeContractImpl.alarmList call. A load runs on create, after a screen opened with
 * request 201 returns RESULT_OK, and whenever a "refresh" broadcast arrives; the broadcast's type
 * extra of 1 also opens CallPhoneDialog. Tapping a row or its button opens a detail or arrival
 * screen depending on the alarm's state. The MapView lifecycle calls are forwarded from the
 * activity's own callbacks.
 */
package com.renvoto.antlink.activitys.me;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.Alarm;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.CallPhoneDialog;
import com.renvoto.antlink.ui.Decoration;
import com.renvoto.antlink.ui.ToolBarUtils;

import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ChuJingActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SlimAdapter slimAdapter;
    private MapView mMapView;
    private AMap aMap;
    private UiSettings uiSettings;
    private LinearLayout tips;
    private ProgressDialog builder;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chu_jing);
        ToolBarUtils
                .getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.me_woyaochujing)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();

        // Shown by each load's onLoading and dismissed on error, on success and in onDestroy.
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");

        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh");
        // Registered for the whole life of the activity and unregistered in onDestroy; a broadcast
        // without the "type" extra reloads with 0.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int type = intent.getIntExtra("type", 0);
                Logger.d("main onReceive");
                initData(type);
            }
        };
        registerReceiver(receiver, filter);


        mMapView = findViewById(R.id.cj_map);
        // The MapView gets onCreate with the saved state before iniComponent calls getMap.
        mMapView.onCreate(savedInstanceState);
        iniComponent();
        // The first load passes 0, so it never opens the phone dialog.
        initData(0);
    }

    private void alert() {
        new CallPhoneDialog().show(getFragmentManager(), "拨打报警电话！");
    }

    /**
     * Each alarm becomes one marker and widens the bounds; the camera then animates so all points
     * fit with 50 px padding. For example, two alarms produce bounds spanning both positions.
     * initData calls this only with a non-empty list.
     */
    private void addMarker(List<Alarm> data) {
        LatLngBounds.Builder build = new LatLngBounds.Builder();
        for (Alarm item : data) {
            String type = item.getType();
            MarkerOptions options = new MarkerOptions();
            LatLng latLng = new LatLng(item.getLat(), item.getLng());
            build.include(latLng);
            options.position(latLng);
            // Centres the icon on the alarm position.
            options.anchor(0.5f, 0.5f);
            options.title("报警位置");
            options.visible(true);  //true时才能显示
            // Alarm types other than the three exact strings below keep this default icon.
            int icon = R.drawable.icon9;
            if (type.equals("水侵警报")) {
                icon = R.drawable.icon7;
            } else if (type.equals("火情警报")) {
                icon = R.drawable.icon8;
            } else if (type.equals("盗抢警报")) {
                icon = R.drawable.icon6;
            }
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), icon)));
            aMap.addMarker(options);
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(build.build(), 50));
    }

    private void initData(int type) {
        MeContractImpl.getInstance().alarmList(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<Alarm>() {

            @Override
            public void onLoading() {

                builder.show();
            }

            @Override
            public void onError(String error) {
                Logger.e("alarmList ---onError:" + error);
                builder.dismiss();
            }

            @Override
            public void onSuccess(Result<Alarm> result) {
                // A non-200 status or an empty list shows the empty-state tips and hides the list.
                if (200 == result.getStatus() && result.getList().size() > 0) {
                    List<Alarm> list = result.getList();
                    addMarker(list);
                    // The list and the markers come from the same response.
                    slimAdapter.updateData(list);
                    Logger.d("报警Count" + result.getList().size());

                    // type is 1 only when the reload came from the "refresh" broadcast. Loads from
                    // onCreate and onActivityResult pass 0.
                    if(type==1){
                        alert();
                    }

                    recyclerView.setVisibility(View.VISIBLE);
                    tips.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    tips.setVisibility(View.VISIBLE);
                }
                builder.dismiss();
            }
        });
    }

    private void iniComponent() {
        // The map and its settings are fetched once; the guard keeps an existing map.
        if (aMap == null) {
            aMap = mMapView.getMap();
            uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
        }
        findViewById(R.id.close_tip).setOnClickListener(this);
        // Rounded background for the title_ll banner that close_tip hides.
        AwakeningView.RectangleBuilder.create()
                .connerAll(20)
                .fillColor(ContextCompat.getColor(this, R.color.white))
                .strokeColor(ContextCompat.getColor(this, R.color.gray_setting))
                .strokeSize(1)
                .build()
                .target(findViewById(R.id.title_ll))
                .alpha(255)
                .build();

        slimAdapter = SlimAdapter.create();
        recyclerView = findViewById(R.id.rv_chujing);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new Decoration(this, 0));
        slimAdapter
                .register(R.layout.chujing_item, new SlimInjector<Alarm>() {

                    @Override
                    public void onInject(final Alarm data, IViewInjector injector) {

                        String type = data.getType();
                        // The 'T' separator becomes a space and everything from the last '.' is
                        // cut, so a time such as "10:15:30.678" is shown as "10:15:30".
                        String time = data.getCreateTime().replace("T", " ");
                        if (time.contains(".")) {
                            time = time.substring(0, time.lastIndexOf("."));
                        }
                        injector
                                .text(R.id.cj_item_name, data.getCompanyName())
                                .text(R.id.cj_item_addr, data.getAddress())
                                .text(R.id.cj_item_tel, "" + time)
                                .text(R.id.cj_item_type, type)
                                .clicked(R.id.cj_item_root, ChuJingActivity.this)
                                .tag(R.id.cj_item_root, data)
                                .clicked(R.id.cj_btn, ChuJingActivity.this)
                                .tag(R.id.cj_btn, data);
                        // Uses the same type strings as addMarker but its own icon set, with icon4
                        // as the default.
                        int typeIcon = R.drawable.icon4;
                        if (type.equals("水侵警报")) {
                            typeIcon = R.drawable.water;
                        } else if (type.equals("火情警报")) {
                            typeIcon = R.drawable.fire;
                        } else if (type.equals("盗抢警报")) {
                            typeIcon = R.drawable.steal;
                        }
                        injector.image(R.id.cj_image, typeIcon);

                        // Only state 1 changes the button image to ddxc; every other state keeps
                        // wycj.
                        int btnImage = R.drawable.wycj;
                        switch (data.getState()) {
                            case 0:
                                break;
                            case 1:
                                btnImage = R.drawable.ddxc;
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                break;
                        }
                        injector.image(R.id.cj_btn, btnImage);

                    }
                }).attachTo(recyclerView);
        tips = findViewById(R.id.chujing_tips);
        AwakeningView.RectangleBuilder.create()
                .fillColor(ContextCompat.getColor(this, R.color.bjxxtu_color))
                .strokeColor(ContextCompat.getColor(this, R.color.bjxxtu_color))
                .strokeSize(1)
                .connerAll(20).build()
                .alpha(255)
                .target(tips).build();

    }

    @Override
    public void onClick(View v) {
        Alarm alarm = null;
        Intent intent = null;
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.cj_btn:
                // The button and the row act the same: state 0 opens ChuJingDetailActivity and
                // state 1 opens ChuJingArrivalNewActivity, both with the alarm id under "id" and
                // request 201; other states do nothing.
                alarm = (Alarm) v.getTag();
                switch (alarm.getState()) {
                    case 0:
                        intent = new Intent(this, ChuJingDetailActivity.class).putExtra("id", alarm.getAlarmId());
                        startActivityForResult(intent, 201);
                        break;
                    case 1:         //到达现场
                        intent = new Intent(this, ChuJingArrivalNewActivity.class).putExtra("id", alarm.getAlarmId());
                        startActivityForResult(intent, 201);
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                }
                break;
            case R.id.cj_item_root:
                alarm = (Alarm) v.getTag();
                switch (alarm.getState()) {
                    case 0:
                        intent = new Intent(this, ChuJingDetailActivity.class).putExtra("id", alarm.getAlarmId());
                        startActivityForResult(intent, 201);
                        break;
                    case 1:         //到达现场
                        intent = new Intent(this, ChuJingArrivalNewActivity.class).putExtra("id", alarm.getAlarmId());
                        startActivityForResult(intent, 201);
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                }
                break;
            case R.id.close_tip:
                // Hides the banner for this activity instance only; it shows again the next time
                // the screen is created.
                findViewById(R.id.title_ll).setVisibility(View.GONE);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 201) {
            // A RESULT_OK from either screen reloads with type 0, so no phone dialog opens.
            initData(0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // The map view is destroyed after the receiver is removed, so a late broadcast cannot
        // reload into it.
        mMapView.onDestroy();
        // A list still loading keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

}
