// Stand-in for the AMap navi SDK's AmapNaviPage: opens AmapRouteActivity (no route planning or guidance).
package com.amap.api.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amap.api.maps.model.Poi;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    static INaviInfoCallback callback;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        AmapNaviPage.callback = callback;
        // The ways and type in params are ignored here, while the SDK's route page plans the route
        // through the given way points.
        Intent intent = new Intent(context, AmapRouteActivity.class)
                .putExtra("start", label(params.start))
                .putExtra("end", label(params.end));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The name, or the coordinates when the name is empty. */
    private static String label(Poi poi) {
        if (poi == null) {
            return "";
        }
        String name = poi.getName();
        if ((name == null || name.isEmpty()) && poi.getCoordinate() != null) {
            return poi.getCoordinate().latitude + "," + poi.getCoordinate().longitude;
        }
        return name == null ? "" : name;
    }
}
