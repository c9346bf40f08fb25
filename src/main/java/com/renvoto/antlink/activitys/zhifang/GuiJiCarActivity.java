/*
 * Shows one device's track for a chosen day on an AMap 2D map. The user picks a date, and the
 * search button pages through the device's event list for that local day. It fetches each event's
 * details and appends them as track points to the shared mDevPointList. When a page comes back
 * less than full, the callback sorts the points by time, converts them from GPS to map coordinates
 * and draws them as one polyline with the camera fitted around them. The device is read from the
 * application object's carDev in onCreate, and the field is set to null in onDestroy.
 */
package com.renvoto.antlink.activitys.zhifang;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.PolylineOptions;
import com.prinera.sabsdk.api.client.API;
import com.prinera.sabsdk.api.client.PublicBean.DevBean;
import com.prinera.sabsdk.api.client.PublicBean.EventInfoBean;
import com.prinera.sabsdk.api.client.PublicBean.TrackPoint;
import com.prinera.sabsdk.api.client.QuestBean.GetDevEventInfo;
import com.prinera.sabsdk.api.client.QuestBean.GetDevEventListByTime;
import com.prinera.sabsdk.api.client.RtQuestBean.RtGetDevEventInfo;
import com.prinera.sabsdk.api.client.RtQuestBean.RtGetDevEventListByTime;
import com.prinera.sabsdk.api.core.RxCallBack;
import com.prinera.sabsdk.utils.ACtools;
import com.prinera.sabsdk.utils.Logs;
import com.prinera.sabsdk.utils.TimeTools;
import com.prinera.sabsdk.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * @Description: 轨迹
 */
public class GuiJiCarActivity extends AppCompatActivity implements View.OnClickListener {

    private MapView mapView;
    private AMap aMap;
    private TextView tv_date;

    private String dateStr = "";// 查询的日期
    /**
     * Filled from the launching intent's "id" extra, defaulting to 0 when the extra is absent.
     */
    private int id = 0;

    /**
     * Device whose track is queried; its DevType and DevID go into every request built in
     * QueryTrackPoint.
     */
    DevBean mDev;

    /**
     * Progress dialog built with its waiting message in initComponent.
     */
    private ProgressDialog builder;
    /**
     * Collects the disposables of the paged list requests and of each per-event detail request, so
     * onDestroy can clear them in one call.
     */
    private CompositeDisposable mCD;
    private String TAG = GuiJiCarActivity.class.getSimpleName();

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
        // The map view must receive the activity's lifecycle calls, here and in the overrides
        // below, because it keeps its own rendering state.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Missing extra yields 0.
        id = getIntent().getIntExtra("id", 0);

        initComponent();
        mCD = API.GetCompositeDisposable();
        // Read once at creation; a later change to App.carDev does not reach this screen, and
        // onDestroy sets that field to null.
        mDev = App.getInstance().carDev;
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
        super.onDestroy();
        // Disposes every request still running, so no callback reaches the activity after it is
        // gone.
        mCD.clear();
        App.getInstance().carDev = null;
        mapView.onDestroy();
    }

    // 从DatePicker获取日期
    protected void showDatePicker() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        new DatePickerDialog(this, R.style.timePickDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                final StringBuffer dateStr = new StringBuffer();
                dateStr.append(year);
                dateStr.append("-");
                dateStr.append(String.format("%02d", month + 1));
                dateStr.append("-");
                dateStr.append(dayOfMonth);
                Logger.d(year + ":" + month + ":" + dayOfMonth);

                Logger.d(dateStr.toString());
                // Only the outer field drives the search; the local buffer of the same name
                // shadows it, hence the qualified access.
                GuiJiCarActivity.this.dateStr = dateStr.toString();
                tv_date.setText(GuiJiCarActivity.this.dateStr);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).show();

    }

    /**
     * Draws the collected points, so it is called only when mDevPointList is non-empty. It sorts
     * them by time so the line follows the order of travel, then clears earlier overlays so
     * repeated searches do not stack.
     */
    private void initGuiJi() {
        Collections.sort(mDevPointList, new Comparator<TrackPoint>() {
            @Override
            public int compare(TrackPoint o1, TrackPoint o2) {
                return o1.time.compareTo(o2.time);
            }
        });
        aMap.clear();
        List<LatLng> mDevPathLatLngList = new ArrayList<>();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        CoordinateConverter converter = new CoordinateConverter(this);
        // Input points are treated as raw GPS coordinates and converted to the map's coordinate
        // system one at a time.
        converter.from(CoordinateConverter.CoordType.GPS);
        for (TrackPoint tp : mDevPointList) {
            DPoint gpsPoint = new DPoint();
            gpsPoint.setLatitude(tp.lat);
            gpsPoint.setLongitude(tp.lng);
            // Starts as the unconverted coordinate, so a point whose conversion throws is still
            // drawn and included in the bounds at its raw position.
            LatLng latLng = new LatLng(tp.lat, tp.lng);
            try {
                converter.coord(gpsPoint);
                DPoint dPoint = converter.convert();
                latLng = new LatLng(dPoint.getLatitude(), dPoint.getLongitude());
            } catch (Exception e) {
                e.printStackTrace();
            }
            boundsBuilder.include(latLng);
            mDevPathLatLngList.add(latLng);
        }

        // Opaque blue line, 10 pixels wide, through all points in time order.
        aMap.addPolyline(new PolylineOptions().addAll(mDevPathLatLngList).width(10)
                .color(Color.argb(255, 0, 0, 255)));
        // Fits the camera to every point with 50 pixels of padding; building the bounds needs at
        // least one included point, which the size check before the call ensures.
        aMap.animateCamera(CameraUpdateFactory
                .newLatLngBounds(boundsBuilder.build(), 50));
    }

    private void initComponent() {
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");
        tv_date = findViewById(R.id.select_date);
        tv_date.setOnClickListener(this);
        findViewById(R.id.btn_search_guiji).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.select_date:
                showDatePicker();
                break;
            case R.id.btn_search_guiji:
                // No query runs until a date has been picked, because dateStr starts empty.
                if (TextUtils.isEmpty(dateStr)) {
                    ToastUtil.showToast(GuiJiCarActivity.this, getString(R.string.yundongguiji_hint));
                    return;
                }
                Log.e(TAG, "" + dateStr);
                // Covers the whole chosen local day; QueryTrackPoint converts both ends to UTC and
                // starts at offset 0, which resets the point list.
                QueryTrackPoint(dateStr + " 00:00:00", dateStr + " 23:59:59", 0, new RxCallBack() {
                    @Override
                    public void onStart(Disposable t) {
                        ToastUtils.showShortToast("开始查询");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: " + e.getMessage());
                        ToastUtils.showShortToast("查询失败,请查看日志");
                    }

                    @Override
                    public void onComplete() {
                        // Reports the total across all pages, then draws only when at least one
                        // point arrived.
                        ToastUtils.showShortToast("查询完成,共" + mDevPointList.size() + "条数据");
                        if (mDevPointList.size() > 0) {
                            initGuiJi();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Fetches one page of up to mQueryLimit event IDs starting at offset curIdx, then requests
     * each event's details. Each detail becomes a track point, and the method calls itself with
     * the next offset while pages come back full. The same callback is passed through every page,
     * so onStart fires only for offset 0 and onComplete or onError ends the whole run.
     */
    private void QueryTrackPoint(String begintime, String endtime, final int curIdx, final RxCallBack callBack) {
        // Only the first page resets shared state; later pages append to the points already
        // gathered.
        if (curIdx == 0) {
            mDevPointList.clear();
            callBack.onStart(null);
        }
        // Arguments in order are device type and ID, UTC begin and end, offset, page size 100,
        // then 1, and 5 for device type 29 or 1 otherwise.
        GetDevEventListByTime rqGetDevEventListByTime = new GetDevEventListByTime(mDev.DevType,
                mDev.DevID,
                TimeTools.hcLocal2Utc(
                        begintime),
                TimeTools.hcLocal2Utc(
                        endtime),
                curIdx,
                mQueryLimit,
                1,
                mDev.DevType == 29 ? 5 : 1
        );
        // Turns the single list response into a stream of event details. The stream completes when
        // every ID in the page has produced a detail, or at once when the page holds no IDs.
        API.RxQuest4Bean(rqGetDevEventListByTime)
                .flatMapObservable(new Function<JSONObject, ObservableSource<EventInfoBean>>() {
                    @Override
                    public ObservableSource<EventInfoBean> apply(
                            @NonNull final JSONObject object) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<EventInfoBean>() {
                            @Override
                            public void subscribe(
                                    @NonNull final ObservableEmitter<EventInfoBean> e) throws
                                    Exception {
                                final RtGetDevEventListByTime eventIDListBean =
                                        ACtools.GSON
                                                .fromJson(
                                                        object.toString(),
                                                        RtGetDevEventListByTime.class);
                                if (eventIDListBean.EventIDList != null && eventIDListBean
                                        .EventIDList
                                        .size() > 0) {
                                    // Detail requests run concurrently and can finish in any
                                    // order, so a shared counter decides when the last one has
                                    // arrived.
                                    final AtomicInteger atomicInteger = new AtomicInteger(0);
                                    final int size = eventIDListBean.EventIDList.size();
                                    for (String id : eventIDListBean.EventIDList) {
                                        API.RxQuest4Bean(new GetDevEventInfo(mDev.DevID, id))
                                                .subscribe(new SingleObserver<JSONObject>() {

                                                    @Override
                                                    public void onSubscribe(
                                                            @NonNull Disposable d) {
                                                        mCD.add(d);
                                                    }

                                                    @Override
                                                    public void onSuccess(
                                                            @NonNull JSONObject infoJsonObject) {
                                                        RtGetDevEventInfo info = ACtools.GSON
                                                                .fromJson(infoJsonObject.toString(),
                                                                        RtGetDevEventInfo.class);
                                                        int received = atomicInteger
                                                                .addAndGet(1);
                                                        e.onNext(info.EventInfo);
                                                        // The page completes only once the count equals the
                                                        // number of IDs.
                                                        if (size == received) {
                                                            e.onComplete();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(@NonNull Throwable throwable) {
                                                        Logs.e("GetDevEventInfo:onError");
                                                        // The first failure ends the page with an error,
                                                        // which reaches the callback; later ones are
                                                        // dropped.
                                                        e.tryOnError(throwable);
                                                    }
                                                });
                                    }
                                } else {
                                    // An empty or missing ID list still completes the page;
                                    // onComplete then sees that the list did not grow and ends the
                                    // query.
                                    e.onComplete();
                                }
                            }
                        });
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<EventInfoBean>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        mCD.add(d);
                    }

                    @Override
                    public void onNext(@NonNull EventInfoBean eventInfoBean) {
                        // An event with an empty DevID ends this page early: the page is disposed,
                        // so its own completion does not follow, and onComplete runs the page-full
                        // check once.
                        if (TextUtils.isEmpty(eventInfoBean.DevID)) {
                            disposable.dispose();
                            onComplete();
                        } else {
                            mDevPointList
                                    .add(
                                            TrackPoint.Event2TP(eventInfoBean));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        callBack.onError(e);
                    }

                    // A page is full when the list has grown to curIdx + mQueryLimit. For example,
                    // 100 points after the first page (offset 0) is not below 100, so offset 100
                    // is queried. If that page adds 37 points, 137 is below 200 and the callback
                    // completes.
                    @Override
                    public void onComplete() {
                        // 本页已满则继续查询下一页
                        if (mDevPointList.size() < curIdx + mQueryLimit) {
                            callBack.onComplete();
                        } else {
                            QueryTrackPoint(begintime, endtime, curIdx + mQueryLimit, callBack);
                        }
                    }
                });
    }

    /**
     * Page size for event ID queries, also the step by which the offset advances between pages.
     */
    final private int mQueryLimit = 100;
    /**
     * Track points gathered across every page of the current query; QueryTrackPoint clears it on
     * the first page, the paging check reads its size, and initGuiJi sorts and draws it.
     */
    private List<TrackPoint> mDevPointList = new ArrayList<TrackPoint>();

}
