/*
 * Drives a single AMap location client. initLocation creates it with this object as its listener,
 * startLocation runs it, each fix passes through onLocationChanged to the ResultListener, and
 * destroyLocation stops and releases it. initLocation has to come before startLocation, or the
 * client is still null.
 */
package com.renvoto.antlink.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Device location through the AMap location client, with the address filled in. once=true stops
 * after the first fix (pick a point, mark where I am); false keeps reporting (the home map).
 */
public class MapUtils implements AMapLocationListener {

    private final boolean once;
    private AMapLocationClient locationClient;
    private ResultListener listener;

    public MapUtils(boolean once) {
        this.once = once;
    }

    public void initLocation(Context context) {
        // The client is given the application context rather than the calling activity.
        locationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setOnceLocation(once);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        locationClient.startLocation();
    }

    public void destroyLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            // Setting the client to null makes a second destroy do nothing; a later start then
            // needs initLocation again.
            locationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Fixes that arrive before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        // A null fix or any nonzero error code goes to onError.
        if (location != null && location.getErrorCode() == 0) {
            listener.onSuccess(location);
        } else {
            listener.onError();
        }
    }

    public interface ResultListener {
        void onSuccess(AMapLocation location);

        void onError();
    }
}
