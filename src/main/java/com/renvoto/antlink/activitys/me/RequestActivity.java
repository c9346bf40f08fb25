/*
 * Lists the family requests returned for the current user and lets the user accept each one.
 * onCreate sets up the toolbar, a progress dialog and a list whose rows carry the requester's
 * customer id on their accept button, then initData loads the requests. A tap on an accept button
 * sends AgreeFamily and reloads the list on success. Leaving by the toolbar icon or the back key
 * first broadcasts "me_reload".
 */
package com.renvoto.antlink.activitys.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.RequestFamily;
import com.renvoto.antlink.model.SearchModel;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToolBarUtils;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class RequestActivity extends AppCompatActivity implements View.OnClickListener {

    private SlimAdapter slimAdapter;
    /**
     * A single dialog serves both the list load and the accept request, and every callback of
     * either one dismisses it.
     */
    private ProgressDialog builder;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.me_request)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();

        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");
        recyclerView = findViewById(R.id.rv_request);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        slimAdapter = SlimAdapter.create();
        slimAdapter
                .register(R.layout.search_item, new SlimInjector<SearchModel>() {
                    @Override
                    public void onInject(SearchModel data, IViewInjector injector) {
                        // Each row's button gets the requester's customer id as its tag and this
                        // activity as its click handler; that tag is how onClick knows whom to
                        // accept.
                        injector
                                .text(R.id.search_item_name, data.getName())
                                .text(R.id.search_item_tel, data.getPhone())
                                .clicked(R.id.search_item_btn,RequestActivity.this)
                                .text(R.id.search_item_btn, "同意")
                                .tag(R.id.search_item_btn, data.getCustomerId());
                    }
                })
                .attachTo(recyclerView);
        initData();
    }

    private void initData() {
        // onLoading shows the dialog, success and error both dismiss it, and only status 200
        // replaces the rows.
        MeContractImpl.getInstance().GetRequestFamilyList(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<SearchModel>() {
            @Override
            public void onSuccess(Result<SearchModel> result) {
                if (200 == result.getStatus()) {
                    slimAdapter.updateData(result.getList());
                }
                builder.dismiss();
            }

            @Override
            public void onLoading() {
                builder.show();
            }

            @Override
            public void onError(String error) {
                Logger.e("GetRequestFamilyList ----onError:" + error);
                builder.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                back();
                finish();
                break;
            case R.id.search_item_btn:
                // An empty tag is ignored. Otherwise the tag must be an integer string, as set
                // from getCustomerId in the row binder, or parseInt throws.
                String tag = String.valueOf(v.getTag());
                if (TextUtils.isEmpty(tag))
                    return;
                int custId = Integer.parseInt(v.getTag().toString());
                // The request pairs the tapped requester as customer with the current user as
                // family.
                RequestFamily requestFamily = new RequestFamily();
                requestFamily.setCustomerId(custId);
                requestFamily.setFamilyId(App.getInstance().getCurrentUser().getCustomerId());
                MeContractImpl.getInstance().AgreeFamily(requestFamily, new CallBackListener<Object>() {
                    @Override
                    public void onSuccess(Result<Object> result) {
                        // A successful accept reloads the list, so the rows match the server's
                        // state after the change.
                        if (200 ==result.getStatus())
                            initData();
                        builder.dismiss();
                    }

                    @Override
                    public void onLoading() {
                        // Swaps the dialog text for the upload message before showing it.
                        builder.setMessage("正在上传数据，请稍候......");
                        builder.show();
                    }

                    @Override
                    public void onError(String error) {
                        Logger.e("AgreeFamily --- onError:"+error);
                        builder.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Only broadcasts; callers finish the activity themselves.
     */
    protected void back() {
        Intent intent = new Intent();
        intent.setAction("me_reload");
        sendBroadcast(intent);      //通知Me页面更新
    }

    @Override
    public void onBackPressed() {
        // The refresh broadcast goes out before the screen closes, on the back key just as on the
        // toolbar icon.
        back();
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A request still running keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }

}
