/*
 * Shows one person's movement track for a chosen day on an AMap 2D map. The user picks a date in a
 * DatePickerDialog, which stores it as yyyy-MM-dd in dateStr and in the label. The search button
 * then asks ZhiFangContractImpl.getTrack for that day's points for the customer id from the
 * intent, with a progress dialog shown while loading. A 200 status draws the points as one blue
 * polyline and fits the camera to them; any other status and any failure share one error path that
 * logs and toasts. The activity forwards each lifecycle call to the MapView.
 */
package com.renvoto.antlink.activitys.zhifang;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.PolylineOptions;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.GetTrack;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @Description: 运动轨迹 of a family member (extra "id" = customerId) for one picked day. The
 * points come from the server already in map coordinates, in time order.
 */
public class YunDongGuiJiActivity extends AppCompatActivity implements View.OnClickListener {

    private MapView mapView;
    private AMap aMap;
    private TextView tv_date;

    /**
     * Empty until a date is picked; the search button refuses to query while it is empty.
     */
    private String dateStr = "";// 查询的日期
    /**
     * Customer id from the "id" extra, 0 when the extra is missing, and sent to the server as is.
     */
    private int id = 0;

    /**
     * One dialog is reused for every request: shown in onLoading and dismissed on success or
     * error.
     */
    private ProgressDialog builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_dong_gui_ji);
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.yondongguiji_title)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this).build();
        mapView = findViewById(R.id.map);
        // The MapView gets the saved state here, and onResume, onPause, onSaveInstanceState and
        // onDestroy are forwarded below, as the map SDK requires.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        id = getIntent().getIntExtra("id", 0);

        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");
        tv_date = findViewById(R.id.select_date);
        tv_date.setOnClickListener(this);
        findViewById(R.id.btn_search_guiji).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // A request still loading keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
        mapView.onDestroy();
    }

    // 从DatePicker获取日期
    protected void showDatePicker() {
        // The picker opens on today's date.
        Calendar cal = Calendar.getInstance();
        new DatePickerDialog(this, R.style.timePickDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based, hence month + 1. Month 2 with day 5 gives
                // "-03-05" after the year, and %02d keeps both parts two digits wide.
                dateStr = String.format("%d-%02d-%02d", year, month + 1, dayOfMonth);
                tv_date.setText(dateStr);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void initGuiJi(List<GetTrack> list) {
        // Clearing first removes the previous search's line, so only the latest track shows.
        aMap.clear();
        List<LatLng> latLngs = new ArrayList<>();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // Points keep list order, so the line follows the server's ordering; each point also
        // widens the bounds.
        for (GetTrack track : list) {
            LatLng latLng = new LatLng(track.getLat(), track.getLng());
            boundsBuilder.include(latLng);
            latLngs.add(latLng);
        }
        aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(10)
                .color(Color.argb(255, 0, 0, 255)));
        // Fits the camera to all points with 50 px padding. The caller passes only non-empty
        // lists, so the bounds builder always has at least one point.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
    }

    @Override
    public void onClick(View v) {
        // left_icon clicks arrive here because the toolbar setup in onCreate registered this
        // activity as its listener.
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.select_date:
                showDatePicker();
                break;
            case R.id.btn_search_guiji:
                // Without a date there is no range to send, so the user gets a hint instead of a
                // request.
                if (TextUtils.isEmpty(dateStr)) {
                    ToastUtil.showToast(this, getString(R.string.yundongguiji_hint));
                    return;
                }
                // The whole picked local day.
                ZhiFangContractImpl.getInstance().getTrack(dateStr + " 00:00:00", dateStr + " 23:59:59", id,
                        new CallBackListener<GetTrack>() {
                            @Override
                            public void onLoading() {
                                builder.show();
                            }

                            @Override
                            public void onSuccess(Result<GetTrack> result) {
                                builder.dismiss();
                                // A delivered response with any status other than 200 goes through
                                // the same handling as a failed request.
                                if (200 != result.getStatus()) {
                                    onError(result.getMsg());
                                    return;
                                }
                                List<GetTrack> list = result.getList();
                                // The count toast also appears for 0 results. The map is then left
                                // as it was, still showing any earlier track.
                                ToastUtil.showToast(YunDongGuiJiActivity.this, "查询完成,共" + list.size() + "条数据");
                                if (list.size() > 0) {
                                    initGuiJi(list);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                builder.dismiss();
                                Logger.e("getTrack --- onError:" + error);
                                ToastUtil.showToast(YunDongGuiJiActivity.this, "查询失败,请查看日志");
                            }
                        });
                break;
        }
    }
}
