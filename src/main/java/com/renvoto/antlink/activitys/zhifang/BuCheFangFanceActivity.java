/*
 * Builds and saves a polygon fence on an AMap 2D map for the customer whose id arrives in the
 * intent. When that id is positive, initRail loads the stored vertices and a centre point, and
 * moving draws them and fits the camera. Each map tap appends a vertex to latLngs, and drawLatLng
 * then repaints every marker and the polygon. The search box runs a paged POI query whose results
 * fill a RecyclerView; picking a row marks that place and moves the camera there. The save button
 * turns latLngs into a text polygon and posts it, and one ProgressDialog is shared by the load,
 * the search and the save.
 */
package com.renvoto.antlink.activitys.zhifang;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.CreateRail;
import com.renvoto.antlink.model.LatLngs;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;
import com.renvoto.antlink.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * 布车栅栏界面
 */
public class BuCheFangFanceActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Single progress dialog reused by the rail load, the POI search and the save; each caller
     * sets its own message before showing it, and every callback dismisses it whatever the
     * outcome.
     */
    private ProgressDialog builder;
    private EditText search;
    private MapUtils mapUtils;
    private SlimAdapter slimAdapter;
    private RecyclerView recyclerView;
    /**
     * Map view whose lifecycle methods are forwarded from the matching activity callbacks; the
     * AMap SDK needs this for the map to render and release correctly.
     */
    private MapView mMapView = null;
    private UiSettings uiSettings;
    private GeocodeSearch geocoderSearch;
    /**
     * Polygon vertices: those of the rail loaded by initRail, then the ones the user taps, in tap
     * order. The polygon is redrawn from this list after every tap.
     */
    private List<LatLng> latLngs;
    private AMap aMap;
    /**
     * Customer id taken from the intent extra "id". It decides whether a stored rail is loaded and
     * is sent as the customer id on save.
     */
    private int id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bu_che_fang_fance);
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.buchefang_weilan)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .show(R.id.right_text)
                .setTitle(R.id.right_text, "保存")
                .setOnClick(new int[]{R.id.left_icon, R.id.right_text}, this)
                .build();
        // Created before initComponent and initRail, because the load callback's onLoading shows
        // this dialog straight away.
        builder = new ProgressDialog(this);
        builder.setMessage("正在保存数据,请稍候......");
        Intent intent = getIntent();
        // A missing extra yields 0, which skips the rail load below.
        id = intent.getIntExtra("id", 0);
        // Must exist before the tap listener set up in initComponent can fire and before the
        // getRail callback appends to it.
        latLngs = new ArrayList<>();
        initComponent(savedInstanceState);
        // Only a positive id loads a stored rail; with 0 the user starts from an empty polygon.
        if (id > 0) {
            initRail();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view pauses and resumes together with the activity.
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
    protected void onDestroy() {
        // A request still loading keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
        // Releases the map view's resources after the activity has been torn down.
        mMapView.onDestroy();
    }

    /**
     * 获取栅栏数据
     */
    private void initRail() {
        // onLoading shows the dialog; both onSuccess and onError dismiss it.
        ZhiFangContractImpl.getInstance().getRail(id, new CallBackListener<LatLngs>() {
            @Override
            public void onSuccess(Result<LatLngs> result) {
                // Only status 200 touches the map or latLngs; any other status just closes the
                // dialog.
                if (200 == result.getStatus()) {
                    // The list holds the polygon vertices and getData holds the centre point shown
                    // as an extra marker.
                    List<LatLngs> latLngsList = result.getList();
                    List<LatLng> latLngList = new ArrayList<LatLng>();
                    // This loop variable and the local below are both named latLngs and shadow the
                    // field, so the field has to be reached through BuCheFangFanceActivity.this.
                    for (LatLngs latLngs : latLngsList) {
                        latLngList.add(new LatLng(latLngs.getLat(), latLngs.getLng()));
                    }
                    // Kept for saving, so taps add to the loaded rail instead of replacing it.
                    BuCheFangFanceActivity.this.latLngs.addAll(latLngList);
                    LatLngs latLngs = result.getData();
                    LatLng center = new LatLng(latLngs.getLat(), latLngs.getLng());
                    moving(latLngList, center);
                }
                builder.dismiss();
            }

            @Override
            public void onLoading() {
                builder.setMessage("正在获取数据,请稍候......");
                builder.show();
            }

            @Override
            public void onError(String msg) {
                Logger.e("getRail -- onError :" + msg);
                builder.dismiss();

            }
        });
    }

    /**
     * Clears the map, marks the centre and every vertex, closes the polygon and animates the
     * camera to the vertices' bounds. Unlike drawLatLng it also draws the centre marker and moves
     * the camera.
     */
    private void moving(List<LatLng> latLngs, LatLng center) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        aMap.clear();
        // The centre is drawn only when both coordinates are positive, so a zero centre such as
        // (0, 0), or any point with a negative latitude or longitude, gets no marker. The centre
        // is never added to the bounds.
        if (center.latitude > 0 && center.longitude > 0) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(center);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.visible(true);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mark_r));
            markerOptions.icon(icon);
            aMap.addMarker(markerOptions);
        }
        PolygonOptions polygonOptions = new PolygonOptions();
        for (LatLng latLng : latLngs) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.visible(true);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mark_r));
            markerOptions.icon(icon);
            // Bounds are built from the vertex markers only, so the camera frames the polygon
            // itself.
            boundsBuilder.include(aMap.addMarker(markerOptions).getPosition());
            polygonOptions.add(latLng);
        }
        // Color.argb takes alpha first: the near-black stroke has alpha 50 of 255, and the fill
        // alpha of 1 leaves the inside almost fully transparent.
        polygonOptions.strokeWidth(15).strokeColor(Color.argb(50, 1, 1, 1)).fillColor(Color.argb(1, 1, 1, 1));
        aMap.addPolygon(polygonOptions);
        // Leaves 50 pixels of padding between the polygon's bounds and the map edges.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
    }

    private void initComponent(Bundle savedInstanceState) {
        search = findViewById(R.id.fance_search);
        findViewById(R.id.fance_search_btn).setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_poi);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        slimAdapter = SlimAdapter.create();
        // Each row shows district, title and snippet, and the row root carries its LatLonPoint as
        // a tag. Row clicks reach onClick under the poi_item_root id, which reads the point back
        // from that tag.
        slimAdapter.register(R.layout.poi_item, new SlimInjector<PoiItem>() {
            @Override
            public void onInject(PoiItem poiItem, IViewInjector injector) {
                injector.text(R.id.poi_item_name, poiItem.getAdName() + " " + poiItem.getTitle() + " " + poiItem.getSnippet())
                        .text(R.id.poi_item_snippet, poiItem.getSnippet())
                        .tag(R.id.poi_item_root, poiItem.getLatLonPoint())
                        .clicked(R.id.poi_item_root, BuCheFangFanceActivity.this);
            }
        }).attachTo(recyclerView);
        mMapView = findViewById(R.id.map);
        // The saved state must be passed to MapView.onCreate before getMap is called below.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        // 初始化地图
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Every tap appends a vertex and repaints the whole shape; nothing on this screen removes
        // a vertex.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                latLngs.add(latLng);
                drawLatLng();
            }
        });
    }

    /**
     * Asks MapUtils for the device location and, on a fix, centres the map there at zoom 15 with a
     * marker titled "current position".
     */
    private void initMapUtils() {
        mapUtils.initLocation(this);
        mapUtils.setListener(new MapUtils.ResultListener() {
            @Override
            public void onSuccess(AMapLocation aMapLocation) {
                double lat = aMapLocation.getLatitude();
                double lng = aMapLocation.getLongitude();
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(lat, lng));
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.title("当前位置");
                markerOptions.visible(true);
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mark_r));
                markerOptions.icon(icon);
                aMap.addMarker(markerOptions);
            }

            @Override
            public void onError() {

            }
        });
        // The listener is attached before locating starts, so the first fix already reaches it.
        mapUtils.startLocation();
    }

    /**
     * Repaints from latLngs alone: aMap.clear also wipes the rail's centre marker and any
     * search-result marker, and the camera stays where it is.
     */
    private void drawLatLng() {
        aMap.clear();
        PolygonOptions polygonOptions = new PolygonOptions();
        for (LatLng latLng : latLngs) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.title("当前位置");
            markerOptions.visible(true);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mark_r));
            markerOptions.icon(icon);
            aMap.addMarker(markerOptions);
            polygonOptions.add(latLng);
        }
        // Same stroke and fill as in moving, so loaded and hand-drawn fences look alike.
        polygonOptions.strokeWidth(15).strokeColor(Color.argb(50, 1, 1, 1)).fillColor(Color.argb(1, 1, 1, 1));
        aMap.addPolygon(polygonOptions);
    }

    @Override
    public void onClick(View v) {
        // Handles the toolbar buttons, the search button and taps on POI result rows.
        switch (v.getId()) {
            case R.id.left_icon: {
                finish();
                break;
            }
            // The right icon is hidden in onCreate, so this case does nothing.
            case R.id.right_icon: {
                break;
            }
            case R.id.right_text: {
                saves();
                break;
            }
            case R.id.fance_search_btn: {
                initSearch();
                break;
            }
            case R.id.poi_item_root: {
                // The tag is the LatLonPoint stored by the row injector in initComponent.
                LatLonPoint latLonPoint = (LatLonPoint) v.getTag();
                LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.visible(true);
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mark_r));
                markerOptions.icon(icon);
                // This marker only shows the chosen place; it is not added to latLngs, so the next
                // map tap's redraw removes it.
                aMap.addMarker(markerOptions);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                // Hides the results once a place has been chosen.
                recyclerView.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * 隐藏或者显示输入法键盘
     */
    protected void showOrHiddenInput() {
        //其弹出方法写了，如果键盘已经显示就隐藏，如果隐藏就显示也考虑了
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so it hides the keyboard opened for typing the
        // search text.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void initSearch() {
        // An empty query shows a hint toast and never starts a search.
        if (TextUtils.isEmpty(search.getText())) {
            ToastUtil.showToast(this, getString(R.string.fance_hint));
            return;
        }
        // The search is limited to the city code held by App.
        PoiSearch.Query query = new PoiSearch.Query(search.getText().toString(), "",
                App.getInstance().getCityCode());//第一个参数表示搜索字符串，
        //第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(1);//设置查询页码
        PoiSearch poiSearch = new PoiSearch(this, query);
        builder.setMessage("正在搜索数据,请稍候......");
        // The dialog stays up until one of the two search callbacks below dismisses it.
        builder.show();
        showOrHiddenInput();
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int i) {
                // 1000 is the AMap services success code. The list is shown only when that code
                // comes back with at least one POI; otherwise it is hidden and a "nothing found"
                // toast appears.
                if (1000 == i && result.getPois().size() > 0) {
                    slimAdapter.updateData(result.getPois());
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    ToastUtil.showToast(BuCheFangFanceActivity.this, "未搜索到相关信息！");
                }
                builder.dismiss();
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
                // The single-item callback only closes the dialog.
                builder.dismiss();
            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * The points in latLngs are sent: the loaded rail's vertices followed by the taps. The rail is
     * saved under the customer id taken from the intent.
     */
    public void saves() {
        // Each point is written longitude first, then a space, then latitude, then a comma. For
        // example (lat 39.9, lng 116.3) then (lat 39.8, lng 116.4) becomes "116.3 39.9,116.4
        // 39.8," with a trailing comma. An empty list sends an empty string.
        StringBuffer buffer = new StringBuffer();
        for (LatLng latLng : latLngs) {
            buffer.append(latLng.longitude).append(" ").append(latLng.latitude).append(",");
        }
        CreateRail createRail = new CreateRail();
        Logger.d("id:" + id);
        // With no id in the intent this sends 0.
        createRail.setCustomerId(id);
        createRail.setPolygon(buffer.toString());
        ZhiFangContractImpl.getInstance().createRail(createRail, new CallBackListener<Object>() {
            @Override
            public void onSuccess(Result<Object> result) {
                // Only status 200 shows the success toast and closes the screen. Any other status
                // leaves the user on the map with the dialog closed, so they can try again.
                if (200 == result.getStatus()) {
                    ToastUtil.showToast(BuCheFangFanceActivity.this, "保存成功！");
                    finish();
                }
                builder.dismiss();
            }

            @Override
            public void onLoading() {
                builder.setMessage("正在保存数据,请稍候......");
                builder.show();
            }

            @Override
            public void onError(String msg) {
                Logger.e("createRail ---onError " + msg);
                builder.dismiss();
            }
        });
    }

    /**
     * Reverse-geocode listener: on code 1000 it logs the formatted address and the query, and a
     * forward geocode result is logged as it is.
     */
    private GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            if (1000 == rCode) {
                Logger.d("onRegeocodeSearched:" + result.getRegeocodeAddress().getFormatAddress() + "," + result.getRegeocodeQuery());
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            Logger.d("onGeocodeSearched:" + geocodeResult.toString());
        }
    };
}
