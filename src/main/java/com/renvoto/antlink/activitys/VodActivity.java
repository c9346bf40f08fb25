/*
 * Shows the activity_vod layout as its content when created; it starts no player and handles no
 * input.
 */
package com.renvoto.antlink.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.Player.Core.PlayerCore;
import com.renvoto.antlink.R;

public class VodActivity extends Activity {
    private PlayerCore player;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);
    }
}
