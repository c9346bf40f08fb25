/*
 * Shows the current customer's alarm service records, with an empty-state view when there are
 * none, and opens a detail screen for a tapped record. onCreate builds the toolbar, then
 * initComponent creates the progress dialog and registers a SlimAdapter on the list, and initData
 * requests the records; the callbacks use the dialog, adapter, list and tip views that
 * initComponent set up. Each row shows the alarm type with a matching icon, the finish time, the
 * customer name and a two-coloured, two-part creation time; its alarm id is stored as the row tag
 * and read back in onClick.
 */
package com.renvoto.antlink.activitys.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.FuWuModel;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToolBarUtils;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * 我的 --> 服务记录
 */
public class FuWuJiLuActivity extends AppCompatActivity implements View.OnClickListener{

    private RecyclerView recyclerView;
    private SlimAdapter slimAdapter;
    /**
     * Empty-state view; initData shows it in place of the list when the server returns no records.
     */
    private RelativeLayout tip;
    private ProgressDialog builder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fu_wu_ji_lu);
        ToolBarUtils.getInstance(this,R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.me_fuwujilu)
                .setIcon(R.id.left_icon,R.drawable.ic_back).show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon},this)
                .build();
        // initComponent has to come first because initData's callbacks use builder, slimAdapter,
        // recyclerView and tip, all assigned there.
        initComponent();
        initData();
    }

    private void initComponent() {
        // The dialog is built here rather than in initData so it exists before onLoading can call
        // show.
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");
        tip = findViewById(R.id.load_tip);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = findViewById(R.id.rv_fuwu);
        recyclerView.setLayoutManager(linearLayoutManager);
        slimAdapter = SlimAdapter.create();
        slimAdapter.register(R.layout.fuwu_item, new SlimInjector<FuWuModel>() {
            @Override
            public void onInject(FuWuModel data, IViewInjector injector) {
                Logger.d("FuWuModel:"+data.toString());
                String type = data.getType();
                // A null createTime becomes "" so the span code below still gets a string: with ""
                // both start and end work out to 0.
                String createTime = data.getCreateTime() == null ? "" : data.getCreateTime();
                if (!TextUtils.isEmpty(createTime)){
                    // For yyyy-MM-ddTHH:mm:ss.S this gives yyyy/MM/dd HH:mm:ss.S, and the
                    // substring from index 2 up to the last dot leaves yy/MM/dd HH:mm:ss. The cut
                    // runs only when a dot is present, so a value without one keeps its four-digit
                    // year.
                    createTime = createTime.replace("T"," ").replace("-","/");
                    if(createTime.contains("."))
                        createTime = createTime.substring(2,createTime.lastIndexOf("."));
                }
                // finishTime may stay null; TextUtils.isEmpty accepts null, so only a non-empty
                // value is reformatted the same way as createTime.
                String finishTime = data.getFinishTime();
                if (!TextUtils.isEmpty(finishTime)){
                    finishTime = finishTime.replace("T"," ").replace("-","/");
                    if (finishTime.contains("."))
                        finishTime = finishTime.substring(2,finishTime.lastIndexOf("."));
                }

                // The alarm id set as the row tag is what onClick parses back into the "id" extra.
                injector.text(R.id.fuwu_type,type)
                        .text(R.id.fuwu_arrive_time,finishTime)
                        .text(R.id.fuwu_name,data.getToCustomerName())
                        .tag(R.id.fuwu_item_root,data.getAlarmId())
                        .clicked(R.id.fuwu_item_root,FuWuJiLuActivity.this);
                // type must be non-null here, as equals is called on it; only these three alarm
                // types set an icon, any other type sets none.
                if (type.equals("水侵报警")){
                    injector.image(R.id.fuwu_img,R.drawable.water);
                }else if (type.equals("火情报警")){
                    injector.image(R.id.fuwu_img,R.drawable.fire);
                }else if (type.equals("盗抢报警")){
                    injector.image(R.id.fuwu_img,R.drawable.steal);
                }

                TextView timeView = injector.findViewById(R.id.fuwu_time);
                // This local builder is a SpannableStringBuilder that shadows the ProgressDialog
                // field only inside this method.
                SpannableStringBuilder builder = new SpannableStringBuilder(createTime);
                // Colours the part after the first space, which is the time of day. For yy/MM/dd
                // HH:mm:ss the space is at index 8, so the span runs from 9 to 17 and covers
                // HH:mm:ss. Without a space indexOf gives -1, start becomes 0 and the whole text
                // is coloured.
                int start = createTime.indexOf(" ")+1;
                int end = createTime.length();
                ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(FuWuJiLuActivity.this,R.color.yellow_setting));
                // EXCLUSIVE_INCLUSIVE lets the span grow with text added at its end but not with
                // text inserted at its start.
                builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                timeView.setText(builder);

                // Only the left corners of the yellow part and the right corners of the blue time
                // view are rounded, so the two views read as one pill split in two colours.
                AwakeningView.RectangleBuilder.create()
                        .connerLeftTop(15)
                        .connerLeftBottom(15)
                        .fillColor(ContextCompat.getColor(FuWuJiLuActivity.this,R.color.text_yellow))
                        .strokeSize(1)
                        .strokeColor(ContextCompat.getColor(FuWuJiLuActivity.this,R.color.tran))
                        .build()
                        .target(injector.findViewById(R.id.fuwu_yellow))
                        .alpha(255)
                        .build();

                AwakeningView.RectangleBuilder.create()
                        .connerRightTop(15)
                        .connerRightBottom(15)
                        .fillColor(ContextCompat.getColor(FuWuJiLuActivity.this,R.color.text_blue))
                        .strokeSize(1)
                        .strokeColor(ContextCompat.getColor(FuWuJiLuActivity.this,R.color.tran))
                        .build()
                        .target(timeView)
                        .alpha(255)
                        .build();
            }
        }).attachTo(recyclerView);
    }

    private void initData() {
        MeContractImpl.getInstance().GetCustomerAlarmList(App.getInstance().getCurrentUser().getCustomerId(), new CallBackListener<FuWuModel>() {
            @Override
            public void onSuccess(Result<FuWuModel> result) {
                Logger.d("onSuccess----------------------"+result.toString());
                // On a non-200 status the list and tip keep their current visibility; only the
                // dialog is dismissed.
                if (200==result.getStatus()){
                    // Both a null list and an empty one switch to the empty-state view.
                    if (result.getList()!=null&&result.getList().size()>0){
                        slimAdapter.updateData(result.getList());
                        recyclerView.setVisibility(View.VISIBLE);
                        tip.setVisibility(View.GONE);
                    }else{
                        recyclerView.setVisibility(View.GONE);
                        tip.setVisibility(View.VISIBLE);
                    }
                }
                builder.dismiss();
            }

            @Override
            public void onLoading() {
                builder.show();
            }

            @Override
            public void onError(String msg) {
                Logger.e("GetCustomerAlarmList-----Error:"+msg);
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
            case R.id.fuwu_item_root:
                // The tag's text must be a decimal integer, which the alarm id set in onInject
                // provides.
                int id = Integer.parseInt(String.valueOf(v.getTag()));
                startActivity(new Intent(this, ChuJingDetailNewActivity.class).putExtra("id",id));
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
