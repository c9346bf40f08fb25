/*
 * Shows the current customer's list of FangHu records and opens a video player for a tapped row.
 * onCreate sets up the toolbar, then initComponent attaches a SlimAdapter that binds each record's
 * trimmed creation time and stores its path as the row's tag, and only then initData requests the
 * list, whose success callback feeds that adapter. The ProgressDialog is shared by the request
 * callbacks: shown on loading, dismissed on success, on error and when the screen is destroyed.
 * onClick serves both the toolbar back icon and every row.
 */
package com.renvoto.antlink.activitys.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.FangHu;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.Decoration;
import com.renvoto.antlink.ui.ToolBarUtils;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class FangHuJiLuActivity extends AppCompatActivity implements View.OnClickListener{

    private RecyclerView recyclerView;
    private SlimAdapter slimAdapter;
    /**
     * Created in onCreate before the request starts, so every callback and onDestroy can dismiss
     * it without a null check.
     */
    private ProgressDialog builder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fang_hu_ji_lu);
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");
        ToolBarUtils.getInstance(this,R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.me_fanghujilu)
                .setIcon(R.id.left_icon,R.drawable.ic_back).show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon},this)
                .build();
        // initComponent must run first: initData's success callback calls slimAdapter.updateData,
        // which needs the adapter created and attached.
        initComponent();
        initData();
    }

    private void initData() {
        MeContractImpl.getInstance().getAlertList(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<FangHu>() {
            @Override
            public void onSuccess(Result<FangHu> result) {
                // A non-200 status leaves the list as it was and sends the message to the log
                // through onError, which also dismisses the dialog.
                if (200==result.getStatus()){
                    slimAdapter.updateData(result.getList());
                }else
                    onError(result.getMsg());
                builder.dismiss();
            }

            @Override
            public void onLoading() {
                builder.show();
            }

            @Override
            public void onError(String msg) {
                Logger.e("getAlertList   --onError: "+msg);
                builder.dismiss();
            }
        });
    }

    private void initComponent() {
        recyclerView = findViewById(R.id.rv_fanghu);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new Decoration(this,0));
        recyclerView.setNestedScrollingEnabled(false);
        slimAdapter = SlimAdapter.create();
        slimAdapter.register(R.layout.fanghu_item, new SlimInjector<FangHu>() {
            @Override
            public void onInject(FangHu data, IViewInjector injector) {
                // createTime must be non-null here, as contains is called on it directly.
                String time = data.getCreateTime();
                // Turns an ISO form such as yyyy-MM-ddTHH:mm:ss.SSS into yyyy-MM-dd HH:mm:ss: the
                // T becomes a space, then everything from the last dot on is cut off.
                if (time.contains("T"))
                    time = time.replace("T"," ");
                if (time.contains("."))
                    time = time.substring(0,time.lastIndexOf("."));

                // Redraws the rounded yellow background with a thin grey border on tv_data each
                // time a row is bound.
                AwakeningView.RectangleBuilder.create()
                        .fillColor(ContextCompat.getColor(FangHuJiLuActivity.this,R.color.text_yellow))
                        .strokeColor(ContextCompat.getColor(FangHuJiLuActivity.this,R.color.tran_gray))
                        .strokeSize(1)
                        .connerAll(30)
                        .build()
                        .target(injector.findViewById(R.id.tv_data))
                        .alpha(255)
                        .build();

                // The path stored as the row tag is what onClick reads back and passes on as the
                // "url" extra.
                injector.text(R.id.fanghu_name,time)
                        .tag(R.id.fanghu_item_root,data.getPath())
                        .clicked(R.id.fanghu_item_root,FangHuJiLuActivity.this);
            }
        }).attachTo(recyclerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_icon:
                finish();
                break;
            case R.id.fanghu_item_root:
                // String.valueOf turns a null tag into the text "null" rather than throwing.
                String path = String.valueOf(v.getTag());
                startActivity(new Intent(this,VideoPlayActivity.class).putExtra("url",path));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A list still loading keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }
}
