/*
 * Lets the user pick a service point on an AMap 2D map and returns that point and its address to
 * the screen that launched it. Startup wires the map, then MapUtils starts locating; the first fix
 * becomes the initial selection. Each map tap replaces the selection and starts an asynchronous
 * reverse geocode whose callback rewrites the address later. The fields result and address are
 * shared by the location callback, the tap handler, the geocode listener and the confirm button,
 * which reads whatever they hold when it is pressed.
 */
package com.renvoto.antlink.activitys.me;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.R;
import com.renvoto.antlink.ui.ToolBarUtils;
import com.renvoto.antlink.utils.MapUtils;

public class SelectServiceAreaActivity extends AppCompatActivity implements View.OnClickListener {
    private MapView mMapView = null;
    private AMap aMap;
    private UiSettings uiSettings;
    private GeocodeSearch geocoderSearch;
    private MapUtils mapUtils;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Selected point: null until a location fix or a map tap arrives, and sent back unchanged as
     * the "latlng" extra.
     */
    private LatLng result;
    /**
     * Starts empty; a location fix sets it at once, while a tap only changes it after the reverse
     * geocode succeeds.
     */
    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service_area);

        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.service_area)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{
                        R.id.left_icon
                }, this)
                .build();
        //获取地图控件引用
        mMapView = findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        // The listener is attached here, before any tap can start a reverse geocode query.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
        findViewById(R.id.map_enter).setOnClickListener(this);

        // A new instance's aMap is always null here, so map setup and locating run once per
        // activity instance.
        if (aMap == null) {
            aMap = mMapView.getMap();
            uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            mapUtils = new MapUtils(true);
            initMapUtils();
        }
    }

    private void initMapUtils() {
        mapUtils.initLocation(this);
        mapUtils.setListener(new MapUtils.ResultListener() {
            @Override
            public void onSuccess(AMapLocation aMapLocation) {
                Logger.d("initMapUtils  --- onSuccess:" + aMapLocation.getAddress());
                double lat = aMapLocation.getLatitude();
                double lon = aMapLocation.getLongitude();
                Logger.v("pcw","lat : " + lat + " lon : " + lon);
                // A fix sets the selection and the address together, so confirming right after it
                // returns a matching pair.
                result = new LatLng(lat,lon);
                address = aMapLocation.getAddress();
//                显示地址半径圆
                aMap.addCircle(new CircleOptions()
                        .center(new LatLng(lat,lon))
                        .radius(1000)
                        .fillColor(Color.argb(127, 135, 206, 235)).strokeWidth(0));
                // Zoom 15 keeps the whole 1000 m circle in view around the centred point.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon),15f));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(lat,lon));
                // Anchor 0.5/0.5 puts the icon's centre, not its bottom edge, on the point.
                markerOptions.anchor(0.5f,0.5f);
                markerOptions.title("当前位置");
                markerOptions.visible(true);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mark_r)));
                aMap.addMarker(markerOptions);
            }

            // On failure nothing is set, so result stays null and address empty until the user
            // taps the map.
            @Override
            public void onError() {

            }
        });
        mapUtils.startLocation();
        //点地图某一点，地图中心移至该点
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Clearing first removes the earlier circle and marker, including those from the
                // location fix, so only one selection is ever drawn.
                aMap.clear();
                result = latLng;
//                显示地址半径圆
                aMap.addCircle(new CircleOptions()
                        .center(result)
                        .radius(1000)
                        .fillColor(Color.argb(127, 135, 206, 235)).strokeWidth(0));
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(result,15f));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(result);
                markerOptions.anchor(0.5f,0.5f);
                markerOptions.title("当前位置");
                markerOptions.visible(true);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mark_r)));
                aMap.addMarker(markerOptions);

                // Looks up an address within 200 m of the point using AMap coordinates; the answer
                // arrives in onRegeocodeSearched, so until then address still describes the
                // previous selection.
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(result.latitude,result.longitude),200,GeocodeSearch.AMAP);
                 geocoderSearch.getFromLocationAsyn(query);
            }
        });
    }


    private GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            Logger.d("onGeocodeSearched:"+geocodeResult.toString());
        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
            // On any code other than the AMap search success code the previous address is kept.
            if (AMapException.CODE_AMAP_SUCCESS == resultCode) {
                // On success address is replaced with the formatted address of the most recently
                // returned query.
                address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                Logger.d("onRegeocodeSearched:" + regeocodeResult.getRegeocodeAddress().getFormatAddress() + ","
                + regeocodeResult.getRegeocodeQuery());
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.map_enter:
                // If no fix or tap has happened yet, "latlng" is null and "address" is empty.
                Intent intent = getIntent();
                intent.putExtra("latlng",result);
                intent.putExtra("address",address);
                // The launching intent is reused as the result, so the caller's own extras come
                // back with it.
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the location client before the MapView, so no late fix reaches a destroyed map.
        mapUtils.destroyLocation();
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView has to receive each lifecycle call from its activity; onResume, onPause,
        // onSaveInstanceState and onDestroy here do that.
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
