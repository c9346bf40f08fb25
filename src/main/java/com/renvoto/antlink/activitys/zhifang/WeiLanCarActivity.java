/*
 * Lets the user draw a fence polygon on an AMap map for the device stored in
 * App.getInstance().carDev, and save it through the API request helper. onCreate builds the
 * toolbar and map, reads that device, and calls getEBList, which fetches the device's barriers and
 * draws the first one with moving. Each map tap appends a vertex to latLngs and redraws everything
 * with drawLatLng. The search button runs a POI search that fills the list; tapping a row drops a
 * marker there and moves the camera. The toolbar's save text calls setEBList, which builds a
 * barrier from latLngs and sends it once the fetch has returned. Every request's Disposable goes
 * into mCD, which onDestroy clears.
 */
package com.renvoto.antlink.activitys.zhifang;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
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
import com.prinera.sabsdk.api.client.API;
import com.prinera.sabsdk.api.client.PublicBean.DevBean;
import com.prinera.sabsdk.api.client.PublicBean.ElectricBarrierdData;
import com.prinera.sabsdk.api.client.QuestBean.GetElectricBarrier;
import com.prinera.sabsdk.api.client.QuestBean.SetElectricBarrier;
import com.prinera.sabsdk.api.client.RtQuestBean.RtGetElectricBarrier;
import com.prinera.sabsdk.utils.ACtools;
import com.prinera.sabsdk.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;
import com.renvoto.antlink.utils.MapUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

import org.json.JSONObject;

/**
 * 栅栏
 */
public class WeiLanCarActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the query text that initSearch reads; an empty field only triggers the hint toast.
     */
    private EditText search;
    private RecyclerView recyclerView;
    private SlimAdapter slimAdapter;
    private UiSettings uiSettings;
    /**
     * Read from the launching Intent's "id" extra, falling back to 0 when the extra is absent.
     */
    private int id = 0;
    private GeocodeSearch geocoderSearch;
    private MapView mMapView = null;
    private AMap aMap;
    private MapUtils mapUtils;
    /**
     * One dialog is shared by search and save. initSearch overwrites the message set in onCreate,
     * so after the first search every later show keeps the search message.
     */
    private ProgressDialog builder;
    /**
     * Fence vertices in the order they were tapped; that order is the polygon's edge order. In the
     * shown code entries are only ever added, from onMapClick.
     */
    private List<LatLng> latLngs;
    private String TAG = "GuiJiCarActivity";
    /**
     * Every subscription made here is added to this container, so clearing it in onDestroy
     * disposes requests that are still in flight.
     */
    private CompositeDisposable mCD;
    /**
     * Supplies DevType and DevID to every barrier request; it must be set before this screen is
     * created, because onCreate dereferences it through getEBList.
     */
    DevBean mDev;
    /**
     * Rebuilt inside each save request's flatMap and passed as the full list to
     * SetElectricBarrier.
     */
    private ArrayList<ElectricBarrierdData> mEBList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bu_che_fang_fance);
        // The back icon and the right-hand text both route to onClick, where the back icon
        // finishes the screen and the text starts a save.
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.buchefang_weilan)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .show(R.id.right_text)
                .setTitle(R.id.right_text, "保存")
                .setOnClick(new int[]{R.id.left_icon, R.id.right_text}, this)
                .build();
        builder = new ProgressDialog(this);
        builder.setMessage("正在保存数据,请稍候......");
        // The value is read here and not referenced again in this class.
        id = getIntent().getIntExtra("id", 0);
        latLngs = new ArrayList<>();
        // Must run before getEBList, because moving draws on aMap, which initComponent obtains.
        initComponent(savedInstanceState);
        // Assigned before getEBList so that its onSubscribe can add the Disposable; a null
        // container there would throw.
        mCD = API.GetCompositeDisposable();
        mDev = App.getInstance().carDev;
        getEBList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AMap's MapView needs each lifecycle callback forwarded to it to pause and resume
        // rendering.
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

    /**
     * Disposes pending requests and clears the shared device, so a device must be set again before
     * the next launch. The map is destroyed with the screen.
     */
    @Override
    protected void onDestroy() {
        // A request still loading keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
        mCD.clear();
        App.getInstance().carDev = null;
        mMapView.onDestroy();
    }

    /**
     * Wires the search button, the POI result list and the map. The map listener installed here is
     * the only place vertices are added to latLngs.
     */
    private void initComponent(Bundle savedInstanceState) {
        search = findViewById(R.id.fance_search);
        findViewById(R.id.fance_search_btn).setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_poi);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Turned off so the list scrolls smoothly inside its parent layout instead of fighting it
        // for nested scroll events.
        recyclerView.setNestedScrollingEnabled(false);
        slimAdapter = SlimAdapter.create();
        slimAdapter.register(R.layout.poi_item, new SlimInjector<PoiItem>() {
            @Override
            public void onInject(PoiItem data, IViewInjector injector) {
                // Each row shows area name, title and snippet joined by spaces. The row's tag
                // carries the POI's LatLonPoint, which onClick casts back to read the coordinates.
                injector.text(R.id.poi_item_name, data.getAdName() + " " + data.getTitle() + " " + data.getSnippet())
                        .text(R.id.poi_item_snippet, data.getSnippet())
                        .tag(R.id.poi_item_root, data.getLatLonPoint())
                        .clicked(R.id.poi_item_root, WeiLanCarActivity.this);
            }
        }).attachTo(recyclerView);
        mMapView = findViewById(R.id.map);
        // The saved state must be forwarded to the MapView before getMap is called, or the map is
        // not set up.
        mMapView.onCreate(savedInstanceState);
        // The null check keeps an existing map reference if initComponent runs again on this
        // instance.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {// 点击地图时追加围栏顶点并重绘
                latLngs.add(latLng);
                drawLatLng();
            }
        });
    }

    private GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult
                                                result, int rCode) {
            // Only result code 1000 is logged; every other code is dropped without any message.
            if (1000 == rCode) {
                Logger.d("onRegeocodeSearched:" + result.getRegeocodeAddress().getFormatAddress() + "," + result.getRegeocodeQuery());
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            Logger.d("onGeocodeSearched:" + geocodeResult.toString());
        }
    };

    /**
     * Registers the result listener before startLocation so the first fix is delivered to it. A
     * fix moves the camera to that point at zoom 15 and adds a marker there; onError does nothing.
     */
    private void initMapUtils() {
        mapUtils.initLocation(this);
        mapUtils.setListener(new MapUtils.ResultListener() {
            @Override
            public void onSuccess(AMapLocation aMapLocation) {
                double latitude = aMapLocation.getLatitude();//获取纬度
                double longitude = aMapLocation.getLongitude();//获取经度
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15f));
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(latitude, longitude));
                markerOption.anchor(0.5f, 0.5f);
                markerOption.title("当前位置").visible(true);
                markerOption.icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.mark_r)));
                aMap.addMarker(markerOption);
            }

            @Override
            public void onError() {

            }
        });
        mapUtils.startLocation();
    }

    /**
     * Redraws from scratch. clear also wipes the fetched fence and any search marker, then one
     * marker per vertex and a polygon through all of them are added. For example, three taps give
     * three markers and a triangle, and a single tap gives one marker and a one-point polygon.
     */
    private void drawLatLng() {
        aMap.clear();
        PolygonOptions polygonOptions = new PolygonOptions();
        for (LatLng latLng : latLngs) {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.title("当前位置").visible(true);
            markerOption.icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.mark_r)));
            aMap.addMarker(markerOption);
            polygonOptions.add(latLng);
        }
        // A stroke alpha of 50 out of 255 is about 20% opacity; a fill alpha of 1 leaves the
        // inside almost fully transparent.
        polygonOptions.strokeWidth(15) // 多边形的边框
                .strokeColor(Color.argb(50, 1, 1, 1)) // 边框颜色
                .fillColor(Color.argb(1, 1, 1, 1)); // 多边形的填充色
        aMap.addPolygon(polygonOptions);
    }

    @Override
    public void onClick(View v) {
        // Receives clicks from the toolbar, the search button and every POI row, dispatching on
        // the clicked view's id.
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.fance_search_btn:
                initSearch();
                break;
            case R.id.poi_item_root:
                // The tag was set in onInject, so the cast holds for every row produced by the
                // adapter.
                LatLonPoint latLonPoint = (LatLonPoint) v.getTag();
                LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(latLng);
                markerOption.anchor(0.5f, 0.5f);
                markerOption.visible(true);
                markerOption.icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.mark_r)));
                // The marker is added without clearing the map, so it stays until the next map tap
                // runs drawLatLng, which clears it.
                aMap.addMarker(markerOption);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
                // The list is hidden once a result is chosen; the next successful search shows it
                // again.
                recyclerView.setVisibility(View.GONE);
                break;
            case R.id.right_text:
                setEBList();
                break;
        }
    }

    /**
     * toggleSoftInput flips the keyboard's current state, so calling it when the keyboard is
     * already closed opens it.
     */
    protected void showOrHiddenInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //如果当前状态是打开了键盘那么就会被隐藏，如果当前状态是隐藏的那么就会显示出来
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Searches POIs by the typed keyword within the city code held by App, asking for page 1 with
     * up to 10 results, and shows them in the list.
     */
    protected void initSearch() {
        if (TextUtils.isEmpty(search.getText())) {
            ToastUtil.showToast(this, getString(R.string.fance_hint));
        } else {
            PoiSearch.Query query = new PoiSearch.Query(search.getText().toString(), "", App.getInstance().getCityCode());//建立PoiSearch的请求参数
            query.setPageSize(10);// 设置每页返回多少条数据
            query.setPageNum(1);//设置查询页码
            PoiSearch poiSearch = new PoiSearch(this, query);
            builder.setMessage("正在搜索数据,请稍候......");
            // The dialog is shown before the asynchronous call, and both result callbacks dismiss
            // it.
            builder.show();
            showOrHiddenInput();
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int i) {
                    // Results appear only when the code is 1000 and at least one POI came back;
                    // any other outcome hides the list and shows the "nothing found" toast.
                    if (1000 == i && poiResult.getPois().size() > 0) {
                        slimAdapter.updateData(poiResult.getPois());
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        ToastUtil.showToast(WeiLanCarActivity.this, "未搜索到相关信息！");
                    }
                    builder.dismiss();
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {
                    builder.dismiss();
                }
            });
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * 画围栏
     */
    private void moving(List<ElectricBarrierdData.AreaBean> areaBeanList) {
        // Draws a fetched area as markers plus a polygon, then animates the camera so that every
        // vertex fits inside the view.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        aMap.clear();
        PolygonOptions polygonOptions = new PolygonOptions();
        for (ElectricBarrierdData.AreaBean area : areaBeanList) {
            LatLng latLng = new LatLng(area.Lat, area.Lng);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.visible(true);
            markerOption.icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.mark_r)));
            // The bounds are built from the positions of the added markers. The 50 passed to
            // newLatLngBounds below is the padding in pixels kept between those bounds and the
            // map's edges.
            boundsBuilder.include(aMap.addMarker(markerOption).getPosition());
            polygonOptions.add(latLng);
        }
        polygonOptions.strokeWidth(15) // 多边形的边框
                .strokeColor(Color.argb(50, 1, 1, 1)) // 边框颜色
                .fillColor(Color.argb(1, 1, 1, 1)); // 多边形的填充色
        aMap.addPolygon(polygonOptions);
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
    }

    private void getEBList() {
        // Fetches the device's barrier list, parses it with Gson and draws only the first
        // barrier's Area; any further barriers are not shown.
        API.RxQuest4Bean(new GetElectricBarrier(mDev.DevType, mDev.DevID))
                .flatMapObservable(new Function<JSONObject, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(@NonNull final JSONObject object) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<JSONObject>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<JSONObject> e) throws Exception {
                                RtGetElectricBarrier rtGetEB = ACtools.GSON.fromJson(object.toString(), RtGetElectricBarrier.class);
                                Log.e(TAG, "apply: " + object.toString());
                                // A missing list and an empty list both lead to the "no fence set"
                                // toast and leave the map as it is.
                                if (rtGetEB.ElectricBarrier != null && rtGetEB.ElectricBarrier.size() > 0) {
                                    moving(rtGetEB.ElectricBarrier.get(0).Area);
                                } else {
                                    ToastUtils.showShortToast("未设置围栏");
                                }
                            }
                        });
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Kept in mCD so that leaving the screen cancels the fetch.
                        mCD.add(d);
                        ToastUtils.showShortToast("获取中...");
                    }

                    @Override
                    public void onNext(@NonNull JSONObject j) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log.e(TAG, "onComplete");
                    }
                });
    }

    /**
     * Unlike setEBList, this keeps the device's existing barriers and appends the new one, always
     * named "围栏1" with Property 1. For example, a device with two barriers is sent a list of
     * three.
     */
    private void appendEBList() {
        ElectricBarrierdData ebc = new ElectricBarrierdData();
        ebc.Name = "围栏1";
        ebc.Property = 1;
        ebc.Area = new ArrayList<>();
        for (LatLng ll : latLngs) {
            ElectricBarrierdData.AreaBean bean = new ElectricBarrierdData.AreaBean();
            bean.Lat = ll.latitude;
            bean.Lng = ll.longitude;
            ebc.Area.add(bean);
        }
        // The Set request is built only after the Get succeeds; if the Get fails, the Set is never
        // sent and onError shows the failure toast.
        API.RxQuest4Bean(new GetElectricBarrier(mDev.DevType, mDev.DevID)).flatMap(new Function<JSONObject, SingleSource<JSONObject>>() {
            @Override
            public SingleSource<JSONObject> apply(JSONObject object) throws Exception {
                RtGetElectricBarrier rtGetEB = ACtools.GSON.fromJson(object.toString(), RtGetElectricBarrier.class);
                Log.e(TAG, "apply: " + object.toString());
                // Cleared first so that repeated saves do not accumulate copies of earlier lists.
                mEBList.clear();
                // A response without a list still saves, and the list sent then holds only the new
                // barrier.
                if (rtGetEB.ElectricBarrier != null) {
                    mEBList.addAll(rtGetEB.ElectricBarrier);
                }
                mEBList.add(ebc);
                return API.RxQuest4Bean(new SetElectricBarrier(mDev.DevType, mDev.DevID, mEBList));
            }
        }).subscribe(new SingleObserver<JSONObject>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                mCD.add(d);
                ToastUtils.showShortToast("设置中...");
            }

            @Override
            public void onSuccess(@NonNull JSONObject object) {
                Log.e(TAG, "onSuccess: " + object.toString());
                ToastUtils.showShortToast("设置成功");
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Log.e(TAG, "onError: " + e.getStackTrace());
                ToastUtils.showShortToast("设置失败,请查看日志");
            }
        });
    }

    /**
     * Saves the tapped vertices as the device's only barrier. The existing list is fetched and
     * parsed but not merged: mEBList is cleared and holds just the new barrier, so any barriers
     * already on the device are replaced. With no taps nothing is sent.
     */
    private void setEBList() {
        if (latLngs.size() == 0) {
            ToastUtils.showShortToast("未设置围栏");
            return;
        }
        ElectricBarrierdData ebc = new ElectricBarrierdData();
        ebc.Name = "围栏1";
        ebc.Property = 1;
        ebc.Area = new ArrayList<>();
        // Each tapped vertex becomes an AreaBean in tap order, so the saved polygon keeps the
        // drawn edge order.
        for (LatLng ll : latLngs) {
            ElectricBarrierdData.AreaBean bean = new ElectricBarrierdData.AreaBean();
            bean.Lat = ll.latitude;
            bean.Lng = ll.longitude;
            ebc.Area.add(bean);
        }
        // The Get and Set run in sequence through flatMap. A failure in either step reaches
        // onError, and a failed Get means no Set is issued.
        API.RxQuest4Bean(new GetElectricBarrier(mDev.DevType, mDev.DevID)).flatMap(new Function<JSONObject, SingleSource<JSONObject>>() {
            @Override
            public SingleSource<JSONObject> apply(JSONObject object) throws Exception {
                RtGetElectricBarrier rtGetEB = ACtools.GSON.fromJson(object.toString(), RtGetElectricBarrier.class);
                Log.e(TAG, "apply: " + object.toString());
                // The list is cleared before the single new barrier is added, so a repeated save
                // sends one entry rather than a growing list.
                mEBList.clear();
                mEBList.add(ebc);
                return API.RxQuest4Bean(new SetElectricBarrier(mDev.DevType, mDev.DevID, mEBList));
            }
        }).subscribe(new SingleObserver<JSONObject>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Kept in mCD so that leaving the screen cancels the pending save.
                mCD.add(d);
                ToastUtils.showShortToast("设置中...");
            }

            @Override
            public void onSuccess(@NonNull JSONObject object) {
                Log.e(TAG, "onSuccess: " + object.toString());
                ToastUtils.showShortToast("设置成功");
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Only the stack trace is printed here; the user sees a generic failure toast that
                // points to the log.
                e.printStackTrace();
                ToastUtils.showShortToast("设置失败,请查看日志");
            }
        });
    }
}
