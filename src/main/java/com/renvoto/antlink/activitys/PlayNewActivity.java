/*
 * Shows live video from one networked camera, with play and stop, two-way talk, snapshots and a
 * landscape full-screen mode. Setup runs as a chain of callbacks. onCreate asks the SDK for the
 * status of the device whose serial number came in the cloudID extra. onDeviceStatusChanged keeps
 * the matching online device and posts a delayed message. The handler stores the credentials and
 * calls initMedia, which either logs in or goes straight to onDeviceLoginSuccess; that asks for
 * SystemInfo, and the first SystemInfo reply starts playback. The handler, mCanToPlay, isPlaying,
 * isTalking and isFull are shared by these callbacks, the click handler and the lifecycle methods.
 */
package com.renvoto.antlink.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.lib.funsdk.support.models.FunStreamType;
import com.lib.funsdk.support.utils.TalkManager;
import com.lib.funsdk.support.widget.FunVideoView;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.App;
import com.renvoto.antlink.R;
import com.renvoto.antlink.ui.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class PlayNewActivity extends Activity implements View.OnClickListener, OnFunDeviceOptListener, OnFunDeviceListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    private int deviceId=0;
    private int mediaPort;   //	设备媒体通讯端口
    private String ID;
    private String cloudID; //设备的序列号
    private String user; //用户名
    private String pwd; //密码
    /**
     * Channel to play, read from the num extra and copied into CurrChannel on login and on the
     * first SystemInfo reply; it stays -1 when the extra is absent.
     */
    private int num=-1;
    private boolean isRun = true;
    /**
     * True from playRealMedia until stopMedia; it drives the play button toggle and decides
     * whether a switch to landscape starts playback.
     */
    private boolean isPlaying = false;
    /**
     * Set on the full-screen click and again in onConfigurationChanged; onKeyDown reads it to turn
     * Back into leaving full screen.
     */
    private boolean isFull = false;

    private FunDevice mFunDevice = null;
    private FunVideoView mFunVideoView = null;
    private TalkManager mTalkManager = null;
    private String mCurrDevSn = null;
    private FunDevType mCurrDevType = FunDevType.EE_DEV_NORMAL_MONITOR;
    /**
     * Lets only the first SystemInfo reply start playback; later SystemInfo replies return early.
     */
    private boolean isGetSysFirst = true;
    /**
     * Becomes true only when playback is started from SystemInfo, so onResume replays only after
     * setup has finished.
     */
    private boolean mCanToPlay = false;
    private boolean isTalking = false;
    /**
     * Passed to TalkManager when talk starts; both branches of the talk click set them to false
     * and 0.
     */
    private boolean mIsIPCIntercom;
    private int mIntercomChannel;

    /**
     * What-codes for mHandler: delayed setup after a status reply, delayed playback start from the
     * play button, and sound turned on again after talk starts.
     */
    final private int MESSAGE_DELAY_FINISH=0x100;
    final private int MESSAGE_PLAY_MEDIA=0x101;
    final private int MESSAGE_OPEN_VOICE=0x104;

    RelativeLayout imgContainer;
    private ImageView img;
    private TextView txtState;
    private TextView txtRec;
    LinearLayout llControls;
    private ImageView ivPlay;
    private ImageView ivTalk;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
								case MESSAGE_OPEN_VOICE:
										// Sound comes back one second after talk starts, matching
										// the delay posted in onClick.
										mFunVideoView.setMediaSound(true);
										break;
                case MESSAGE_DELAY_FINISH:
                    if (mFunDevice != null) {
                        // The user and pwd extras are written both to the password store and to
                        // the SDK before initMedia, so any login that initMedia starts uses them.
                        mFunDevice.loginName = user;
                        mFunDevice.loginPsw = pwd;
                        FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), pwd);
                        FunSDK.DevSetLocalPwd(mFunDevice.getDevSn(), mFunDevice.loginName, mFunDevice.loginPsw);

												initMedia();
                    }
                    break;
                case MESSAGE_PLAY_MEDIA:
                    playRealMedia();
                default:
                    break;
            }
        }
    };

    /**
     * Set after the first automatic snapshot, so snap() writes at most one cache image for each
     * activity instance.
     */
    boolean isSnaped=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_new);
        deviceId = getIntent().getIntExtra("deviceId",0);
        num=getIntent().getIntExtra("num",-1);
        ID = getIntent().getStringExtra("ID");
        cloudID = getIntent().getStringExtra("cloudID");
        user = getIntent().getStringExtra("user");
        pwd = getIntent().getStringExtra("pwd");
				mediaPort = getIntent().getIntExtra("MediaPort", -1);
        Logger.e("----------------- ID:"+ID+",cloudID:"+cloudID+",user:"+user+",mediaPort"+mediaPort);
        initeView();
        ((TextView) findViewById(R.id.txt_dname)).setText(getIntent().getStringExtra("deviceName"));
        ((TextView) findViewById(R.id.txt_sate)).setText(getIntent().getStringExtra("stateName"));
        ((TextView) findViewById(R.id.txt_ddname)).setText(getIntent().getStringExtra("name"));
        App app = (App) getApplicationContext();


        // The controls stay hidden until onDeviceLoginSuccess shows them.
        llControls.setVisibility(View.GONE);
        txtState.setText("状态查询中...");

				// The login type and device listener are set before the status request so that its
				// reply reaches onDeviceStatusChanged.
				FunSupport.getInstance().setLoginType(FunLoginType.LOGIN_BY_LOCAL);
				FunSupport.getInstance().registerOnFunDeviceListener(this);
				mCurrDevSn = cloudID;


        ToastUtil.showToast(this, "状态查询中！");
        // Starts the setup chain; the reply arrives in onDeviceStatusChanged, where its serial
        // number is compared with mCurrDevSn.
        FunSupport.getInstance().requestDeviceStatus(mCurrDevType, mCurrDevSn);
    }

    void initeView() {
        imgContainer = findViewById(R.id.llr_show_trans);
        img = findViewById(R.id.imgLive);
        txtState = findViewById(R.id.txt_state);
        txtRec = findViewById(R.id.tvwRec);
        llControls = findViewById(R.id.ll_controls);
        ivPlay = findViewById(R.id.iv_play);
        ivTalk = findViewById(R.id.iv_talk);
        mFunVideoView =  findViewById(R.id.funVideoView);
        findViewById(R.id.rl_play).setOnClickListener(this);
        findViewById(R.id.rl_talk).setOnClickListener(this);
        findViewById(R.id.rl_full).setOnClickListener(this);
        findViewById(R.id.rl_cut).setOnClickListener(this);
        findViewById(R.id.rl_record).setOnClickListener(this);
        WindowManager windowManager = this.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Keeps a 4:3 preview box. Multiplying before dividing keeps integer precision, so a
        // screen 1080 pixels wide gives 1080 * 3 / 4 = 810 pixels high.
        int previewHeight = displayMetrics.widthPixels * 3 / 4;
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, previewHeight);
        imgContainer.setLayoutParams(linearParams);
    }

    private void initMedia(){ ;
				// With no device the screen closes.
				if(mFunDevice==null) {
						finish();
						return;
				}

				if (mFunDevice.devType == FunDevType.EE_DEV_LAMP_FISHEYE) {
    				mFunVideoView.setFishEye(true);
				}

    		//注册播放事件监听器
    		mFunVideoView.setOnPreparedListener(this);
    		mFunVideoView.setOnErrorListener(this);
    		mFunVideoView.setOnInfoListener(this);

				// The option listener is registered only here, once a device has been found, and
				// it is removed in onDestroy.
				FunSupport.getInstance().registerOnFunDeviceOptListener(this);
				// The talk manager is bound to the device serial number. Its button listener
				// reports never pressed and ignores every result, so talk state is tracked only by
				// isTalking.
				mTalkManager = new TalkManager(mFunDevice.getDevSn(), new TalkManager.OnTalkButtonListener() {
						@Override
						public boolean isPressed() {
								return false;
						}

						@Override
						public void OnCreateLinkResult(int result) {

						}

						@Override
						public void OnVoiceOperateResult(int voice, int result) {

						}

						@Override
						public void OnCloseTalkResult(int result) {

						}

						@Override
						public void onUpdateUI() {

						}
				});

				// Cleared before login; only the SystemInfo branch of onDeviceGetConfigSuccess
				// sets it true again.
				mCanToPlay = false;

				// A login is requested only when the device is not logged in or not connected; a device
				// still logged in (opened before in this run) goes on as after a fresh login.
				if (!mFunDevice.hasLogin() || !mFunDevice.hasConnected()) {
						loginDevice();
				} else {
						onDeviceLoginSuccess(mFunDevice);
				}
   }

		private void loginDevice() {
				// The result comes back in onDeviceLoginSuccess or onDeviceLoginFailed.
				FunSupport.getInstance().requestDeviceLogin(mFunDevice);
		}



		private void requestSystemInfo() {
				// The reply arrives in onDeviceGetConfigSuccess with configName "SystemInfo", or
				// in onDeviceGetConfigFailed.
				FunSupport.getInstance().requestDeviceConfig(mFunDevice, "SystemInfo");
		}

    /**开始播放*/
    private void playRealMedia(){
			txtState.setText("正在打开视频...");
			txtState.setVisibility(View.VISIBLE);

			// Remote devices are addressed by serial number; otherwise the stream is opened at the
			// Wi-Fi gateway IP address. Both use the channel set from num.
			if (mFunDevice.isRemote) {
				mFunVideoView.setRealDevice(mFunDevice.getDevSn(), mFunDevice.CurrChannel);
			}else{
		    	String gatewayIp = FunSupport.getInstance().getDeviceWifiManager().getGatewayIp();
				mFunVideoView.setRealDevice(gatewayIp, mFunDevice.CurrChannel);
			}
			mFunVideoView.setMediaSound(true);
    	isPlaying = true;
    	ivPlay.setImageResource(R.drawable.v_stop);
    }

    private void stopMedia() {
        if (mFunVideoView!=null) {
            // Both playback and any video recording are stopped.
            mFunVideoView.stopPlayback();
            mFunVideoView.stopRecordVideo();
        }
        isPlaying = false;
        ivPlay.setImageResource(R.drawable.v_play);
    }

		/**双向对讲*/
		private void startTalkByDoubleDirection() {
		/**启动双向对讲*/
		    if (null == mTalkManager || mHandler == null || mFunVideoView == null) return;
		    mTalkManager.startTalkByDoubleDirection(mIsIPCIntercom, mIntercomChannel);
		}

		private void stopTalkByDoubleDirection() {
		/**关闭双向对讲*/
		    if (null == mTalkManager || mHandler == null || mFunVideoView == null) return;
		    mTalkManager.stopTalkByDoubleDirection();
		}

		/**销毁对讲*/
		private void destroyTalk(){
				if(mTalkManager != null) {
						// Stops the talk thread, then sends the stop command; mTalkManager itself
						// is kept, so talk can start again later.
						mTalkManager.stopTalkThread();
						mTalkManager.sendStopTalkCommand();
				}
		}
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	/*进入播放*/
    	case R.id.rl_play:
            // Stopping is immediate. Starting first clears any old stream, then waits one second
            // before MESSAGE_PLAY_MEDIA calls playRealMedia.
            if(isPlaying){
            	stopMedia();
            }else {
                mFunVideoView.stopPlayback();
                mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_MEDIA, 1000);
            }
            break;
    	/*对讲*/
    	case R.id.rl_talk:
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    			// Without RECORD_AUDIO the click only requests it and returns, so the user has to
    			// tap again after granting it.
    			if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
    				requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    				ToastUtil.showToast(this, "请打开录音权限！");
    				return;
    			}
    		}

    		// Stopping talk mutes the stream at once. Starting talk posts MESSAGE_OPEN_VOICE, so
    		// sound comes back one second later.
    		if (isTalking) {
    			mFunVideoView.setMediaSound(false);
    			mIsIPCIntercom = false;
    			mIntercomChannel = 0;
                stopTalkByDoubleDirection();
                ivTalk.setImageResource(R.drawable.v_ppt);
                isTalking = false;
                destroyTalk();
            }else{
            	mHandler.sendEmptyMessageDelayed(MESSAGE_OPEN_VOICE, 1000);
            	mIsIPCIntercom = false;
    			mIntercomChannel = 0;
            	startTalkByDoubleDirection();
                ivTalk.setImageResource(R.drawable.v_ppt_1);
                isTalking = true;

            }
			break;
    		/*截图*/
    	case R.id.rl_cut:
			tryToCapture();
    		break;
    		/*横屏*/
    	case R.id.rl_full:
    		// Only the orientation is requested here; the layout and isFull are set again in
    		// onConfigurationChanged when that rotation is delivered.
    		if(!isFull){
    			isFull = true;
    			//强制为横屏
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    		}else{
    			isFull = false;
    			//强制为竖屏
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		}
    		break;
    	default:
    		break;
    	}

    }

		public void snap() {
				if(!isSnaped) {
						// Writes to the app's external cache as deviceId_num.jpg; for example,
						// deviceId 3 and num 0 give 3_0.jpg. An existing file of that name is
						// deleted first so the new capture takes its place.
						String snapPath=getExternalCacheDir().getPath();
						String snapName=deviceId+"_"+num+".jpg";
						File snapFile = new File(snapPath, snapName);
						if (snapFile.exists()) {
								snapFile.delete();
						}

						String capPath=snapFile.getAbsolutePath();

						mFunVideoView.captureImage(capPath);
						isSnaped=true;

				}
		}

	/**
	 * 点击截屏按钮
	 */
    private void tryToCapture(){
		// The two storage permissions are checked one at a time. A missing one is requested and
		// the capture is dropped, so the user has to tap again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 检查读权限
			if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
				ToastUtil.showToast(this, "请打开存储权限！");
				return ;
			}
			// 检查写权限
			if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				ToastUtil.showToast(this, "请打开存储权限！");
				return ;
			}
		}
		if (mFunVideoView.isPlaying()) {
			// Captures go into a fixed folder under DCIM on external storage.
			String dir = Environment.getExternalStorageDirectory()
					+ File.separator + Environment.DIRECTORY_DCIM + File.separator
					+ "蚂蚁智联" +  File.separator;
			File cropDirectory = new File(dir);
			// mkdir creates only this last folder level, not any missing parent.
			if (!cropDirectory.exists()) {
				// 文件夹不存在
				cropDirectory.mkdir();
			}
			// Naming each file by the time in milliseconds keeps captures from overwriting each
			// other.
			String name = System.currentTimeMillis() + ".jpg";
			String path = dir + name;
			File file = new File(dir, name);

			String capturedPath = mFunVideoView.captureImage(file.getAbsolutePath());
			// An empty returned path counts as a failed capture; then nothing is registered and no
			// toast shows.
			if (!TextUtils.isEmpty(capturedPath)) {
				try {
					// The file is inserted into the media store, then a scan broadcast for its
					// file URI is sent so gallery apps can list it.
					MediaStore.Images.Media.insertImage(getContentResolver(),
							file.getAbsolutePath(), name, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.e("Play", e.getMessage());
				}
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + path)));
				Toast.makeText(this, "截屏已保存到相册", Toast.LENGTH_SHORT).show();
			}
		}else{
			ToastUtil.showToast(this, "视频在播放状态下，才能截图...");
		}
	}


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Landscape makes the container fill the screen and starts playback if it was stopped.
    	if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		Toast.makeText(this, "按返回键退出全屏", Toast.LENGTH_SHORT).show();
    		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    		imgContainer.setLayoutParams(linearParams);
    		isFull = true;
    		if (!isPlaying) {
				playRealMedia();
				ivPlay.setImageResource(R.drawable.v_stop);
			}
    	}
    	//竖屏切换
    	else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
    		WindowManager windowManager = this.getWindowManager();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			// Portrait restores the same 3:4 height that initeView sets.
			int previewHeight = displayMetrics.widthPixels * 3/4;
    		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, previewHeight);
    		imgContainer.setLayoutParams(linearParams);
    		isFull = false;
    	}
    }
    /**全屏后的返回键事件*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen, Back only requests portrait and consumes the key; a second Back goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isFull) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {

				// Playback that onPause stopped restarts only after the first SystemInfo reply has
				// set mCanToPlay.
				if(mCanToPlay) {
						playRealMedia();
				}
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopMedia();
        ivPlay.setImageResource(R.drawable.v_play);
        super.onPause();
    }

		@Override
		protected void onDestroy() {
				stopMedia();
				// A talk still open is closed with its thread and microphone.
				if (isTalking) {
						stopTalkByDoubleDirection();
						destroyTalk();
				}
				FunSupport.getInstance().removeOnFunDeviceListener(this);
				FunSupport.getInstance().removeOnFunDeviceOptListener(this);

				if (mHandler != null) {
						// Dropping queued messages keeps a delayed setup or play start from
						// running after destroy.
						mHandler.removeCallbacksAndMessages(null);
						mHandler = null;
				}

				super.onDestroy();
		}

		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
		}

		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				ToastUtil.showToast(this, "视频播放失败 : " + FunError.getErrorStr(extra));
				if(-210009 == extra || -210008 == extra) {
						if(mFunVideoView != null) {
								mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
								playRealMedia();
						}
				}
				return true;
		}

		@Override
		public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
				// When buffering ends, the status text is hidden and the single automatic snapshot
				// is taken.
				if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						/*开始缓冲*/
						txtState.setText("正在缓冲...");
						txtState.setVisibility(View.VISIBLE);
				} else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
						/*缓冲结束*/
						txtState.setVisibility(View.GONE);
						//截屏
						snap();

				}
				return true;
		}

		@Override
		public void onDeviceLoginSuccess(FunDevice funDevice) {
				System.out.println("TTT---->>>> loginsuccess");
				// Callbacks for other devices are ignored by comparing device ids.
				if(mFunDevice != null && funDevice != null && mFunDevice.getId() == funDevice.getId() ) {
						llControls.setVisibility(View.VISIBLE);
						txtState.setText("设备可用");
						mFunDevice.CurrChannel=num;
						// The SystemInfo reply starts playback (onDeviceGetConfigSuccess).
						requestSystemInfo();

				}
		}



		@Override
		public void onDeviceLoginFailed(FunDevice funDevice, Integer errorId) {
				Toast.makeText(this, "onDeviceLoginFailed" + FunError.getErrorStr(errorId), Toast.LENGTH_LONG).show();
		}


		@Override
		public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq) {
				if("SystemInfo".equals(configName)) {
						if(!isGetSysFirst) {
								return;
						}

						// The channel is set again before playRealMedia reads CurrChannel.
						mFunDevice.CurrChannel=num;
						mCanToPlay = true;
						isGetSysFirst = false;
						ToastUtil.showToast(this, "开始播放");
						playRealMedia();
				} else if("Uart.PTZPreset".equals(configName)) {
				} else if("OPPTZControl".equals(configName)) {
						Toast.makeText(getApplicationContext(), "预设点操作成功", Toast.LENGTH_SHORT).show();
				}
		}

		@Override
		public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errId) {
				Toast.makeText(getApplicationContext(), "onDeviceGetConfigFailed" + FunError.getErrorStr(errId), Toast.LENGTH_SHORT).show();
				// For this error code the device's Uart.PTZPreset config is marked invalid; the
				// Integer is unboxed and compared by value.
				if(errId == -11406) {
						funDevice.invalidConfig("Uart.PTZPreset");
				}
		}

		@Override
		public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {
		}

		@Override
		public void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errId) {
				if("OPPTZControl".equals(configName)) {
						Toast.makeText(getApplicationContext(), "预设点操作失败", Toast.LENGTH_SHORT).show();
				}
		}

		@Override
		public void onDeviceChangeInfoSuccess(FunDevice funDevice) {
		}

		@Override
		public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errId) {
		}

		@Override
		public void onDeviceRemovedSuccess() {
		}

		@Override
		public void onDeviceRemovedFailed(Integer errId) {
		}

		@Override
		public void onDeviceAddedSuccess() {
		}

		@Override
		public void onDeviceAddedFailed(Integer errId) {
		}

		@Override
		public void onDeviceFileListChanged(FunDevice funDevice) {
		}

		@Override
		public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] datas) {
		}

		@Override
		public void onDeviceFileListGetFailed(FunDevice funDevice) {
		}

		@Override
		public void onDeviceOptionSuccess(FunDevice funDevice, String option) {
		}

		@Override
		public void onDeviceOptionFailed(FunDevice funDevice, String option, Integer errId) {
		}

		@Override
		public void onDeviceStatusChanged(FunDevice funDevice) {
				// Only the device whose serial number equals mCurrDevSn is used; status changes
				// for other devices are ignored.
				if(mCurrDevSn != null && mCurrDevSn.equals(funDevice.getDevSn())) {
						mFunDevice = funDevice;
						ToastUtil.showToast(this, "设备获取状态成功！");
			/*检查设备状态*/
						if(funDevice.devStatus == FunDevStatus.STATUS_ONLINE) {
				/*检查设备类型*/
								if(funDevice.devType == null || funDevice.devType == FunDevType.EE_DEV_UNKNOWN) {
										funDevice.devType = mCurrDevType;
								}
				/*延迟一秒，开始登录*/
								if(mHandler != null) {
										// Removing before posting means several status replies
										// within one second lead to a single setup, run one second
										// after the last reply.
										mHandler.removeMessages(MESSAGE_DELAY_FINISH);
										mHandler.sendEmptyMessageDelayed(MESSAGE_DELAY_FINISH, 1000);
								}
						}else {
								ToastUtil.showToast(this, "设备离线！");
						}
				}
		}

		private String getType(int type) {
				String mode = "";
				// Maps 0, 1, 2 and 5 to connection mode labels; any other value gives an empty
				// string.
				switch (type) {
						case 0:
								mode = "P2P";
								break;
						case 1:
								mode = "Forward";
								break;
						case 2:
								mode = "IP";
								break;
						case 5:
								mode = "RPS";
								break;
						default:
								break;
				}
				return mode;
		}

		@Override
		public void onAPDeviceListChanged() {
		}

		@Override
		public void onDeviceListChanged() {
		}

		@Override
		public void onLanDeviceListChanged() {
		}
}
