/*
 * Loads one alarm from the server by the "id" extra, fills the detail views and photo grid from
 * it, and marks its position on a 2D map next to the device's own located position. onCreate
 * builds the toolbar, progress dialog and map view, then initComponent wires views, the photo
 * adapter and location tracking before initData sends the request. The reply reaches initViewData,
 * which chooses what to show from the alarm state and places the alarm marker. The alarm
 * coordinates (t_*) and the device fix (me_*) are kept in fields for navigation. Tapping the
 * dispatch button posts the acceptance, sends refresh broadcasts, may open an external map app
 * with a route, and finishes with RESULT_OK.
 */
package com.renvoto.antlink.activitys.me;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.Alarm;
import com.renvoto.antlink.model.AlarmPicModel;
import com.renvoto.antlink.model.SaveAlarm;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;
import com.renvoto.antlink.utils.MapUtils;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ChuJingDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used twice: for the detail request in initData and for the acceptance sent from onClick.
     */
    private int alarmId = 0;
    private RecyclerView recyclerView;
    private SlimAdapter adapter;
    private TextView tv_name, tv_addr, tv_tel, tv_type, finished, content;
    private AMap aMap;
    private MapView mMapView;
    private MapUtils mapUtils;
    /**
     * t_lat and t_lng are set only in initViewData and me_lat and me_lng only by a location fix.
     * Until their callback runs they stay 0.0, and that value would go into a route.
     */
    private double t_lat, t_lng, me_lng, me_lat;
    private String t_addr, me_addr;
    /**
     * One dialog shared by the detail request and the acceptance request. Each callback's
     * onLoading shows it, and each outcome dismisses it.
     */
    private ProgressDialog builder;
    private LinearLayout content_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chu_jing_detail);
        // A missing "id" extra leaves alarmId at 0, and that value is still sent to the server.
        alarmId = getIntent().getIntExtra("id", 0);
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitle(R.id.toolbar_title, "报警信息")
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();
        // The dialog is only configured here. It first appears when a request reports onLoading.
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");
        mMapView = findViewById(R.id.cj_detail_map);
        // The map view needs the activity's lifecycle forwarded to it, starting here, before
        // initComponent reads its map.
        mMapView.onCreate(savedInstanceState);
        initComponent();
        // Runs after initComponent because the reply writes into the views and the adapter created
        // there.
        initData();
    }

    private void initComponent() {
        findViewById(R.id.cj_detail_cj).setOnClickListener(this);
        tv_name = findViewById(R.id.chujing_detail_name);
        tv_addr = findViewById(R.id.chujing_detail_addr);
        tv_tel = findViewById(R.id.chujing_detail_tel);
        tv_type = findViewById(R.id.chujing_detail_type);
        tv_type.setOnClickListener(this);
        finished = findViewById(R.id.chujing_detail_finished);
        content_ll = findViewById(R.id.chujing_detail_content_ll);
        content = findViewById(R.id.chujing_detail_content);
        recyclerView = findViewById(R.id.rv_chujing_detail_img);
        // Photos are laid out three per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        adapter = SlimAdapter.create()
                .register(R.layout.photo_item, new SlimInjector<AlarmPicModel>() {
                    @Override
                    public void onInject(final AlarmPicModel data, IViewInjector injector) {
                        injector.with(R.id.photo_img, new IViewInjector.Action<ImageView>() {
                            @Override
                            public void action(final ImageView view) {
                                // The model holds a relative path, which is joined to the fixed
                                // host here. Picasso then loads it into the cell asynchronously.
                                Picasso.with(ChuJingDetailActivity.this).load("http://app.example/" + data.getUrl()).into(view);
                            }
                        });
                    }
                }).attachTo(recyclerView);
        // aMap starts null, so the map, the location helper and its listener are set up on the
        // first call.
        if (aMap == null) {
            aMap = mMapView.getMap();
            mapUtils = new MapUtils(true);
            initMapUtils();
        }
    }

    private void initData() {
        // onLoading shows the dialog. A status of 200 fills the views. Any other status passes the
        // server message to onError, which logs it and dismisses the dialog.
        MeContractImpl.getInstance().alarmSingle(alarmId, new CallBackListener<Alarm>() {
            @Override
            public void onSuccess(Result<Alarm> result) {
                if (200 == result.getStatus()) {
                    initViewData(result.getData());
                } else {
                    onError(result.getMsg());
                }
                // On a non-200 status onError has already dismissed the dialog, and dismissing it
                // again has no further effect.
                builder.dismiss();
            }

            @Override
            public void onLoading() {
                builder.show();
            }

            @Override
            public void onError(String error) {
                builder.dismiss();
                Logger.e("alarmSingle --- onError:" + error);
            }
        });
    }


    /**
     * State 0 hides the result section and shows the dispatch button. States 1 and 2 hide the
     * button and show the remark, finish time and photos, and state 2 also reports the alarm as
     * read. Any other state changes no visibility. Every state still gets the alarm marker.
     */
    private void initViewData(Alarm alarm) {
        Logger.d("initViewData---" + alarm.toString());
        tv_name.setText(alarm.getCompanyName());
        tv_addr.setText(alarm.getAddress());
        tv_type.setText(alarm.getType());
        tv_tel.setText(alarm.getPhone());
        // The tag carries the number to onClick. The click listener is attached only here, so
        // tapping the number before data arrives does nothing.
        tv_tel.setTag(alarm.getPhone());
        tv_tel.setOnClickListener(this);
        t_lat = alarm.getLat();
        t_lng = alarm.getLng();
        // Kept with t_lat and t_lng as the route destination.
        t_addr = alarm.getAddress();
        switch (alarm.getState()) {
            case 0:
                content_ll.setVisibility(View.GONE);
                findViewById(R.id.cj_detail_cj).setVisibility(View.VISIBLE);
                break;
            case 1:
                content_ll.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(alarm.getRemark())) {
                    content.setText(String.valueOf(alarm.getRemark()));
                }
                if (!TextUtils.isEmpty(alarm.getFinishTime())) {
                    // Replacing "T" with a space and cutting from the last "." turns
                    // "yyyy-MM-ddTHH:mm:ss.SSS" into "yyyy-MM-dd HH:mm:ss". A value with neither
                    // character is shown unchanged.
                    String temp = alarm.getFinishTime();
                    if (temp.contains("T")) {
                        temp = temp.replace("T", " ");
                    }
                    if (temp.contains(".")) {
                        temp = temp.substring(0, temp.lastIndexOf("."));
                    }
                    finished.setText(temp);
                }
                // A null or empty list hides the grid instead of showing an empty area.
                if (alarm.getPics() != null && alarm.getPics().size() > 0) {
                    adapter.updateData(alarm.getPics());
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
                findViewById(R.id.cj_detail_cj).setVisibility(View.GONE);
                break;
            case 2:
                findViewById(R.id.cj_detail_cj).setVisibility(View.GONE);
                content_ll.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(alarm.getRemark())) {
                    content.setText(String.valueOf(alarm.getRemark()));
                }
                if (!TextUtils.isEmpty(alarm.getFinishTime())) {
                    String temp = alarm.getFinishTime();
                    if (temp.contains("T")) {
                        temp = temp.replace("T", " ");
                    }
                    if (temp.contains(".")) {
                        temp = temp.substring(0, temp.lastIndexOf("."));
                    }
                    // Same formatting as state 1, but a label is put in front of the time.
                    finished.setText("完成时间：" + temp);
                }
                if (alarm.getPics() != null && alarm.getPics().size() > 0) {
                    adapter.updateData(alarm.getPics());
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
                // On 200 the "zhifang.initUnRead" broadcast lets receivers recount unread items.
                // On any other status onError only logs. refresh() runs whatever the status is.
                ZhiFangContractImpl.getInstance().updateAlarmReaded(alarm.getAlarmId(), new CallBackListener<Object>() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        if (200 == result.getStatus()) {
                            Logger.d("更新被出警信息为已读成功！");
                            sendBroadcast(new Intent("zhifang.initUnRead"));
                        } else {
                            onError("更新被出警信息为已读失败！");
                        }
                        refresh();
                    }

                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onError(String error) {
                        Logger.e("updateAlarmReaded-----onError:" + error);
                    }
                });
                break;
        }
        // Uses the alarm's raw coordinates, the same values stored in t_lat and t_lng above.
        addMarker(alarm.getLat(), alarm.getLng());
    }


    /**
     * Broadcasts "refresh.message". It is sent after the read update and after a successful
     * acceptance.
     */
    protected void refresh() {
        Intent intent = new Intent();
        intent.setAction("refresh.message");
        sendBroadcast(intent);
    }


    /**
     * The anchor of 0.5, 0.5 centres the icon on the point. The camera then jumps to it at zoom
     * level 15 without animation. Each call adds a new marker and does not remove earlier ones.
     */
    private void addMarker(double lat, double lng) {
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(lat, lng));
        options.anchor(0.5f, 0.5f);
        options.title("报警位置");
        options.visible(true);
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blue_point)));
        aMap.addMarker(options);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
    }

    /**
     * The listener is attached before startLocation, so it is in place when fixes arrive. Each fix
     * overwrites the me_* fields and adds one more red marker. Location errors are ignored.
     */
    private void initMapUtils() {
        mapUtils.initLocation(this);
        mapUtils.setListener(new MapUtils.ResultListener() {
            @Override
            public void onSuccess(AMapLocation location) {
                Logger.d("initMapUtils  --- onSuccess:" + location.getAddress());
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                Logger.v("lat : " + lat + " lon : " + lon);
                me_lat = lat;
                me_lng = lon;
                me_addr = location.getAddress();
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(lat, lon));
                options.anchor(0.5f, 0.5f);
                options.title("当前位置");
                options.visible(true);
                options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.red_point)));
                // This marker leaves the camera alone, so the view stays where addMarker centred
                // it.
                aMap.addMarker(options);
            }

            @Override
            public void onError() {

            }
        });
        mapUtils.startLocation();
    }



    @Override
    protected void onDestroy() {
        // Location is torn down before the map view it draws on is destroyed.
        mapUtils.destroyLocation();
        mMapView.onDestroy();
        // A request still running keeps its dialog up; it goes with the screen.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cj_detail_cj:
                // Holds the signed-in user's customer id together with this alarm's id.
                final SaveAlarm saveAlarm = new SaveAlarm();
                saveAlarm.setCustomerId(App.getInstance().getCurrentUser().getCustomerId());
                saveAlarm.setAlarmId(alarmId);
                MeContractImpl.getInstance().saveAlarm(saveAlarm, new CallBackListener<Object>() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        // On a non-200 status the server message is shown in a toast and the
                        // screen stays open, so the user can try again.
                        if (200 != result.getStatus()) {
                            builder.dismiss();
                            ToastUtil.showToast(ChuJingDetailActivity.this, result.getMsg());
                            return;
                        }
                        // Three broadcasts go out: "refresh" with type 0, the unread recount, and
                        // "refresh.message" through refresh().
                        Intent intent = new Intent();
                        intent.setAction("refresh");
                        intent.putExtra("type", 0);
                        sendBroadcast(intent);
                        sendBroadcast(new Intent("zhifang.initUnRead"));
                        refresh();
                        // The external app is launched only when that package is installed.
                        // Without it the activity still finishes, and no route is opened.
                        if (isPackageInstalled(ChuJingDetailActivity.this, "com.autonavi.minimap")) {
                            // The start fields are left empty, which the URI pairs with the name
                            // "my location". The destination is the alarm's stored coordinates.
                            Intent navIntent = new Intent("android.intent.action.VIEW",
                                    Uri.parse("androidamap://route?sourceApplication=appName&slat=&slon=&sname=我的位置&dlat="
                                            + t_lat + "&dlon=" + t_lng + "&dname=目的地&dev=0&t=2"));
                            startActivity(navIntent);

                        }
                        // The launching intent is returned as the result, so the caller can tell
                        // that the acceptance succeeded.
                        setResult(RESULT_OK, getIntent());
                        finish();
                        builder.dismiss();
                    }

                    @Override
                    public void onLoading() {
                        builder.show();
                    }

                    // A failed request only closes the dialog and shows the user nothing.
                    @Override
                    public void onError(String error) {
                        builder.dismiss();
                    }
                });
                break;
            case R.id.chujing_detail_tel:
                // The tag was set in initViewData. String.valueOf turns a null tag into the text
                // "null".
                checkCall(String.valueOf(v.getTag()));
                break;
            case R.id.left_icon:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the in-app route page for driving, from the last device fix to the alarm position. The
     * activity finishes right after the page starts, and again when the destination is reached.
     */
    private void callNav() {
        Poi start = new Poi(me_addr, new com.amap.api.maps.model.LatLng(me_lat, me_lng), "我的位置");
        Poi end = new Poi(t_addr, new com.amap.api.maps.model.LatLng(t_lat, t_lng), "目标位置");

        AmapNaviPage.getInstance().showRouteActivity(
                this,
                new AmapNaviParams(start, null, end, AmapNaviType.DRIVER),
                new INaviInfoCallback() {
                    @Override
                    public void onInitNaviFailure() {

                    }

                    @Override
                    public void onGetNavigationText(String s) {

                    }

                    @Override
                    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

                    }

                    @Override
                    public void onArriveDestination(boolean b) {
                        finish();
                    }

                    @Override
                    public void onStartNavi(int i) {

                    }

                    @Override
                    public void onCalculateRouteSuccess(int[] ints) {

                    }

                    @Override
                    public void onCalculateRouteFailure(int i) {

                    }

                    @Override
                    public void onStopSpeaking() {

                    }

                    @Override
                    public void onReCalculateRoute(int i) {

                    }

                    @Override
                    public void onExitPage(int i) {

                    }

                    @Override
                    public void onStrategyChanged(int i) {

                    }

                    @Override
                    public View getCustomNaviView() {
                        return null;
                    }

                    @Override
                    public View getCustomNaviBottomView() {
                        return null;
                    }

                    @Override
                    public void onArrivedWayPoint(int i) {

                    }
                });
        // The result is set before the route page starts, so the caller sees RESULT_OK whatever
        // happens in navigation.
        setResult(RESULT_OK, getIntent());
        finish();
    }


    private void checkCall(String tel) {
        // ACTION_CALL dials directly and needs the CALL_PHONE permission to be granted. Until it is,
        // a tap only asks for it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is attached to the permission prompt.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            return;
        }
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + tel);
        callIntent.setData(data);
        startActivity(callIntent);
    }

    /**
     * Returns true when the package manager knows the package. Both a not-found error and any
     * other Throwable give false, and only the not-found case prints its stack trace.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Throwable throwable) {
            return false;
        }
    }

}
