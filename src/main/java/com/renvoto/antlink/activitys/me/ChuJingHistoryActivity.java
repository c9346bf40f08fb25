/*
 * Lists the current user's past alarms in a vertical list, newest order as the server returns it.
 * Each row shows company, type, caller phone, a trimmed creation time and a type icon, and carries
 * the alarm id as its tag. Tapping a row opens ChuJingDetailNewActivity with that id under "id". A
 * progress dialog is shown from onLoading until the request returns, and onDestroy dismisses it.
 */
package com.renvoto.antlink.activitys.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.Alarm;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToolBarUtils;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ChuJingHistoryActivity extends AppCompatActivity implements View.OnClickListener  {

    private RecyclerView recyclerView;
    private SlimAdapter slimAdapter;
    private ProgressDialog builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chu_jing_history);

        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title,R.string.me_chujingjilu)
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();

        // Shared by the request callbacks and onDestroy.
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");

        recyclerView = findViewById(R.id.rv_chujing_history);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);

        slimAdapter = SlimAdapter.create();

        slimAdapter.register(R.layout.chujing_history_item, new SlimInjector<Alarm>() {
            @Override
            public void onInject(final Alarm data, IViewInjector injector) {
                // The time is trimmed like on the detail screen. Every "T" becomes a space and the
                // text from the last "." is dropped, so "dateThh:mm:ss.fff" shows as "date
                // hh:mm:ss".
                String time = data.getCreateTime();
                String newTime = time.replace("T", " ");
                if (newTime.contains(".")) {
                    newTime = newTime.substring(0, newTime.lastIndexOf("."));
                }

                // The root's tag holds the alarm id, which onClick parses back to open the detail
                // screen. Both the root and cj_history_plus send their taps to the activity's
                // onClick.
                injector
                        .text(R.id.history_item_addr,data.getCompanyName())
                        .text(R.id.history_item_type,data.getType())
                        .text(R.id.history_item_tel,"求助者电话:"+data.getPhone())
                        .text(R.id.history_item_time,newTime+"")
                        .tag(R.id.history_item_root,data.getAlarmId())
                        .clicked(R.id.history_item_root, ChuJingHistoryActivity.this)
                        .clicked(R.id.cj_history_plus, ChuJingHistoryActivity.this)
                ;
                // Only these three type strings pick an icon. Rows with any other type set no
                // image here.
                if (data.getType().equals("水侵报警")){
                    injector.image(R.id.cj_history_image, R.drawable.water);
                }else if (data.getType().equals("火情报警")){
                    injector.image(R.id.cj_history_image, R.drawable.fire);
                }else if (data.getType().equals("盗抢报警")){
                    injector.image(R.id.cj_history_image, R.drawable.steal);
                }
            }
        })
                .attachTo(recyclerView);

        initData();
    }

    private void initData() {

        // The list is requested for the signed-in user's customer id, so a current user must exist
        // when this screen opens.
        int customerId = App.getInstance().getCurrentUser().getCustomerId();

        MeContractImpl.getInstance().GetAlarmHistoryList(customerId, new CallBackListener<Alarm>() {
            @Override
            public void onLoading() {
                builder.show();
            }

            @Override
            public void onError(String msg) {
                Logger.e("GetAlarmHistoryList --- onError:"+msg);
                builder.dismiss();
            }

            @Override
            public void onSuccess(Result<Alarm> result) {
                // A 200 status replaces the whole list with result.getList(). Any other status is
                // logged through the listener's own onError, which also dismisses the dialog
                // before the dismiss below.
                if (200 == result.getStatus()){
                    slimAdapter.updateData(result.getList());
                }else {
                    this.onError(result.getMsg());
                }
                builder.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_icon:
                finish();
                break;
            case R.id.history_item_root:
                // The tag was set from getAlarmId in onInject, so its text form parses back to the
                // same int.
                int id = Integer.parseInt(v.getTag().toString());

                startActivity(
                        new Intent(ChuJingHistoryActivity.this, ChuJingDetailNewActivity.class)
                                .putExtra("id",id)
                );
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
