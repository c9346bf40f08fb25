/*
 * Shows the photos passed as the "path" extra in a horizontal list that snaps one item per swipe,
 * and opens at the photo whose URL equals the "location" extra. The toolbar's back icon closes the
 * screen.
 */
package com.renvoto.antlink.activitys.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.AlarmPicModel;
import com.renvoto.antlink.ui.ToolBarUtils;

import java.util.ArrayList;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ChuJingDetailImageActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SlimAdapter adapter;
    /**
     * Replaced in initComponent by the "path" extra before the adapter receives it.
     */
    private ArrayList<AlarmPicModel> pics = new ArrayList<>();
    private String location = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chu_jing_detail_image);
        initComponent();
    }

    private void initComponent() {
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitle(R.id.toolbar_title, "现场图片")
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();
        recyclerView = findViewById(R.id.rv_detail_image);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // The extra must hold a serialized ArrayList of AlarmPicModel for this cast to succeed.
        pics = (ArrayList<AlarmPicModel>) getIntent().getSerializableExtra("path");
        location = getIntent().getStringExtra("location");
        adapter = SlimAdapter.create()
                .register(R.layout.photo_item2, new SlimInjector<AlarmPicModel>() {
                    @Override
                    public void onInject(final AlarmPicModel data, IViewInjector injector) {
                        injector.with(R.id.photo_img, new IViewInjector.Action<ImageView>() {
                            @Override
                            public void action(final ImageView view) {
                                // Relative photo paths are joined to the same fixed host that the
                                // detail grid uses.
                                Picasso.with(ChuJingDetailImageActivity.this).load("http://app.example/" + data.getUrl()).into(view);
                            }
                        });
                    }
                })
                .updateData(pics)
                .attachTo(recyclerView);
        // The snap helper makes each fling settle on a single photo, giving page-like paging.
        PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
        mPagerSnapHelper.attachToRecyclerView(recyclerView);
        int index = pics.indexOf(location);
        // The last photo whose URL equals location wins. For URLs [a, b, c] and location "b",
        // index becomes 1. With no match, index keeps its starting value.
        for (int i = 0; i < pics.size(); i++) {
            if (TextUtils.equals(pics.get(i).getUrl(), location)) {
                index = i;
            }
        }
        Logger.e("index:"+index);
        // A negative index falls back to the first photo. scrollToPosition jumps there without
        // animation.
        recyclerView.scrollToPosition(index >= 0 ? index : 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            default:
                break;
        }
    }
}
