/*
 * Lists the current customer's rail-out records, filtered by read state, and opens one in
 * YueJieDetailActivity when it is tapped. initData fetches the list for the current state and
 * either fills the adapter or shows an empty-state image. It runs on creation, on each tab tap,
 * and whenever a "refresh.yuejie" broadcast arrives, which the detail screen sends when it closes.
 * The receiver is registered in onCreate and must be unregistered in onDestroy.
 */
package com.renvoto.antlink.activitys.me;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.RailoutModel;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToolBarUtils;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class YueJieActivity extends AppCompatActivity implements View.OnClickListener {

    private SlimAdapter slimAdapter;
    private RelativeLayout yes, no;
    /**
     * Filter sent to GetRailoutList. It is 1 for the unread tab, which is the initial tab, and 2
     * for the read tab, as set in onClick.
     */
    private int state = 1;
    private RecyclerView recyclerView;
    /**
     * Loading dialog, shown from onLoading and dismissed on success or error.
     */
    private ProgressDialog builder;
    private BroadcastReceiver receiver;
    private ImageView space_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yue_jie);

        ToolBarUtils.getInstance(this, R.id.toolbar).setTitleRes(R.id.toolbar_title, R.string.me_jiarenyuejie)
                .setIcon(R.id.left_icon, R.drawable.ic_back).show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();

        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh.yuejie");
        // Refetches with the tab's current state, so records read in the detail screen move out of
        // the unread list.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("refresh.yujie------------");
                initData();
            }
        };
        registerReceiver(receiver, filter);


        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");

        recyclerView = findViewById(R.id.rv_yuejie);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        space_image = findViewById(R.id.yuejie_space_image);
        yes = findViewById(R.id.yes_read_rl);
        yes.setOnClickListener(this);
        no = findViewById(R.id.no_read_rl);
        no.setOnClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        slimAdapter = SlimAdapter.create();
        slimAdapter.register(R.layout.yuejie_item, new SlimInjector<RailoutModel>() {
            @Override
            public void onInject(RailoutModel data, IViewInjector injector) {
                // Turns the server time into display form: "T" becomes a space and anything from
                // the last "." onward is dropped. For example, "dT10:20:30.40" becomes "d
                // 10:20:30".
                String createTime = data.getCreateTime().replace("T", " ");
                // If there is no ".", the index is the full length and the whole string is kept.
                int index = createTime.contains(".") ? createTime.lastIndexOf(".") : createTime.length();
                createTime = createTime.substring(0, index);

                String status = "";
                int bgColor = 0;
                if (data.isReaded()) {
                    status = getString(R.string.yes_read);
                    bgColor = ContextCompat.getColor(YueJieActivity.this, R.color.yuejie_green);
                } else {
                    status = getString(R.string.no_read);
                    bgColor = ContextCompat.getColor(YueJieActivity.this, R.color.yuejie_red);
                }
                // The row root carries its model as a tag and sends clicks to this activity, so
                // each item tap reaches the yuejie_item_root case in onClick.
                injector.text(R.id.yuejie_name, data.getName())
                        .text(R.id.yuejie_info, createTime + "  ")
                        .clicked(R.id.yuejie_item_root, YueJieActivity.this)
                        .tag(R.id.yuejie_item_root, data);
                TextView textView = injector.findViewById(R.id.yuejie_status);
                textView.setText(status);
                // Gives the status label an opaque rounded background with corner radius 10, green
                // for read and red for unread.
                AwakeningView.RectangleBuilder.create().connerAll(10).fillColor(bgColor).build().target(textView).alpha(255).build();
            }
        }).attachTo(recyclerView);

        initData();
    }

    private void initData() {
        // Each call uses whatever state holds at that moment; the tab handlers set state before
        // calling.
        MeContractImpl.getInstance().GetRailoutList(App.getInstance().getCurrentUser().getCustomerId(), state, new CallBackListener<RailoutModel>() {
            @Override
            public void onLoading() {
                builder.show();
            }

            @Override
            public void onSuccess(Result<RailoutModel> result) {
                // A failed status, a null list and an empty list all lead to the same empty view:
                // the list is hidden and the placeholder image is shown.
                if (200 == result.getStatus() && result.getList() != null && result.getList().size() > 0) {
                    Logger.e("GetRailoutList.size:" + result.getList().size());
                    // Replaces the adapter's items with the fetched list.
                    slimAdapter.updateData(result.getList());
                    recyclerView.setVisibility(View.VISIBLE);
                    space_image.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    space_image.setVisibility(View.VISIBLE);
                }
                builder.dismiss();
            }

            @Override
            public void onError(String errorMsg) {
                // On error, the previous list and its visibility stay as they were; only the
                // dialog closes.
                Logger.e(errorMsg);
                builder.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            case R.id.yes_read_rl:
                // Read tab: state becomes 2, the list reloads, and the read tab gets the dark
                // background while the unread tab gets the light one.
                state = 2;
                initData();
                yes.setBackgroundColor(ContextCompat.getColor(this, R.color.text_gray_dark));
                no.setBackgroundColor(ContextCompat.getColor(this, R.color.text_gray_light));
                break;
            case R.id.no_read_rl:
                // Unread tab: state goes back to 1, and the backgrounds are set the opposite way
                // round from the read case.
                state = 1;
                initData();
                yes.setBackgroundColor(ContextCompat.getColor(this, R.color.text_gray_light));
                no.setBackgroundColor(ContextCompat.getColor(this, R.color.text_gray_dark));
                break;
            case R.id.yuejie_item_root:
                // The model set by tag() in the injector is passed under "data", where
                // YueJieDetailActivity reads it back with getSerializableExtra.
                RailoutModel railout = (RailoutModel) v.getTag();
                startActivity(new Intent(this, YueJieDetailActivity.class).putExtra("data", railout));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver in onCreate. Without it, the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(receiver);
        // A list still loading keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }
}
