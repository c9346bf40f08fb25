/*
 * Lists the recordings a device stored on one chosen day and plays the tapped one through
 * PlayerCore. onCreate reads the device login from the intent, sets the search window to today and
 * builds the list and player views. It then starts a SearchThread that fills data through
 * PlayerSearchCore and signals SearchHandler, which hands the list to the adapter. A
 * ShowStateInfoThread polls the player state roughly every 200 ms and posts it to PlayHandler,
 * which updates the status text, time label and seek bar, and stops playback once the position
 * sits near the end. The date icon reruns the search, and seek-bar drags become Forward or
 * Backward seeks.
 */
package com.renvoto.antlink.activitys;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.tencent.mm.opensdk.utils.Log;
import com.renvoto.antlink.R;
import com.renvoto.antlink.ui.DividerGridItemDecoration;
import com.renvoto.antlink.ui.ToolBarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * 回放界面
 */
public class VideorecActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Records of the searched day. StartSearch makes a new list and the search thread fills it.
     */
    private List<TVideoFile> data;
    private SlimAdapter adapter;
    private RecyclerView rcvList;
    private TextView   tvState;//回放进度状态信息
    private ImageView  btnPlay;
    private SeekBar    sbProgress;
    private TextView   tvProgress;//播放进度
    private TextView   tvProgress2;//录像时间段
    /**
     * Surface the player draws into; it is passed to PlayerCore.InitParam, so it must be looked up
     * before the player is created.
     */
    private ImageView  imgLive;


    private final int SHOW_STATE = 0;//显示播放状态
    private final int GO_FORWARD = 1;//前进
    private final int GO_BACKWARD = 0;//后退
    private final int GO_OFFSET = 30;//时间跨度(快进、快退)

    /**
     * Sent only to SearchHandler, so it can share its value with constants that PlayHandler reads.
     */
    private final int SEARCH_FINISH = 1;



    private PlayerSearchCore searchCore=null;
    private int recordType = 0;//录像类型
    private int deviceId   = 0;
    /**
     * Passed unchanged to the record search and to PlayP2P; it is -1 when the intent has no "num"
     * extra.
     */
    private int num        = -1;
    private String ID;
    private String cloudID;//设备ID
    private String user;//用户名
    private String pwd;//密码
    private int mediaPort;
    /**
     * The date on which onCreate ran; setSerachDate compares the chosen day against it.
     */
    private Date_Time currTime   = null;
    private Date_Time startTime  = null;//开始时间
    private Date_Time endTime    = null;//结束时间

    private Calendar calendar;
    private TVideoFile videoFile=null;
    private PlayerCore player;

    private boolean isShowInfo  = true;
    private int     fileTime    = 0;
    /**
     * True from the end of a seek-bar drag made while playing until playback reaches the dropped
     * position. While it is true, the bar is not redrawn from the player time.
     */
    private boolean isSeekingTime = false;
    private boolean isPlaying     = false;
    /**
     * Set by each row click and cleared by the state thread on the first poll that sees state 1,
     * when it sizes the seek bar to the file length.
     */
    private boolean isLoading     = true;
    /**
     * Last length text read while GetFileAllTime_Int exceeded 10; PlayHandler reuses it for the
     * time label once the player state turns to 2.
     */
    private String  totalTime;
    /**
     * Seek-bar progress at drag start and drag end; their order picks Forward or Backward, and
     * lastEnd is the target PlayHandler waits for.
     */
    private int     lastStart;
    private int     lastEnd;
    /**
     * Reset only when Play opens a new stream and when the end-of-file check itself calls Stop.
     */
    private int     stopCount;     //连续超过5次播放进度接近总长度，认为播放完成，关闭连接
    private PlayHandler   playHandler;
    private SearchHandler searchHandler;
    private ProgressDialog pdLoading;  //加载进度框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videorec);

        // Only the back icon is explicitly shown; both icons route to onClick, where the right one
        // opens the date picker.
        ToolBarUtils.getInstance(this,R.id.toolbar)
                .setTitle(R.id.toolbar_title,"播放录像")
                .setIcon(R.id.left_icon,R.drawable.ic_back)
                .setIcon(R.id.right_icon,R.drawable.icon_date)
                .show(R.id.left_icon)
                .setOnClick(new int[]{R.id.left_icon,R.id.right_icon},this)
                .build();

        // Missing extras fall back to 0, -1 or null; the strings go unchanged into the search and
        // PlayP2P calls.
        deviceId = getIntent().getIntExtra("deviceId",0);
        num      = getIntent().getIntExtra("num",-1);
        ID       = getIntent().getStringExtra("ID");
        cloudID  = getIntent().getStringExtra("cloudID");
        user     = getIntent().getStringExtra("user");
        pwd      = getIntent().getStringExtra("pwd");
        mediaPort= getIntent().getIntExtra("MediaPort", -1);
        data     = new ArrayList<>();

        // startTime and endTime start as midnight placeholders; setSerachDate fills in their dates
        // and the end time of day.
        currTime  = new Date_Time();
        startTime = new Date_Time();//开始时间
        startTime.hour   = 0;
        startTime.minute = 0;
        startTime.second = 0;

        endTime = new Date_Time();//结束时间
        endTime.hour   = 0;
        endTime.minute = 0;
        endTime.second = 0;

        Date date    = new Date();
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        currTime.year  = (short)calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added to get 1 to 12.
        currTime.month = (short)(calendar.get(Calendar.MONTH)+1);
        currTime.day   = (byte)calendar.get(Calendar.DATE);

        setSerachDate();

        // The search handler must exist before StartSearch, because the search thread posts
        // SEARCH_FINISH to it when done.
        searchHandler = new SearchHandler();
        initComponent();

        StartSearch();

        // Created after initComponent so that imgLive has already been looked up.
        player = new PlayerCore(this);
        player.InitParam("", -1, imgLive);
        playHandler     = new PlayHandler();

        // Started last; the thread waits two seconds before its first poll and skips polling while
        // player is null.
        new ShowStateInfoThread().start();
    }

    /**
     * 根据选中的日期设置搜索的开始和结束时间
     */
    private void setSerachDate() {
        // calendar holds the chosen day, and calendar.set(year, month, day) leaves its time of day
        // as first set. A search of today opened at 14:05:30 therefore ends at 14:05:30, while any
        // other day ends at 23:59:59.
        endTime.year   = (short)calendar.get(Calendar.YEAR);
        endTime.month  = (short)(calendar.get(Calendar.MONTH) + 1);
        endTime.day    = (byte)calendar.get(Calendar.DATE);

        if (endTime.year == currTime.year && endTime.month==currTime.month && endTime.day ==currTime.day) {
            //系统的当天同搜索的当天是同一天,那个结束时间就是当前时间
            endTime.hour   = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            endTime.minute = (byte) calendar.get(Calendar.MINUTE);
            endTime.second = (byte) calendar.get(Calendar.SECOND);
        } else {
            //系统的当前不是搜索的当天,那么结束时间就是23:59:59
            endTime.hour   = 23;
            endTime.minute = 59;
            endTime.second = 59;
        }
        // Only the date is written here; the time stays 00:00:00 from onCreate, so each search
        // starts at midnight.
        startTime.year  = (short)calendar.get(Calendar.YEAR);
        startTime.month = (short)(calendar.get(Calendar.MONTH) + 1);
        startTime.day   = (byte)calendar.get(Calendar.DATE);
    }
    /**
     * 初始化组件
     */
    private void initComponent() {
        rcvList   = findViewById(R.id.rcv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvList.setLayoutManager(layoutManager);
        rcvList.addItemDecoration(new DividerGridItemDecoration(this));
        adapter   = SlimAdapter.create().register(R.layout.item_videorec, new SlimInjector<TVideoFile>() {
            @Override
            public void onInject(final TVideoFile data, IViewInjector injector) {

                TextView btnVideorec= injector.findViewById(R.id.tv_name);
                btnVideorec.setGravity(Gravity.CENTER_VERTICAL);
                btnVideorec.setPadding(20, 0, 0, 0);

                // Parts are joined without padding, so a file from 9:05:03 to 9:30:00 shows as
                // 9:5:3--9:30:0. The date prefix is the searched day from startTime, not the
                // file's own date.
                final String starttime=data.shour+":"+data.sminute+":"+data.ssecond;
                final String endtime=data.ehour+":"+data.eminute+":"+data.esecond;
                btnVideorec.setText(startTime.year+"-"+startTime.month+"-"+startTime.day+"  "+starttime+"--"+endtime);
                injector.tag(R.id.tv_name, data)
                        .clicked(R.id.tv_name, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tapped row becomes the file used by Play and the play
                                // button; isLoading makes the state thread resize the seek bar
                                // once the new stream reaches state 1.
                                videoFile=data;
                                isLoading    =true;
                                sbProgress.setProgress(0);
                                tvState.setText(starttime+"--"+endtime);

                                // If something is playing it is stopped first; run is called
                                // directly, so PlayThread's one-second wait and the Play call
                                // happen on this click's thread.
                                if(isPlaying){
                                    Stop();
                                    new PlayThread().run();
                                } else {
                                    Play();
                                }

                                // These locals shadow the final strings above and rebuild the same
                                // label for the duration text view.
                                String starttime=data.shour+":"+data.sminute+":"+data.ssecond;
                                String endtime=data.ehour+":"+data.eminute+":"+data.esecond;
                                String name=startTime.year+"-"+startTime.month+"-"+startTime.day+"  "+starttime+"--"+endtime;
                                tvProgress2.setText(name);
                            }
                });
            }
        }).attachTo(rcvList);

        imgLive = findViewById(R.id.imgLive);
        tvState = findViewById(R.id.tv_state);
        btnPlay = findViewById(R.id.btn_play);
        tvProgress = findViewById(R.id.videoProgressCurrentTime);
        tvProgress2= findViewById(R.id.videoProgressDurationTime);
        sbProgress = findViewById(R.id.videoProgressSeekBar);

        btnPlay.setOnClickListener(this);
        sbProgress.setOnSeekBarChangeListener(new OnSeekBarChange());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_icon:
                finish();
                break;
            case R.id.btn_play:
                // The play button does nothing until a row has been chosen.
                if(videoFile==null){
                    return;
                }
                // Toggles on isPlaying rather than on the player state, and uses Stop, not Pause,
                // to halt.
                if(!isPlaying){
                    Play();
                }else{
                    Stop();
                }
                break;
            case R.id.right_icon:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar's, so the picked values
                        // go straight into calendar before the window is recomputed and searched
                        // again.
                        calendar.set(year,monthOfYear,dayOfMonth);
                        setSerachDate();
                        StartSearch();
                    }
                },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE)).show();
            break;
        }
    }

    /**
     * 开始查询
     */
    public void StartSearch(){
        // A new dialog is built on each call and kept in pdLoading, so SearchHandler and onDestroy
        // dismiss the latest one.
        pdLoading = new ProgressDialog(this);
        pdLoading.setTitle("加载中...");
        pdLoading.setMessage("正在搜索");
        pdLoading.setCanceledOnTouchOutside(false);
        pdLoading.show();
        // A new list before the thread starts, so results from different days never mix; the adapter
        // keeps the shown list until SEARCH_FINISH hands it this one on the main thread.
        data = new ArrayList<>();
        new SearchThread().start();
    }

    /**
     * Search recorded videos
     */
    public void Search() {
        // Runs on SearchThread and blocks only that thread; a fresh PlayerSearchCore is made for
        // each search and released before the finish message.
        searchCore = new PlayerSearchCore(this);
        Log.e("Search", cloudID + ", " + user + ", " + num + ", " + startTime + ", " + endTime + ", " + recordType);
        int found =searchCore.SearchRecFileEx(cloudID , user , pwd ,num , startTime , endTime ,recordType);
        Log.e("Search", "查找设备号：" + cloudID+"("+startTime.hour+":"+startTime.minute+"--"+endTime.hour+":"+endTime.minute+"),recordType:"+recordType);
        // A count above zero means records can be pulled one at a time with GetNextRecFile until
        // it returns null.
        if (found > 0) {
            TVideoFile file = null;
            for(;;){
                file = searchCore.GetNextRecFile();
                if(file==null){
                    break;
                }
                // A field-by-field copy is stored in place of the returned object.
                data.add(Copy(file));
                final String starttime=file.shour+":"+file.sminute+":"+file.ssecond;
                final String endtime=file.ehour+":"+file.eminute+":"+file.esecond;
                Log.e("Search", "videofilename is:" + file.FileName + " " + file.nFileSize + " " + starttime + "--" + endtime+"  时长："+GetLen(file));
            }
            Log.e("Search", "查找结点结束");
        }
        searchCore.Release();
        // Sent even when nothing was found, so the dialog is dismissed and an empty day produces
        // the "no recordings" toast.
        searchHandler.sendEmptyMessage(SEARCH_FINISH);
    }

    /**
     * Get video length
     * @param file Video File Information
     * @return Video Length(in seconds)
     */
    public int GetLen(TVideoFile file){
        // Differences are summed field by field and may be negative before adding up. For 10:15:20
        // to 11:05:10 on the same day this gives 3600 - 600 - 10 = 2990 seconds.
        return (file.eday-file.sday)*24*3600+(file.ehour-file.shour)*3600+(file.eminute-file.sminute)*60+(file.esecond-file.ssecond);
    }

    /**
     * Copy video file object
     */
    public TVideoFile Copy(TVideoFile file){
        TVideoFile newFile=new TVideoFile();
        newFile.Channel=file.Channel;
        newFile.eday=file.eday;
        newFile.ehour=file.ehour;
        newFile.eminute=file.eminute;
        newFile.emonth=file.emonth;
        newFile.eminute=file.eminute;
        newFile.esecond=file.esecond;
        newFile.eyear=file.eyear;
        newFile.FileName=file.FileName;
        newFile.nFileSize=file.nFileSize;
        newFile.nFileType=file.nFileType;
        newFile.nParam1=file.nParam1;
        newFile.nParam2=file.nParam2;
        newFile.sday=file.sday;
        newFile.shour=file.shour;
        newFile.sminute=file.sminute;
        newFile.smonth=file.smonth;
        newFile.ssecond=file.ssecond;
        newFile.syear=file.syear;
        return newFile;
    }

    /**
     * Pause
     */
    public void Pause(){
        // Returns without acting in states 6 and 2, which GetDescription labels pause and stop, so
        // the icon and isPlaying change only when a pause is issued.
        if(player.GetPlayerState() == 6)
            return;
        if(player.GetPlayerState() == 2)
            return;

        player.Pause();
        btnPlay.setImageResource(R.drawable.m_play);
        isPlaying = false;
    }

    /**
     * Play
     */
    public void Play(){
        // States 1 and 7 (playing, buffering) are left alone, and 6 resumes the paused stream.
        // States 2, 0, 3 and -10 open videoFile afresh over P2P with the stored login. Any other
        // state does nothing.
        if((player.GetPlayerState() == 1)
                || (player.GetPlayerState() == 7)
                ){
        }else if(player.GetPlayerState() == 6){
            player.Play();
            btnPlay.setImageResource(R.drawable.m_pause);
            isPlaying = true;
        }else if((player.GetPlayerState() == 2)
                || (player.GetPlayerState() == 0)
                || (player.GetPlayerState() == 3)
                || (player.GetPlayerState() == -10)){

            btnPlay.setImageResource(R.drawable.m_pause);
            isPlaying = true;
            player.PlayP2P(cloudID, user, pwd, num, videoFile);
            // Resets end-of-file detection for the new stream.
            stopCount = 0;
            System.out.println("-------------播放-----------------");
        }
    }

    /**
     * Stop
     */
    public void Stop(){
        // Called by the play button, the row click, the end-of-file check and onDestroy; IsPausing
        // is cleared together with the stop.
        player.Stop();
        player.IsPausing = false;
        btnPlay.setImageResource(R.drawable.m_play);
        isPlaying = false;
        System.out.println("-------------停止-----------------");
    }

    /**
     * Backward
     */
    public void Backward(int offset){
        // Seeks only in state 1. offset is seek-bar progress divided by 1000, so a drop at 45000
        // seeks to 45; negatives clamp to 0. The second argument 0 equals GO_BACKWARD's value.
        if(player.GetPlayerState() != 1){
            return;
        }
        int toTime = 0;
        toTime = offset/1000;
        if(toTime<0)
            toTime=0;
        player.SeekFilePos(toTime, 0);
        System.out.println("-------------后退-----------------"+toTime);
    }

    /**
     * Forward
     * @param offset
     */
    public void Forward(int offset){
        // Works like Backward, but clamps to GetFileAllTime_Int and passes 1, the value of
        // GO_FORWARD.
        if(player.GetPlayerState() != 1){
            return;
        }
        int toTime = 0;
        toTime = offset/1000;
        if(toTime>player.GetFileAllTime_Int())
            toTime=player.GetFileAllTime_Int();
        player.SeekFilePos(toTime, 1);

        System.out.println("-------------前进-----------------"+toTime);
    }

    /**
     * Display status information
     * @param stateInfo status information
     * @param errCode   error code
     */
    public void ShowStateInfo(String stateInfo,int errCode){
        // Called from ShowStateInfoThread; the Message takes the text to PlayHandler on the main
        // thread, where views are updated. arg1 carries the raw state code.
        Message msg = Message.obtain();
        msg.arg1 = errCode;
        msg.obj  = stateInfo;
        msg.what = SHOW_STATE;
        playHandler.sendMessage(msg);
    }

    /**
     * Get the description of a player state or error code
     * @param errorCode the error code
     */
    public String GetDescription(int errorCode){
        // Unlisted codes fall through to the error_code label plus the number, so -14 shows as
        // that label followed by ":-14".
        String text = getString(R.string.error_code) + ":" + errorCode;
        switch (errorCode){
            case 2:
                text = getString(R.string.stop);
                break;
            case 0:
                text = getString(R.string.ready);
                break;
            case 3:
                text = getString(R.string.connect_fail);
                break;
            case 1:
                text = getString(R.string.playing);
                break;
            case -10:
                text = getString(R.string.no_data);
                break;
            case 7:
                text = getString(R.string.buffering);
                break;
            case 4:
                text = getString(R.string.connecting);
                break;
            case 6:
                text = getString(R.string.pause);
                break;
            case 5:
                text = getString(R.string.connect_success);
                break;
            case -7:
                text = getString(R.string.unknown_error);
                break;
            case -9:
                text = getString(R.string.net_error);
                break;
            case -8:
                text = getString(R.string.protocal_error);
                break;
            case -11:
                text = getString(R.string.exception_error);
                break;
            case -12:
                text = getString(R.string.unsupport_device);
                break;
            case -13:
                text = getString(R.string.max_channel);
                break;
        }
        return text;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isShowInfo is cleared so the state thread leaves its loop after its current sleep.
        isPlaying = false;
        Stop();
        isShowInfo = false;
        // A search still running keeps its dialog up; it goes with the screen.
        pdLoading.dismiss();
    }


    /**
     * onProgressChanged stays empty: seeking happens once, on release, not while dragging.
     */
    public class OnSeekBarChange implements SeekBar.OnSeekBarChangeListener{
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.e("SeekBarChange", "onStartTrackingTouch");
            //拖动进度条
            isSeekingTime = false;
            lastStart     = seekBar.getProgress();

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //停止拖动
            isSeekingTime = player.GetPlayerState() == 1;//设置跳转后延迟状态
            lastEnd       = seekBar.getProgress();//获取停止拖动时的进度值
            Log.e("SeekBarChange", "onStopTrackingTouch:"+lastEnd);

            // Direction comes from comparing drop and grab positions; an unchanged position goes
            // to Backward.
            if(lastEnd>lastStart){
                Forward(seekBar.getProgress());
            } else{
                Backward(seekBar.getProgress());
            }
        }
    }

    //////////////////////////////play call handler/////////////////////////////////////
    class PlayHandler extends Handler {
        /**
         * Constructed on the main thread in onCreate, so its messages are handled there and may
         * touch views.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case SHOW_STATE:
                    tvState.setText(msg.obj.toString());
                    tvProgress.setText(player.GetCurrentPlayTime() + "/" + player.GetFileAllTime());//刷新播放剩余时间

                    int currentTime=player.GetCurrentPlayTime_Int();//当前时间
                    int totalTime  =player.GetFileAllTime_Int();//总时间
                    // The length text is cached only once the length exceeds 10.
                    if (totalTime > 10) {
                        VideorecActivity.this.totalTime = player.GetFileAllTime();
                    }
                    //每隔一定时间通过播放状态改变设备播放条
                    if(currentTime>=0 && currentTime<=totalTime) {
                        // During a seek wait the bar keeps the dropped position until playback
                        // reaches it; otherwise it follows the player time.
                        if (isSeekingTime){
                            // With lastEnd 60000, a current time of 61500 ends the wait, while
                            // 59000 or 62500 keeps it going.
                            if (currentTime > lastEnd && currentTime - 2000 < lastEnd)//等待当前时间和移动到的时间相差2秒之内,停止加等待状态
                                isSeekingTime = false;
                        } else {
                            sbProgress.setProgress(currentTime);//刷新播放条
                        }
                    }

                    //当播放状态切换到停止信息时 完成播放
                    if (player.GetPlayerState()==2) {

                        tvProgress.setText("00:00/" + VideorecActivity.this.totalTime);//刷新播放剩余时间
                        sbProgress.setProgress(0);
                    }
                    if (msg.arg1 == 3) {
                    }

                    Log.w("totalandcurrent", "current is:"+currentTime+" total is:"+totalTime);
                    // With total 120000, any current time from 119900 to 120000, or above total,
                    // adds one tick. The sixth such tick, about 1.2 s of polling, calls Stop;
                    // ticks are not cleared between polls that fall outside the range.
                    if(((currentTime!=0 && totalTime!=0) && (currentTime>=totalTime-100 && currentTime<=totalTime))  //部分机器无法达到totalTime，故判断在此范围内
                            || currentTime>totalTime){ //当前时间大于总时间，设置为停止
                        stopCount++;
                        if(stopCount> 5){
                            Log.e("Stop", "播放完成！");
                            stopCount = 0;
                            Stop();
                        }
                    }
                    break;
            }
        }
    }



    ///////////////display info////////////////////
    class ShowStateInfoThread extends Thread{
        @Override
        public void run() {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Runs until onDestroy clears isShowInfo. It reads player state here and leaves view
            // updates to PlayHandler, except for the one-time seek-bar max.
            while (isShowInfo){
                if(player!=null){
                    int state = player.GetPlayerState();
                    // The max is set once per selected file, on the first poll after a row click
                    // that finds state 1.
                    if(state == 1 && isLoading){
                        isLoading = false;
                        sbProgress.setMax(player.GetFileAllTime_Int());
                    }
                    String stateInfo = GetDescription(state);
                    ShowStateInfo(stateInfo, state);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class SearchThread extends Thread {
        @Override
        public void run() {
            Search();
        }
    }

    private class SearchHandler extends Handler{
        @Override
        public void dispatchMessage(Message msg) {
            // Runs on the main thread, so the list filled by the search thread reaches the adapter
            // only here.
            switch (msg.what) {
                case SEARCH_FINISH:
                    adapter.updateData(data);
                    pdLoading.dismiss();
                    if(data.size()==0){
                        Toast.makeText(VideorecActivity.this,"没有录像",Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    }

    private class PlayThread extends Thread{
        @Override
        public void run() {
            try {
                // Play follows a one-second pause after the Stop issued by the row click.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Play();
        }
    }
}
