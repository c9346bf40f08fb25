/*
 * Shows one alarm's details and lets the responder photograph the scene and submit a remark with
 * those photos. onCreate reads the alarm id from the launching intent and builds the toolbar and
 * views. It then fetches the alarm through MeContractImpl and fills the address, type and phone
 * fields. Each camera capture is written to a new MediaStore entry, resolved back to a file path
 * in onActivityResult, compressed with Tiny, and appended to paths, which feeds the three-column
 * photo grid. Submitting needs at least one photo and a non-empty remark; on status 200 it
 * broadcasts a "refresh" intent with type 1 and closes the screen.
 */
package com.renvoto.antlink.activitys.me;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.renvoto.antlink.R;
import com.renvoto.antlink.model.Alarm;
import com.renvoto.antlink.model.SetAlarmPics;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.ui.Decoration;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * 处警详情
 */

public class ChuJingArrivalActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read from the "id" extra and used both to load the alarm and as the alarm id of the
     * submitted SetAlarmPics.
     */
    private int alarmId;

    private TextView tv_addr, tv_tel, tv_type;
    private TextInputLayout til_remark;

    private RecyclerView recyclerView;
    private SlimAdapter slimAdapter;

    /**
     * Compressed photo file paths in capture order. The list is handed to the adapter after each
     * addition and to the upload call on submit, so the grid shows exactly what will be sent.
     */
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * The MediaStore row created by takePhoto; onActivityResult falls back to it when the camera
     * returns no data URI.
     */
    private Uri photoUri;

    /**
     * Shown by the alarm load's onLoading and dismissed on that load's success or error, on submit
     * success and in onDestroy.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chu_jing_arrival);
        // A missing extra gives 0.
        alarmId = getIntent().getIntExtra("id", 0);
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.me_woyaochujing)
                .setIcon(R.id.left_icon, R.drawable.ic_back).show(R.id.left_icon)
                .hidden(R.id.right_icon).setOnClick(new int[]{R.id.left_icon}, this)
                .build();
        // initComponent must run first, because the load callbacks write to the text views and the
        // dialog that it creates.
        initComponent();
        initData();
    }

    private void initComponent() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在获取数据,请稍候......");
        tv_addr = findViewById(R.id.chujing_arrival_addr);
        tv_tel = findViewById(R.id.chujing_arrival_tel);
        tv_type = findViewById(R.id.chujing_arrival_type);
        til_remark = findViewById(R.id.chujing_arrival_remark);

        findViewById(R.id.arrival_detail_enter).setOnClickListener(this);
        findViewById(R.id.arrival_detail_take).setOnClickListener(this);

        recyclerView = findViewById(R.id.rv_photos);
        slimAdapter = SlimAdapter.create();
        // Three photos per row, scrolling vertically.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new Decoration(this, 1));
        recyclerView.addItemDecoration(new Decoration(this, 0));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        slimAdapter.register(R.layout.photo_item, new SlimInjector<String>() {
            @Override
            public void onInject(final String data, IViewInjector injector) {
                injector.with(R.id.photo_img, new IViewInjector.Action<ImageView>() {
                    @Override
                    public void action(ImageView view) {
                        // Items are plain filesystem paths, so the file scheme is prefixed for
                        // Picasso to load them.
                        Picasso.with(ChuJingArrivalActivity.this).load("file://" + data).into(view);
                    }
                });
            }
        }).attachTo(recyclerView);
    }

    private void initData() {
        //定单详情
        MeContractImpl.getInstance()
                .alarmSingle(alarmId, new CallBackListener<Alarm>() {
                    @Override
                    public void onLoading() {
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(Result<Alarm> result) {
                        // Only status 200 counts as success; any other status is routed to onError
                        // with the server message, which logs it.
                        if (200 == result.getStatus()) {
                            initViewData(result.getData());
                        } else this.onError(result.getMsg());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(String msg) {
                        progressDialog.dismiss();
                        Logger.e("alarmSingle --- onError:" + msg);
                    }
                });
    }

    private void initViewData(Alarm data) {
        tv_addr.setText(data.getAddress());
        tv_type.setText(data.getType());
        tv_tel.setText(data.getPhone());
        // The number is kept as the view's tag so onClick can read it back. The click listener is
        // attached only after the data arrives, so the phone field can't be tapped before a number
        // is loaded.
        tv_tel.setTag(data.getPhone());
        tv_tel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon://back
                finish();
                break;
            case R.id.arrival_detail_enter://确认已到达
                saves();
                break;
            case R.id.arrival_detail_take://拍照
                takePhoto();
                break;
            case R.id.chujing_arrival_tel:
                // String.valueOf turns the Object tag back into the number string that setTag
                // stored.
                checkCall(String.valueOf(v.getTag()));
                break;
        }
    }

    /**
     * 打电话
     */
    private void checkCall(String phone) {
        // ACTION_CALL places the call directly rather than opening the dialer, so the call-phone
        // permission must already be granted. Until it is, a tap only asks for it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1; this class does not override onRequestPermissionsResult, so once
            // permission is granted the call is placed on the next tap.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            return;
        }
        Intent callPhone = new Intent(Intent.ACTION_CALL);
        callPhone.setData(Uri.parse("tel:" + phone));
        startActivity(callPhone);
    }

    /**
     * 保存数据
     */
    private void saves() {
        // Photos are checked before the remark, and only the first failing check shows its toast.
        if (paths.size() == 0) {
            ToastUtil.showToast(this, "请先上传图片！");
            return;
        }
        if (TextUtils.isEmpty(til_remark.getEditText().getText())) {
            ToastUtil.showToast(this, "请填写情况说明！");
            return;
        }
        SetAlarmPics data = new SetAlarmPics();
        data.setAlarmId(alarmId);
        data.setRemark(til_remark.getEditText().getText().toString());
        //上传定单信息
        MeContractImpl.getInstance().SetAlarmPics(paths, data, new CallBackListener<Object>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result<Object> result) {
                // A non-200 status shows the server message and leaves the screen open, so the
                // user can retry.
                if (200 != result.getStatus()) {
                    ToastUtil.showToast(ChuJingArrivalActivity.this, result.getMsg());
                    return;
                }
                ToastUtil.showToast(ChuJingArrivalActivity.this, "提交成功！");
                Intent intent = new Intent();
                // Any receiver registered for the "refresh" action is notified, with 1 passed
                // under "type".
                intent.setAction("refresh");
                intent.putExtra("type", 1);
                sendBroadcast(intent);

                progressDialog.dismiss();
                finish();
            }

            @Override
            public void onError(String msg) {
                Logger.e("SetAlarmPics --- onError:" + msg);
            }
        });
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The camera writes into external storage, so capture proceeds only when it is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // The title is the capture time with underscores between fields; for example, a
            // capture at 14:05:09 ends in 14_05_09.
            String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
            values.put(MediaStore.Images.Media.TITLE, timeStamp);
            // insert creates an image row and returns its content URI. EXTRA_OUTPUT makes the
            // camera write the full-size picture there instead of returning a thumbnail.
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // 201 is the request code that onActivityResult checks to recognise this capture.
            startActivityForResult(openCameraIntent, 201);
        } else {
            ToastUtil.showToast(this, "内存卡不存在!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 201) {
                // Some camera apps return the image URI in the result intent, and others return
                // nothing when EXTRA_OUTPUT was set. In that case the URI saved by takePhoto is
                // used.
                Uri uri = (null != data && null != data.getData()) ? data.getData() : photoUri;
                String[] projection = {MediaStore.Images.Media.DATA};
                // Queries the DATA column to turn the content URI into a filesystem path, which
                // Tiny's source here and the grid's file-scheme loading both need.
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                final String filePath = cursor.getString(columnIndex);

                //压缩图片
                Tiny.FileCompressOptions compressOptions = new Tiny.FileCompressOptions();
                // Compression runs asynchronously. The callback adds the compressed output path,
                // not the original, so the uploaded files are the compressed copies; a failed
                // compression adds nothing.
                Tiny.getInstance().source(filePath).asFile().withOptions(compressOptions).compress(new FileCallback() {
                    @Override
                    public void callback(boolean isSuccess, String outfile) {
                        if (isSuccess) {
                            paths.add(outfile);
                            slimAdapter.updateData(paths);
                            slimAdapter.notifyDataSetChanged();
                            Logger.d(slimAdapter.getData().toString());
                        }
                    }
                });
            }
        }
        // super is called for every result, including ones this activity ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // An alarm still loading keeps its dialog up; it goes with the screen.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
