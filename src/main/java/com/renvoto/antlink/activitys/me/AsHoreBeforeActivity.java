/*
 * Intro screen showing the shenqing drawable in a zoomable SubsamplingScaleImageView, with a
 * button that opens AsHeroActivity for a result.
 */
package com.renvoto.antlink.activitys.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.renvoto.antlink.R;

public class AsHoreBeforeActivity extends AppCompatActivity {

    private SubsamplingScaleImageView bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_as_hore_before);
        findViewById(R.id.shenqing_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AsHoreBeforeActivity.this, AsHeroActivity.class);
                startActivityForResult(intent, 201);
            }
        });
        bg = findViewById(R.id.sq1);
        bg.setImage(ImageSource.resource(R.drawable.shenqing));

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes on any request and result code, including a back press in AsHeroActivity, so
        // the user does not return to this intro.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
