/*
 * Shows one rail-out record on a map: a marker at its position, the customer's fence drawn as a
 * polygon with a marker at each vertex, and the user's avatar cropped to a circle. On opening, it
 * marks the record read on the server and, on success, broadcasts "zhifang.initUnRead". Leaving
 * through the back icon or the back key broadcasts "refresh.yuejie" and "refresh.message" so list
 * screens reload. The MapView receives the activity's lifecycle calls from onCreate, onResume,
 * onPause, onSaveInstanceState and onDestroy.
 */
package com.renvoto.antlink.activitys.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolygonOptions;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.LatLngs;
import com.renvoto.antlink.model.RailoutModel;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToolBarUtils;

import java.util.ArrayList;
import java.util.List;

public class YueJieDetailActivity extends AppCompatActivity implements
        View.OnClickListener {

    private MapView mapView;
    private AMap aMap;
    /**
     * Record taken from the "data" extra. onCreate, initData and initRail all read it.
     */
    private RailoutModel railout;
    private ImageView header;
    /**
     * Progress dialog. initRail's onLoading replaces the message set at creation before showing
     * it.
     */
    private ProgressDialog builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yue_jie_detail);

        ToolBarUtils.getInstance(this, R.id.toolbar).setTitleRes(R.id.toolbar_title, R.string.jiarenyuejie_title)
                .setIcon(R.id.left_icon, R.drawable.ic_back).show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();

        // Must be present, because the next call and initData dereference it straight away.
        railout = (RailoutModel) getIntent().getSerializableExtra("data");

        // Marks the record read on the server as soon as the screen opens. A failure is only
        // logged.
        MeContractImpl.getInstance().SetRailoutReaded(railout.getRailoutId(), App.getInstance().getCurrentUser().getCustomerId(),
                new CallBackListener<Object>() {
                    @Override
                    public void onLoading() {
                    }

                    @Override
                    public void onSuccess(Result<Object> result) {
                        if (200 == result.getStatus()) {
                            sendBroadcast(new Intent("zhifang.initUnRead"));
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Logger.d(errorMsg);
                    }
                });

        mapView = findViewById(R.id.yuejie_detail_map);
        // The MapView gets onCreate with the saved state before initData calls getMap.
        mapView.onCreate(savedInstanceState);
        header = findViewById(R.id.yuejie_detail_header);
        Picasso.with(this)
                .load("http://app.server.example/" + App.getInstance().getCurrentUser().getAvatar())
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        // Circular crop: take the centred square of side min(width, height), then
                        // paint it as a circle of radius size/2. For example, a 300x200 source
                        // gives size 200, x = 50, y = 0.
                        int size = Math.min(source.getWidth(), source.getHeight());

                        int x = (source.getWidth() - size) / 2;
                        int y = (source.getHeight() - size) / 2;

                        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                        // createBitmap can return the source itself when the square covers all of
                        // it. The source is recycled only when a new bitmap was made, since
                        // Picasso expects a transformation to recycle an input it replaces.
                        if (squaredBitmap != source) {
                            source.recycle();
                        }

                        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        // The circle lies inside the square, so CLAMP never needs to stretch edge
                        // pixels.
                        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                        paint.setAntiAlias(true);

                        float r = size / 2f;
                        canvas.drawCircle(r, r, r, paint);

                        // Its pixels have already been drawn into bitmap, so it can be freed
                        // before returning.
                        squaredBitmap.recycle();
                        return bitmap;
                    }

                    @Override
                    public String key() {
                        return "";
                    }
                })
                .into(header);

        builder = new ProgressDialog(this);
        builder.setMessage("正在保存数据,请稍候......");
        // initData runs first so that aMap is set before the fence callback draws on it in moving.
        initData();

        initRail();
    }

    private void initData() {
        // The map object is fetched only once.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(railout.getLat(), railout.getLng()));
        markerOption.title(railout.getName() + "");
        // Anchoring at (0.5, 0.5) centres the marker icon on the record's position.
        markerOption.anchor(0.5f, 0.5f);
        markerOption.visible(true);
        aMap.addMarker(markerOption);
        // The bounds cover a single point, so the camera moves to centre the marker, with 50 px
        // padding.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(markerOption.getPosition());
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
        aMap.animateCamera(cameraUpdate);
    }

    private void initRail() {
        // The fence is fetched for the record's customer, not for the signed-in user.
        ZhiFangContractImpl.getInstance().getRail(railout.getCustomerId(), new CallBackListener<LatLngs>() {
            @Override
            public void onLoading() {
                builder.setMessage("正在获取数据,请稍候......");
                builder.show();
            }

            @Override
            public void onSuccess(Result<LatLngs> result) {
                // Only status 200 draws the fence. The dialog is dismissed in every outcome.
                if (200 == result.getStatus()) {
                    List<LatLngs> list = result.getList();
                    List<LatLng> latLngs = new ArrayList<>();
                    // Each server point becomes a map LatLng in the same order, and that order is
                    // the polygon's vertex order.
                    for (LatLngs point : list) {
                        latLngs.add(new LatLng(point.getLat(), point.getLng()));
                    }
                    moving(latLngs);
                }
                builder.dismiss();
            }

            @Override
            public void onError(String errorMsg) {
                Logger.e("getRail -- onError :" + errorMsg);
                builder.dismiss();
            }
        });
    }

    /**
     * Adds one mark_r marker per vertex and a polygon through the points in list order. An empty
     * list adds only an empty polygon.
     */
    private void moving(List<LatLng> list) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        PolygonOptions polygonOption = new PolygonOptions();
        for (LatLng item : list) {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(item);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.visible(true);
            // The icon bitmap is decoded again for every vertex.
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mark_r)));
            Marker marker = aMap.addMarker(markerOption);
            builder.include(marker.getPosition());
            polygonOption.add(item);
        }
        // A width-15 stroke with alpha 50 of 255 gives a faint dark outline. Fill alpha 1 leaves
        // the inside almost fully transparent.
        aMap.addPolygon(polygonOption.strokeWidth(15)
                .strokeColor(Color.argb(50, 1, 1, 1))
                .fillColor(Color.argb(1, 1, 1, 1)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                // The broadcast goes out before finish so the list screens reload with this record
                // now read.
                refresh();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same broadcasts as the back icon, so both ways out refresh the lists.
        refresh();
        finish();
        super.onBackPressed();
    }

    /**
     * YueJieActivity listens for "refresh.yuejie" to reload; "refresh.message" goes to any
     * receiver registered for that action.
     */
    private void refresh() {
        Intent intent = new Intent();
        intent.setAction("refresh.yuejie");
        sendBroadcast(intent);
        Intent intent2 = new Intent();
        intent2.setAction("refresh.message");
        sendBroadcast(intent2);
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
        mapView.onDestroy();
        // A fence still loading keeps its dialog up; it goes with the screen.
        builder.dismiss();
    }
}
