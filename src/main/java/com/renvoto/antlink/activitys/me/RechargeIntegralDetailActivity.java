/*
 * Lists the current user's balance or point records, chosen by the integer "type" extra: 0 means
 * balance, any other value means points, and the default is 0. onCreate picks the toolbar title
 * from that type and builds the list and its adapter in initComponent. initData then asks
 * MeContractImpl for the records of that type and hands a successful list to the adapter.
 */
package com.renvoto.antlink.activitys.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.RiModel;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.DividerGridItemDecoration;
import com.renvoto.antlink.ui.ToolBarUtils;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class RechargeIntegralDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SlimAdapter adapter;

    private int type = 0;       //余额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_integral_detail);
        type = getIntent().getIntExtra("type", 0);
        int res = type == 0 ? R.string.ri_amount_detail : R.string.ri_point_detail;

        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, res)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_text)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();
        initComponent();
        // initData must follow initComponent, because its success callback writes into adapter.
        initData();
    }

    private void initData() {
        // The type goes straight to the server call. On any status other than 200 the list keeps
        // its current rows, and errors are only logged.
        MeContractImpl.getInstance().GetRecordList(App.getInstance().getCurrentUser().getCustomerId(), type, new CallBackListener<RiModel>() {
            @Override
            public void onSuccess(Result<RiModel> result) {
                if (200 == result.getStatus()) {
                    adapter.updateData(result.getList());
                }
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(String error) {
                Logger.e("GetRecordList --onError:" + error);
            }
        });
    }

    private void initComponent() {

        recyclerView = findViewById(R.id.ri_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));

        // Each row shows the record's amount, its trimmed date and its title.
        adapter = SlimAdapter.create().register(R.layout.ri_item, new SlimInjector<RiModel>() {
            @Override
            public void onInject(RiModel data, IViewInjector injector) {
                String result;
                String date = data.getRecordDate();
                // A null or empty date leaves the time cell blank.
                if (TextUtils.isEmpty(date))
                    result = "";
                else {
                    // Turns a stamp of the form "yyyy-MM-ddTHH:mm:ss" into "yyyy-MM-dd HH:mm:ss",
                    // and the cut at the last colon then drops the seconds, giving "yyyy-MM-dd
                    // HH:mm". A non-empty date must contain a colon; otherwise lastIndexOf returns
                    // -1 and substring throws.
                    result = date.replace("T", " ");
                    result = result.substring(0, result.lastIndexOf(":"));
                }

                injector.text(R.id.ri_right, String.valueOf(data.getAmount()))
                        .text(R.id.ri_time, result)
                        .text(R.id.ri_name, data.getTitle());
            }
        }).attachTo(recyclerView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_icon)
            finish();
    }

}
