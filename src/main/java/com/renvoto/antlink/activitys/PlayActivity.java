/*
 * Plays a device's live video stream in an ImageView, with controls for play/stop, two-way talk,
 * full screen, snapshots and opening the recording screen. The connection details arrive as intent
 * extras. playV6Vod opens a local repeater port through RepeaterServerDll and passes the static
 * Constants server and port to PlayerCore.PlayAddress. While the screen is resumed, StateThread
 * reads the player state every 500 ms and posts it to handler, which sets the status text through
 * GetDescription. The first time the state reaches 2, a thumbnail is saved to the external cache.
 * Orientation changes switch the view between a 4:3 area and full screen.
 */
package com.renvoto.antlink.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.prinera.repeaterserverdll.RepeaterServerDll;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.ui.ToastUtil;
import com.renvoto.antlink.utils.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PlayActivity extends Activity implements View.OnClickListener {
    private PlayerCore pc;
    private TextView txtState,txtRec;
    private ImageView ivPlay,ivTalk;
    private ImageView img;
    /**
     * These are read once in onCreate. cloudID must be present, because playV6Vod calls
     * toUpperCase on it to choose the vendor type.
     */
    private String ID,cloudID,user,pwd;
    private int mediaPort;
    /**
     * If the extras are missing, these default to 0 and -1. They name the cached snapshot file and
     * are passed on to VideorecActivity.
     */
    private int deviceId=0,num=-1;
    /**
     * isRun keeps StateThread looping. isPlaying drives the play/stop toggle, and play() sets it
     * at once, even when the actual start is still waiting on a background stop.
     */
    private boolean isRun=true ,isPlaying=false;
    PlayerClient playClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        deviceId=getIntent().getIntExtra("deviceId",0);
        num=getIntent().getIntExtra("num",-1);
        ID=getIntent().getStringExtra("ID");
        cloudID=getIntent().getStringExtra("cloudID");
        user=getIntent().getStringExtra("user");
        pwd=getIntent().getStringExtra("pwd");
        mediaPort=getIntent().getIntExtra("MediaPort",-1);
        // Must run before initePlayCore, because InitParam receives img, which is assigned here.
        initeView();

        ((TextView)findViewById(R.id.txt_dname)).setText(getIntent().getStringExtra("deviceName"));
        ((TextView)findViewById(R.id.txt_sate)).setText(getIntent().getStringExtra("stateName"));
        ((TextView)findViewById(R.id.txt_ddname)).setText(getIntent().getStringExtra("name"));

        playClient = ((App)getApplicationContext()).getPlayerclient();
        initePlayCore();

        Logger.e("----------------- ID:"+ID+",cloudID:"+cloudID+",user:"+user+",mediaPort"+mediaPort);
    }
    /**
     * Follows the requested orientation; onConfigurationChanged also updates it when the change
     * actually arrives.
     */
    boolean  isFull = false;
    RelativeLayout imgContainer;
     void initeView(){
        imgContainer = findViewById(R.id.llr_show_trans);
        img = findViewById(R.id.imgLive);
        txtState = findViewById(R.id.txt_state);
        txtRec = findViewById(R.id.tvwRec);
        ivPlay= findViewById(R.id.iv_play);
        ivTalk= findViewById(R.id.iv_talk);

        findViewById(R.id.rl_play).setOnClickListener(this);
        findViewById(R.id.rl_talk).setOnClickListener(this);
        findViewById(R.id.rl_full).setOnClickListener(this);
        findViewById(R.id.rl_cut).setOnClickListener(this);
        findViewById(R.id.rl_record).setOnClickListener(this);

        WindowManager windowManager= this.getWindowManager();
        DisplayMetrics metrics=new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Sizes the container to 4:3 of the screen width; for example, 1080 px wide gives a height
        // of 810 px.
        int height=metrics.widthPixels*3/4;
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
        imgContainer.setLayoutParams(params);
    }

    public void initePlayCore() {
        pc = new PlayerCore(this);
        // Passes in the ImageView found by initeView. play() calls this method again to build a
        // new PlayerCore when the state is 7.
        pc.InitParam("", -1, img);
        pc.SetPPtMode(false);
        pc.OpenAudio();

    }


    @SuppressLint("HandlerLeak")
    private void play() {
        if (pc.PlayCoreGetCameraPlayerState() == 1){
            Stop(new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    playV6Vod();
                    super.handleMessage(msg);
                }
            });
        }else if(pc.PlayCoreGetCameraPlayerState() == 7){
            initePlayCore();
            playV6Vod();
        }else{
            playV6Vod();
        }
        isPlaying=true;
    }
    private void playV6Vod() {
        Log.e("sAnChu","转发播放");
        // A tempPlayPort of 0 means no port is open. Otherwise, the previous port is released
        // before a new one is created, so repeated plays reuse a single slot in the static
        // Constants fields.
        if(Constants.tempPlayPort!=0) RepeaterServerDll.RepeaterLocal_RelesePort(Constants.tempPlayHandler, Constants.tempPlayPort);
        Constants.tempPlayPort = RepeaterServerDll.RepeaterLocal_CreatPort1(Constants.tempPlayHandler,ID, mediaPort, mediaPort, 8);
        Log.e("sAnChu","转发播放:"+Constants.tempPlayHandler+":"+Constants.tempPlayPort);
        int type = com.Player.Core.Constants.NPC_D_MON_VENDOR_ID_UMSP;
        // The match ignores case, so a cloudID of "xm..." also selects HZXM; any other prefix
        // keeps UMSP.
        if (cloudID.toUpperCase().startsWith("XM")) {
            type = com.Player.Core.Constants.NPC_D_MON_VENDOR_ID_HZXM;
        }
        Constants.password = pwd;
        pc.PlayAddress(type, Constants.tempPlayServer, Constants.tempPlayPort, user, pwd, num, 1);
    }
    /**
     * Clears isPlaying straight away, while the actual stop is still running on the background
     * thread.
     */
    public void Stop(){
        Stop(null);
        isPlaying=false;
    }
    public void Stop(final Handler handler){
        // Runs the stop off the main thread. If a handler is given, it receives message 0 only
        // after pc.Stop has returned.
        new Thread(){
            @Override
            public void run() {
                // Talk audio is stopped before playback.
                if (pc.GetIsPPT())
                    pc.StopPPTAudio();
                pc.Stop();
                if(handler!=null)
                handler.sendEmptyMessage(0);
            };
        }.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_play:
                if(isPlaying){
                    Stop();
                    ivPlay.setImageResource(R.drawable.v_play);
                }else{
                    play();
                    ivPlay.setImageResource(R.drawable.v_stop);
                }
                break;
            case R.id.rl_talk:
                // On API 23 and later, a missing RECORD_AUDIO permission is requested and the
                // method returns, so the user must tap talk again after granting it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        this.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                        ToastUtil.showToast(this,"请打开录音权限！");
                    return;
                    }
                }
                // Toggles talk according to GetIsPPT and swaps the icon to match. OpenAudio is
                // called after either branch.
                if (pc.GetIsPPT()){
                    pc.StopPPTAudio();
                    ivTalk.setImageResource(R.drawable.v_ppt);
                }else{
                    pc.StartPPTAudio();
                    ivTalk.setImageResource(R.drawable.v_ppt_1);
                }
                pc.OpenAudio();

                break;
            case R.id.rl_full:
                // Only requests an orientation here. The resize and auto-play happen in
                // onConfigurationChanged when that callback fires.
                if(!isFull){
                    isFull=true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else{
                    isFull=false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.rl_cut:
                snapToGallery();
                break;
            case R.id.rl_record:
                // Passes the same connection extras that this screen received on to the recording
                // screen.
                startActivity(new Intent(this,VideorecActivity.class).putExtra("deviceId",deviceId).putExtra("num",num).putExtra("ID",ID).putExtra("cloudID",cloudID).putExtra("user",user).putExtra("pwd",pwd).putExtra("MediaPort",mediaPort));
                break;
            default:
                break;
        }
    }

    public static final byte SHOW_STATE = 0;     // 显示状态
    /**
     * Makes snap() save a thumbnail only once per activity instance.
     */
    boolean isSnaped=false;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_STATE: // 显示状态
                    txtState.setText(GetDescription(PlayActivity.this, msg.arg1));
                    txtRec.setVisibility(msg.arg2==1 ? View.VISIBLE : View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    public void snap(){
        if(!isSnaped) {
            img.buildDrawingCache(true);
            img.buildDrawingCache();
            Bitmap bitmap = img.getDrawingCache(); //返回用作缓冲区的 Bitmap。
            saveBitmap(bitmap);
            // Turning the drawing cache off discards it, so the next capture is rebuilt from the
            // current frame.
            img.setDrawingCacheEnabled(false);
            isSnaped=true;
        }
    }

    public void saveBitmap(Bitmap bitmap) {
        Log.e("======","保存图片");
        String cacheDir = getExternalCacheDir().getPath();
        // The name is built from deviceId and num, for example "5_0.jpg" for device 5, channel 0.
        // Any existing file with that name is deleted first, so each device and channel keeps only
        // its latest thumbnail.
        String fileName =deviceId+"_"+num+".jpg";
        // 3、新建图片文件
        File file = new File(cacheDir, fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            // 4、打开文件输出流
            FileOutputStream fos = new FileOutputStream(file);
            // 5、将位图输出到指定文件
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Log.i("======","已经保存");
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike snap(), this saves a new gallery image on every tap.
     */
    public void snapToGallery() {
        img.buildDrawingCache(true);
        img.buildDrawingCache();
        Bitmap bitmap = img.getDrawingCache(); //返回用作缓冲区的 Bitmap。
        saveImageToGallery(this, bitmap);
        img.setDrawingCacheEnabled(false);
    }

    public void saveImageToGallery(Context context, Bitmap bmp) {
        // Requests the first missing storage permission and returns. That snapshot is not saved,
        // and the user must tap again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                ToastUtil.showToast(this,"请打开存储权限！");
                return;
            }
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                ToastUtil.showToast(this,"请打开存储权限！");
                return;
            }
        }
        // 首先保存图片
        String type = "jpg";
        String dirPath = context.getExternalCacheDir().getPath();
        dirPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "蚂蚁智联" + File.separator;
        File appDir = new File(dirPath);
        if (!appDir.exists()) {
            // mkdir creates only the last folder level; it relies on DCIM already existing.
            appDir.mkdir();
        }
        // The name comes from the current time in milliseconds, so each snapshot gets its own
        // file.
        String fileName = System.currentTimeMillis() + "." + type;
        String filePath = dirPath + fileName;
        File file = new File(dirPath, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("Play", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Play", e.getMessage());
        }
        // 把文件插入到系统图库
        try {
            // Adds the written file to MediaStore, then the broadcast below asks the media scanner
            // to index the file path.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("Play", e.getMessage());
        }
        // 通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath));
        sendBroadcast(intent);
        Toast.makeText(context, "截屏已保存到相册", Toast.LENGTH_SHORT).show();
    }


    // 得到状态
    public String GetDescription(Context context, int nState) {
        Log.i("GetDescription", "GetDescription:" + nState);
        String szText = context.getString(R.string.connect_fail);
        switch (nState) {
            case -101:
                szText = context.getString(R.string.usererro);
                break;
            case -102:
                szText = context.getString(R.string.passworderro);
                break;
            case 0:
                szText = context.getString(R.string.ready);
                break;
            case 1:
                szText = context.getString(R.string.connecting);
                break;
            case 2:
                szText = context.getString(R.string.playing);
                snap();
                break;
            case 3:
                szText = context.getString(R.string.connect_fail);
                break;
            case 4:
                szText = context.getString(R.string.stop);
                break;
            case 7:
                szText = context.getString(R.string.stop);
                break;
            case 10:
                szText = "缓冲中";
                break;
            case 111:
                szText = context.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
                break;
            default:
                break;
        }
        return szText;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape, the container fills the screen, and playback starts if it is not already
        // running.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this,"按返回键退出全屏",Toast.LENGTH_SHORT).show();
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            imgContainer.setLayoutParams(params);
            isFull=true;
            if(!isPlaying) {
                play();
                ivPlay.setImageResource(R.drawable.v_stop);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
             // In portrait, the container returns to the 4:3 height used in initeView.
             WindowManager windowManager= this.getWindowManager();
            DisplayMetrics metrics=new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int height=metrics.widthPixels*3/4;
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
            imgContainer.setLayoutParams(params);
            isFull=false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // In full screen, Back only requests portrait orientation, and the screen stays open.
        if(keyCode == KeyEvent.KEYCODE_BACK && isFull) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Starts a new StateThread on every resume. onPause clears isRun, so the previous thread
        // exits after its current sleep.
        isRun=true;
    new StateThread().start();
        super.onResume();

    }

    @Override
    protected void onPause() {
        // Stops playback and resets the icon, so the screen shows as stopped after it resumes.
        isRun=false;
        isPlaying=false;
        pc.Stop();
        ivPlay.setImageResource(R.drawable.v_play);
        super.onPause();
    }  @Override
    protected void onDestroy() {
        isRun=false;
        isPlaying=false;
        pc.Stop();
        ivPlay.setImageResource(R.drawable.v_play);
        super.onDestroy();
    }
    /**
     * Sleeps 500 ms before each read. arg2 stays 0 unless GetIsSnapVideo is true, and any
     * exception, such as an interrupt, ends the loop silently.
     */
    class  StateThread extends Thread{
        @Override
        public void run() {

            try {
                while (isRun){

                    Thread.sleep(500);
                    Message msg = new Message();
                    msg.what = SHOW_STATE;
                    msg.arg1 = pc.PlayCoreGetCameraPlayerState();
                    if (pc.GetIsSnapVideo())
                        msg.arg2 = 1;
                    handler.sendMessage(msg);

                }

            } catch (Exception e) {
            }
        }
    }

}
