// Stand-in for the AMap navi SDK's route page: shows the route's start and end names; no guidance.
package com.amap.api.navi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** Reports onCalculateRouteSuccess({0}) for the one route shown and onExitPage(0) when the page closes. */
public class AmapRouteActivity extends Activity {
    private INaviInfoCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getIntent().getStringExtra("start") + "\n→\n" + getIntent().getStringExtra("end"));
        setContentView(text);
        callback = AmapNaviPage.callback;
        if (callback != null && savedInstanceState == null) {
            callback.onCalculateRouteSuccess(new int[]{0});
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callback != null && isFinishing()) {
            callback.onExitPage(0);
        }
    }
}
