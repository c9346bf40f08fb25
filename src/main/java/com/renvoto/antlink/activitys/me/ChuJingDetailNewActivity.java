/*
 * Shows the detail of one alarm, chosen by the "id" intent extra. onCreate sets up the views and a
 * five-column photo grid, then loads the alarm record and asks the server to mark it read. The
 * load drives a progress dialog from onLoading until its success or error callback, and onDestroy
 * dismisses it as well. initViewData fills the caller, receiver and timeline texts, the photo list
 * and the video panel. Back, the service-phone button and the video panel are all handled in one
 * onClick, and calls go through a CALL_PHONE permission check.
 */
package com.renvoto.antlink.activitys.me;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.Alarm;
import com.renvoto.antlink.model.AlarmPicModel;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.mvc.zhifang.ZhiFangContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;

import java.util.ArrayList;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ChuJingDetailNewActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView detail_new_jingqing;//最近警情
    private TextView detail_new_text;//求助描述
    private TextView detail_new_remark;//数据内容
    private TextView detail_new_author;//视频描述
    private TextView detail_new_kf;//客服回访
    private RecyclerView recyclerView;//布控图片
    private RelativeLayout detail_new_right;

    private TextView bName;
    private TextView bTime;
    private TextView bType;
    private TextView bTel;

    private TextView rName;
    private TextView rTime;
    private TextView rArr;
    private TextView detail_new_fankui;

    /**
     * Stays 0 when the intent has no "id" extra, and that 0 is then sent to both the load and the
     * mark-read request.
     */
    private int alarmId = 0;
    private ProgressDialog builder;

    private SlimAdapter adapter;

    /**
     * Kept as a field so a photo tap can send the whole list to the image viewer. Until
     * initViewData replaces it, the list is empty.
     */
    private ArrayList<AlarmPicModel> pics = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chu_jing_detail_new);

        // The history list in this package passes the alarm id under this key.
        alarmId = getIntent().getIntExtra("id",0);

        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitle(R.id.toolbar_title,"报警信息")
                .setIcon(R.id.left_icon, R.drawable.ic_back)
                .show(R.id.left_icon)
                .hidden(R.id.right_icon)
                .setOnClick(new int[]{R.id.left_icon}, this)
                .build();

        // One dialog is shared by the initData callbacks and onDestroy, so those callbacks and
        // onDestroy can dismiss it from any state.
        builder = new ProgressDialog(this);
        builder.setMessage("正在获取数据,请稍候......");

        // initComponent runs first so that the views and the adapter exist before any data
        // callback writes to them.
        initComponent();
        initData();
        updateReader();
    }

    /**
     * 被出警信息更改为已读
     */
    private void updateReader() {

        ZhiFangContractImpl.getInstance().updateAlarmReaded(alarmId, new CallBackListener<Object>() {
            @Override
            public void onError(String msg) {
                Logger.e("updateAlarmReaded-----onError:"+msg);
            }

            @Override
            public void onSuccess(Result<Object> result) {

                // Only status 200 counts as success. Any other status goes to the listener's own
                // onError, which just logs.
                if (200 == result.getStatus()){
                    Logger.d("更新被出警信息为已读成功！");
                    // These two actions are broadcast so that receivers elsewhere can recount
                    // unread alarms and reload; nothing here listens for them.
                    sendBroadcast(new Intent("zhifang.initUnRead"));
                    sendBroadcast(new Intent("me_reload"));
                }else {
                    // Here "this" is the anonymous listener, not the activity, so the call only
                    // logs the message.
                    this.onError("更新被出警信息为已读失败！");
                }
                // Runs for both outcomes of the status check, but not when the request fails and
                // only onError is called.
                refresh();
            }

            @Override
            public void onLoading() {

            }
        });
    }

    private void initComponent() {

        detail_new_jingqing = findViewById(R.id.detail_new_jingqing);

        bName = findViewById(R.id.new_qiuzhu_ren);
        bTime = findViewById(R.id.new_qiuzhu_time);
        bType = findViewById(R.id.new_qiuzhu_type);
        bTel = findViewById(R.id.new_qiuzhu_tel);

        rName = findViewById(R.id.new_receive_ren);
        rTime = findViewById(R.id.new_receive_time);
        rArr = findViewById(R.id.new_receive_arr);


        detail_new_text = findViewById(R.id.detail_new_text);
        /**圆角背景*/
        AwakeningView.RectangleBuilder.
                create()
                .connerAll(50)
                .strokeColor(ContextCompat.getColor(this, R.color.tran))
                .fillColor(ContextCompat.getColor(this, R.color.detail_new_blue_1))
                .build()
                .alpha(0xFF)
                .target(detail_new_text)
                .build();

        detail_new_remark = findViewById(R.id.detail_new_remark);


        detail_new_right = findViewById(R.id.detail_new_right);

        /**圆角背景*/
        AwakeningView.RectangleBuilder.
                create()
                .connerAll(30)
                .strokeColor(ContextCompat.getColor(this, R.color.tran))
                .fillColor(ContextCompat.getColor(this, R.color.detail_new_blue_1))
                .build()
                .alpha(0xFF)
                .target(detail_new_right)
                .build();

        detail_new_author = findViewById(R.id.detail_new_author);
        detail_new_kf = findViewById(R.id.detail_new_kf);
        detail_new_fankui = findViewById(R.id.detail_new_fankui);

        recyclerView = findViewById(R.id.rv_new_image);

        // Five photos fit in each row of the grid.
        GridLayoutManager manager = new GridLayoutManager(this,5);
        recyclerView.setLayoutManager(manager);

        adapter = SlimAdapter.create().register(R.layout.photo_item1, new SlimInjector<AlarmPicModel>() {
            @Override
            public void onInject(final AlarmPicModel data, IViewInjector injector) {
                injector.with(R.id.photo_img, new IViewInjector.Action<ImageView>() {
                    @Override
                    public void action(ImageView view) {
                        // Each cell appends the picture's relative path from getUrl to a fixed
                        // server base and lets Picasso load it into the cell's image view.
                        Picasso.with(ChuJingDetailNewActivity.this)
                                .load("http://app.service.example/"+data.getUrl())
                                .into(view);
                    }
                })
                        .clicked(R.id.photo_img, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The extras are the tapped picture's path under "location" and
                                // the current pics list under "path". pics is read at tap time, so
                                // the viewer gets the list that is loaded then.
                                startActivity(
                                        new Intent(ChuJingDetailNewActivity.this,ChuJingDetailImageActivity.class)
                                                .putExtra("location",data.getUrl())
                                                .putExtra("path",pics)
                                );
                            }
                        });
            }
        })
                .attachTo(recyclerView);

        // Goes to the shared onClick, which dials a fixed service number.
        findViewById(R.id.call_service_phone).setOnClickListener(this);
    }

    private void initData() {

        MeContractImpl.getInstance().alarmSingle(alarmId, new CallBackListener<Alarm>() {
            @Override
            public void onLoading() {
                builder.show();
            }

            @Override
            public void onError(String msg) {
                builder.dismiss();
                Logger.e("alarmSingle --- onError:"+msg);
            }

            @Override
            public void onSuccess(Result<Alarm> result) {

                // On a non-200 status, onError dismisses the dialog and logs. The dismiss below
                // then runs a second time, and dismissing an already hidden dialog does no harm.
                if (200 == result.getStatus()){
                    initViewData(result.getData());
                }else {
                    this.onError(result.getMsg());
                }

                builder.dismiss();
            }
        });
    }

    /**
     * Each timestamp goes through the same steps. Empty or null becomes "". Every "T" becomes a
     * space. Everything from the last "." is cut off. So "YYYY-MM-DDThh:mm:ss.fff" becomes
     * "YYYY-MM-DD hh:mm:ss".
     */
    private void initViewData(Alarm alarm) {

        String finishStr = alarm.getFinishTime();

        if (!TextUtils.isEmpty(finishStr)){

            if (finishStr.contains("T")){
                finishStr = finishStr.replace("T"," ");
            }

            if (finishStr.contains(".")){
                // A value with no "." is kept whole, so only fractional seconds are dropped.
                finishStr = finishStr.substring(0,finishStr.lastIndexOf("."));
            }
        }else finishStr = "";

        // The creation time is cleaned the same way. Its date part also feeds the heading below.
        String createStr = alarm.getCreateTime();

        if (!TextUtils.isEmpty(createStr)){
            if (createStr.contains("T")){
                createStr = createStr.replace("T"," ");
            }

            if (createStr.contains(".")){
                createStr = createStr.substring(0,createStr.lastIndexOf("."));
            }
        }else createStr="";

        // The receive time is cleaned the same way.
        String receiveStr = alarm.getReceiveTime();

        if (!TextUtils.isEmpty(receiveStr)){
            if (receiveStr.contains("T")){
                receiveStr = receiveStr.replace("T"," ");
            }

            if (receiveStr.contains(".")){
                receiveStr = receiveStr.substring(0,receiveStr.lastIndexOf("."));
            }
        }else receiveStr="";

        // The heading uses only the date, which is the text before the first space. With no space
        // the whole string is used, and an empty creation time gives "最近警情()".
        String lastDay = createStr;
        if (lastDay.contains(" ")){
            lastDay = createStr.substring(0,createStr.indexOf(" "));
        }

        detail_new_jingqing.setText("最近警情("+lastDay+")");

        bName.setText("求助人："+alarm.getFCustomerName());
        bTime.setText("报警时间："+createStr);
        bType.setText("警报类型："+alarm.getType());
        bTel.setText("求助电话："+alarm.getPhone());

        rName.setText("接警人："+alarm.getToCustomerName());
        rTime.setText("接警时间："+receiveStr);
        rArr.setText("抵达现场："+finishStr);

        // The field is replaced by the server's list rather than copied into, so photo taps from
        // now on send this new list.
        pics = alarm.getPics();
        adapter.updateData(pics).notifyDataSetChanged();


        detail_new_remark.setText(alarm.getRemark());

        // Feedback is only written when present. Otherwise the text from the layout stays.
        if (!TextUtils.isEmpty(alarm.getFeedback())){
            detail_new_fankui.setText(alarm.getFeedback());
        }

        // The video address is stored as the panel's tag and read back in onClick. An empty tag
        // marks "no video".
        if (!TextUtils.isEmpty(alarm.getVideoUrl())){
            detail_new_author.setText("播放现场视频\n由"+alarm.getToCustomerName()+"上传");
            detail_new_right.setTag(alarm.getVideoUrl());
        }else {
            detail_new_author.setText("接警人未上传视频");
            detail_new_right.setTag("");
        }

        // The panel gets its listener only after data arrives, so taps before the load finishes do
        // nothing.
        detail_new_right.setOnClickListener(this);
    }

    /**
     * Broadcasts "refresh.message" with no extras, after any mark-read response.
     */
    protected void refresh() {
        Intent intent = new Intent();
        intent.setAction("refresh.message");
        sendBroadcast(intent);
    }


    @Override
    protected void onDestroy() {
        // An alarm still loading keeps its dialog up; it goes with the screen.
        builder.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_icon://返回页面
                finish();
                break;
            case R.id.call_service_phone:

                // This number is used as is and goes straight into a "tel:" URI in checkCall.
                String phoneStr = "4001234567";
                checkCall(phoneStr);

                break;
            case R.id.detail_new_right:
                // String.valueOf turns the tag set in initViewData back into text. An empty string
                // means no video, so a toast is shown instead of the player.
                String tag = String.valueOf(v.getTag());
                if (TextUtils.isEmpty(tag)){
                    ToastUtil.showToast(this,"接警人未上传视频");
                }else {
                    startActivity(
                            new Intent(ChuJingDetailNewActivity.this,VideoPlayActivity.class)
                                    .putExtra("url",tag)
                    );
                }
                break;
        }
    }

    /**
     * 拨打电话访问
     */
    private void checkCall(String phoneStr) {
        // ACTION_CALL dials without the dialer asking first, and Android requires the CALL_PHONE
        // permission for it. Until it is granted, a tap only asks for it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 goes with the permission prompt. This method returns without
            // dialling, so the user has to tap again once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneStr);
        intent.setData(data);
        startActivity(intent);
    }
}
