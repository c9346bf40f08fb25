/*
 * Shows an alarm's details and collects a remark, a recording and up to five scene photos before
 * submitting them. paths is pre-filled with five placeholder models at positions 0 to 4. Tapping a
 * slot stores its position in clickPosition and opens the camera, and the compressed result is
 * written into that slot. Tapping the left panel opens RecordActivity; the returned recording is
 * uploaded at once through CallContractImpl, its progress drives the number bar, and the returned
 * file URL is kept in videoUrl. Submitting needs a remark, videoUrl and at least one filled slot,
 * and then sends the filled paths plus the URL through MeContractImpl.
 */
package com.renvoto.antlink.activitys.me;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.elneza.awakening.widget.AwakeningView;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.renvoto.antlink.R;
import com.renvoto.antlink.activitys.call.RecordActivity;
import com.renvoto.antlink.model.Alarm;
import com.renvoto.antlink.model.ChuJingArrivalPicModel;
import com.renvoto.antlink.model.SetAlarmPics;
import com.renvoto.antlink.mvc.call.CallContractImpl;
import com.renvoto.antlink.mvc.me.MeContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.network.RoProgressListener;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.ui.ToolBarUtils;
import com.renvoto.antlink.utils.PermissionsUtils;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ChuJingArrivalNewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes let onActivityResult tell a camera capture (202) from a returned recording
     * (210).
     */
    private static final int TAKE_PHOTO = 202;//拍照并上传
    private static final int RECORD = 210;//录音
    private int alarmId;
    private TextView arr_new_type, arr_new_helper, arr_new_phone, bottom_tip1;
    private EditText arr_new_remark;
    private ImageView arr_new_phone2;
    private RelativeLayout arr_new_left;
    /**
     * File URL of the uploaded recording. It stays null until an upload returns status 200, and
     * saves refuses to submit without it.
     */
    private String videoUrl;
    private RecyclerView recyclerView;
    private SlimAdapter slimAdapter;

    /**
     * Always holds five models, one per grid cell, with position i at index i. A model counts
     * toward submission only once isUpload is true.
     */
    private ArrayList<ChuJingArrivalPicModel> paths = new ArrayList<>();
    private Uri photoUri;
    private ProgressDialog progressDialog;
    private NumberProgressBar numberProgressBar;

    /**
     * -1 means no slot is waiting for a photo. A tap sets it, and each compression callback resets
     * it.
     */
    private int clickPosition = -1;
    /**
     * Holds the most recent successful compressed path. The tapped slot receives it when its
     * compression succeeds.
     */
    private String compressedPath = "";
    /**
     * Filled from the loaded alarm; both phone views dial this value.
     */
    private String phone = "";

    /**
     * Starts false, so takePhoto refuses to open the camera until passPermissons has run.
     */
    private Boolean hasPermissions = false;//判断是否授权了相机权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chu_jing_arrival_new);
        alarmId = getIntent().getIntExtra("id", 0);
        ToolBarUtils.getInstance(this, R.id.toolbar)
                .setTitleRes(R.id.toolbar_title, R.string.me_woyaochujing)
                .setIcon(R.id.left_icon, R.drawable.ic_back).show(R.id.left_icon)
                .hidden(R.id.right_icon).setOnClick(new int[]{R.id.left_icon}, this)
                .build();
        initComponent();
        initData();

        // The outcome arrives through the listener below. onRequestPermissionsResult forwards the
        // system's answer to PermissionsUtils so that it can report that outcome.
        String[] perms = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        //权限申请
        PermissionsUtils.getInstance().chekPermissions(this,
                perms, new PermissionsUtils.IPermissionsResult() {
                    @Override
                    public void passPermissons() {
                        hasPermissions = true;
                    }

                    @Override
                    public void forbitPermissons() {
                        hasPermissions = false;
                        Toast.makeText(ChuJingArrivalNewActivity.this, "请打开摄像和存储权限!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initComponent() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在获取数据,请稍候......");

        findViewById(R.id.arr_new_post).setOnClickListener(this);
        findViewById(R.id.arr_new_left).setOnClickListener(this);
        numberProgressBar = findViewById(R.id.number_progress_bar);
        arr_new_helper = findViewById(R.id.arr_new_helper);
        arr_new_type = findViewById(R.id.arr_new_type);
        arr_new_remark = findViewById(R.id.arr_new_remark);
        bottom_tip1 = findViewById(R.id.bottom_tip1);
        arr_new_phone = findViewById(R.id.arr_new_phone);
        arr_new_phone2 = findViewById(R.id.arr_new_phone2);
        arr_new_phone.setOnClickListener(this);
        arr_new_phone2.setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_img);
        slimAdapter = SlimAdapter.create();
        // Five columns match the five slots, so all slots sit in one row.
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        AwakeningView.RectangleBuilder.create()//设置矩形对象
                .connerAll(30)//设置圆角矩形
                .fillColor(ContextCompat.getColor(this, R.color.colorAccent))//设置填充颜色
                .strokeSize(5)//设置笔触像素大小
                .strokeColor(ContextCompat.getColor(this, R.color.tran))//设置笔触颜色
                .build()//生成背景图片
                .target(findViewById(R.id.arr_new_post))//设置绑定的view对象
                .alpha(255)//设置透明度
                .build();
        // Seeds the five empty slots that the grid and saves rely on.
        for (int i = 0; i < 5; i++) {
            ChuJingArrivalPicModel bean = new ChuJingArrivalPicModel(false);
            bean.setPosition(i);
            paths.add(bean);
        }
        slimAdapter.register(R.layout.photo_item, new SlimInjector<ChuJingArrivalPicModel>() {
            @Override
            public void onInject(final ChuJingArrivalPicModel data, IViewInjector injector) {
                injector.with(R.id.photo_img, new IViewInjector.Action<ImageView>() {
                    @Override
                    public void action(ImageView view) {
                        // A filled slot shows its local compressed file. An empty one shows the
                        // plus icon as its tap target.
                        if (data.isUpload()) {
                            Logger.d("data.path:" + data.getPath());
                            Picasso.with(ChuJingArrivalNewActivity.this).load("file://" + data.getPath()).into(view);
                        } else {
                            Picasso.with(ChuJingArrivalNewActivity.this).load(R.drawable.icon_plus).into(view);
                        }
                    }
                }).tag(R.id.chujing_item_root, data.getPosition()).clicked(R.id.chujing_item_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The slot position was stored as the root view's tag at bind time and is
                        // parsed back here. For example, tapping the third cell sets clickPosition
                        // to 2, so the next photo lands in that cell.
                        clickPosition = Integer.parseInt(String.valueOf(view.getTag()));
                        takePhoto();
                    }
                });
            }
        }).updateData(paths).attachTo(recyclerView);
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
        arr_new_helper.setText(data.getFCustomerName());
        arr_new_type.setText(data.getType());
        // Kept in a field because two separate views, the number text and the phone icon, both
        // place the call.
        phone = data.getPhone();
        arr_new_phone.setText("电话：" + phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon://back  返回
                finish();
                break;
            case R.id.arr_new_phone:
                checkCall();
                break;
            case R.id.arr_new_phone2:
                checkCall();
                break;
            case R.id.arr_new_post:
                saves();
                break;
            case R.id.arr_new_left:
                // The recording comes back under RECORD in onActivityResult; the "time" extra of
                // 20 is read by RecordActivity.
                startActivityForResult(new Intent(this, RecordActivity.class).putExtra("time", 20), RECORD);
                break;
        }
    }

    /**
     * 保存数据
     */
    private void saves() {
        // Checks run in the order remark, recording, then photos, and only the first failing check
        // shows its toast.
        if (TextUtils.isEmpty(arr_new_remark.getText())) {
            ToastUtil.showToast(this, "请填写情况说明！");
            return;
        }
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtil.showToast(this, "请上传执法记录！");
            return;
        }
        SetAlarmPics data = new SetAlarmPics();
        data.setAlarmId(alarmId);
        data.setRemark(arr_new_remark.getText().toString());

        // Collects only the filled slots' paths, in slot order. For example, if slots 1 and 3 are
        // filled, two paths are sent, slot 1's first.
        ArrayList<String> newPaths = new ArrayList<>();
        for (ChuJingArrivalPicModel model : paths) {
            if (model.isUpload()) {
                newPaths.add(model.getPath());
            }
        }
        if (newPaths.size() > 0) {
            // The recording URL is attached to the request only at submit time.
            data.setVideoUrl(videoUrl);
            Logger.d(data.toString());
            //上传定单信息
            MeContractImpl.getInstance().SetAlarmPics(newPaths, data, new CallBackListener<Object>() {
                @Override
                public void onLoading() {
                }

                @Override
                public void onSuccess(Result<Object> result) {
                    // A non-200 status shows the server message and keeps the screen open, so the
                    // user can retry.
                    if (200 != result.getStatus()) {
                        ToastUtil.showToast(ChuJingArrivalNewActivity.this, result.getMsg());
                        return;
                    }
                    ToastUtil.showToast(ChuJingArrivalNewActivity.this, "提交成功！");
                    Intent intent = new Intent();
                    // Any receiver registered for the "refresh" action is notified, with 1 under
                    // "type".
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
        } else ToastUtil.showToast(this, "请上传现场照片！");
    }

    private void takePhoto() {
        // The permission flag is checked before storage state, so the camera never opens without
        // camera and storage permission.
        if (!hasPermissions) {
            ToastUtil.showToast(this, "请打开摄像和存储权限！");
            return;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Logger.d("内存卡");
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
            // Declaring the MIME type gives the new MediaStore row a JPEG type before the camera
            // writes to it.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");//添加图片文件类型
            values.put(MediaStore.Images.Media.TITLE, timeStamp);
            Logger.d("有权限");
            // The camera writes the full-size image to this content URI, which onActivityResult
            // later compresses.
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(openCameraIntent, TAKE_PHOTO);
        } else {
            ToastUtil.showToast(this, "内存卡不存在!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RECORD:
                    //录音路径
                    String recordPath = data.getStringExtra("path");
                    Logger.d("path:" + recordPath);
                    // The recording is uploaded as soon as it returns, not at submit; saves then
                    // depends on videoUrl having been set by this upload.
                    upload(recordPath);//上传执法记录
                    break;
                case TAKE_PHOTO://拍照
                    Tiny.FileCompressOptions compressOptions = new Tiny.FileCompressOptions();
                    // Tiny reads straight from the content URI the camera wrote to, so no
                    // filesystem path lookup is needed. Compression is asynchronous, and the slot
                    // is filled in the callback.
                    Tiny.getInstance().source(photoUri).asFile().withOptions(compressOptions).compress(new FileCallback() {
                        @Override
                        public void callback(boolean isSuccess, String outfile) {
                            if (isSuccess) {
                                Logger.d("outfile:" + outfile);
                                compressedPath = outfile;
                            }
                            // Only a successful compression fills the tapped slot; a failed one
                            // leaves the slot as it was.
                            for (ChuJingArrivalPicModel model : paths) {
                                if (isSuccess && model.getPosition() == clickPosition) {
                                    model.setPath(compressedPath);
                                    model.setUpload(true);
                                }
                            }
                            // The grid is refreshed and clickPosition cleared whether or not
                            // compression succeeded, so the next tap starts from no pending slot.
                            slimAdapter.updateData(paths);
                            slimAdapter.notifyDataSetChanged();
                            clickPosition = -1;
                            Logger.d(slimAdapter.getData().toString());
                        }
                    });
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void progress(final long bytesRead, final long contentLength, final boolean done) {
        // Integer percentage from long arithmetic, with the multiply done before the divide. For
        // example, 512 of 2048 bytes gives 100*512/2048 = 25. Formatting and parsing return the
        // same integer.
        final int progress = Integer.parseInt(String.format("%1d", 100 * bytesRead / contentLength));
        Logger.d("progress:" + bytesRead + "," + contentLength + "," + progress);
        // View updates are posted to the UI thread, whichever thread reports progress.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bottom tip is visible while an upload is in progress and hidden once it
                // reports done.
                if (done) {
                    if (bottom_tip1.getVisibility() == View.VISIBLE)
                        bottom_tip1.setVisibility(View.INVISIBLE);
                } else {
                    if (bottom_tip1.getVisibility() == View.INVISIBLE)
                        bottom_tip1.setVisibility(View.VISIBLE);
                }
                numberProgressBar.setProgress(progress);
            }
        });
    }

    /**
     * 上传录音
     *
     * @param recordPath 录音路径
     */
    private void upload(String recordPath) {
        // A local list that shadows the photo-slot field and holds only the one recording path.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(recordPath);
        CallContractImpl.getInstance().upload(paths, new CallBackListener<Object>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result<Object> result) {
                if (200 == result.getStatus()) {
                    // Only a 200 status sets the URL; any other outcome leaves videoUrl as it was,
                    // so submit stays blocked if no upload has succeeded.
                    videoUrl = result.getFileUrl();
                }
            }

            @Override
            public void onError(String msg) {
                Logger.e("onError:" + msg);
            }
        }, new RoProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                Logger.d("hasFinish:" + done);
                // Forwards every progress report to progress, which scales it to a percentage for
                // the bar.
                progress(bytesRead, contentLength, done);
            }
        });
    }

    /**
     * 打电话
     */
    private void checkCall() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 goes through onRequestPermissionsResult to PermissionsUtils. The call
            // itself happens only on a later tap, once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            return;
        }
        Intent callPhone = new Intent(Intent.ACTION_CALL);
        callPhone.setData(Uri.parse("tel:" + phone));
        startActivity(callPhone);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every request code is forwarded, so PermissionsUtils can finish the camera and storage
        // request started in onCreate.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // An alarm still loading keeps its dialog up; it goes with the screen.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
