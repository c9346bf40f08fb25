/*
 * Sets up process-wide services when the app starts and holds shared state that screens read and
 * write through the single instance returned by getInstance. onCreate wires image handling,
 * logging, push registration, a relay player client and the alarm control library, then starts a
 * 20 ms timer loop that drives that library, and runs network setup only in the main process. The
 * alarm library reports changes through OnNotifiy, which copies its output into one shared object
 * and hands it to whichever screens have assigned themselves to the public screen fields. When
 * push registration succeeds, the push device id is stored and sent along with the logged-in
 * user's customer id.
 */
package com.renvoto.antlink;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.amap.api.maps2d.model.LatLng;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.service.BackgroundService;
import com.prinera.alarm921_2.ui.login.SystemParam;
import com.prinera.alarm921_2.ui.sykj.DevListItemContent;
import com.prinera.alarm921_2.utils.Tools;
import com.prinera.repeaterserverdll.RepeaterServerDll;
import com.prinera.sabsdk.api.client.PublicBean.DevBean;
import com.prinera.sabsdk.utils.AppContextUtils;
import com.lib.funsdk.support.FunSupport;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.renvoto.antlink.activitys.MainActivity;
import com.renvoto.antlink.activitys.video.VideoFragment;
import com.renvoto.antlink.activitys.video.VideoSearchActivity;
import com.renvoto.antlink.activitys.zhifang.BuCheFangActivity;
import com.renvoto.antlink.model.LatLngs;
import com.renvoto.antlink.model.UpdateCustomerDeviceId;
import com.renvoto.antlink.model.User;
import com.renvoto.antlink.mvc.app.AppContractImpl;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.utils.Constants;
import com.zxy.tiny.Tiny;

import indi.hxk.lua_adapter.LuaAdapter_IF;

import java.util.ArrayList;
import java.util.List;

public class App extends Application implements BackgroundService.OnNofityIF {
    private static final String TAG = "App";
    public Context appContext;

    public com.amap.api.maps2d.model.LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(com.amap.api.maps2d.model.LatLng latLng) {
        this.latLng = latLng;
    }

    public List<LatLngs> getLatlngs() {
        return latlngs;
    }

    public void setLatlngs(List<LatLngs> latlngs) {
        this.latlngs = latlngs;
    }

    /**
     * Location, city and address fields are plain holders with no checks; whatever a caller sets
     * is exactly what other callers read back.
     */
    private com.amap.api.maps2d.model.LatLng latLng;
    private List<LatLngs> latlngs;
    private String cityCode;
    private String address;
    private boolean centerStatus = false;
    private DevListItemContent devItem = null;
    private CloudPushService pushService = null;

    private User user;

    public CloudPushService getPushService() {
        return pushService;
    }

    public void setPushService(CloudPushService pushService) {
        this.pushService = pushService;
    }

    private String deviceId;

    public void setCenterStatus(boolean centerStatus) {
        this.centerStatus = centerStatus;
    }

    public boolean isCenterStatus() {
        return centerStatus;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Assigned in onCreate, so getInstance returns null until the Application object for this
     * process has been created.
     */
    private static App instance;
    private boolean sabLogined = false;
    public DevBean carDev = null;

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes kept in secondary dex files can
        // be loaded by the setup code that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is assigned before any other setup, so code reached from the later init calls
        // can already use getInstance.
        instance = this;
        appContext = this;
        Tiny.getInstance().init(this);//初始化 图片处理
        Logger.addLogAdapter(new AndroidLogAdapter());//初始化日志操作
        initCloudChannel(this);//alibaba推送
        playerclient = new PlayerClient();                //转发服务器初始化设置
        String server = Constants.server;
        int port = Constants.port;
        // The relay client is created with the server and port from Constants before the alarm and
        // push-dependent setup below.
        int ret = playerclient.PlayerClient_RTS_CreateClient(server, port);
        if (0 == ret)
            playerclient.PlayerClient_RTS_CreateClient(server, port);
        Constants.tempPlayHandler = RepeaterServerDll.RepeaterLocal_New(Constants.v6VideoServer, Constants.v6VideoProt);
        Log.e("sAnChu", "转发初始化完成:" + Constants.tempPlayHandler);

        //初始化
        FunSupport.getInstance().init(this);
        Alarm921UICtrl.Init(this, R.raw.cid_tranlate);                    //alarm921初始化

        BackgroundService.SetOnNotfiyCallback(this);                     //安全卫士 回调函数
        // Starts the timer loop. mHandler is a field initializer, so it already exists here even
        // though it is declared further down. Each message schedules the next, so this one send
        // keeps the loop running for the life of the process.
        mHandler.sendEmptyMessage(0);

        ArrayList<SystemParam> lstParams = new ArrayList<SystemParam>();
        Alarm921UICtrl.GetSysParamSet(lstParams);

        int iIndex = 2;

        SystemParam item;
        // Reads the whole parameter set, changes only the entry at index 2 and writes it back with
        // SetSysParam. get throws IndexOutOfBoundsException if GetSysParamSet filled fewer than
        // three entries.
        item = lstParams.get(iIndex);
        item.ModeCode = 2;
        item.AMDomain = "center.example";
        item.AMPort = 8090;

        item.MMDomain = "center.example";
        item.MMPort = 7777;

        Alarm921UICtrl.SetSysParam(item);

        // 获取当前进程名
        String processName = getCurrentProcessName(this);
        // Application.onCreate runs in every process the app starts, so initNet runs only in the
        // process whose name equals the package name. If the name lookup finds no match it returns
        // an empty string, and initNet is skipped.
        if (TextUtils.equals(processName, getPackageName())){
            initNet();
        }
    }

    private void initNet() {
        LuaAdapter_IF.GetInstance().Init(getApplicationContext(), true);
        LuaAdapter_IF.GetInstance().setOnTimeMillSec(50);
        AppContextUtils.init(this);
    }

    public static String getCurrentProcessName(Context context) {
        return getProcessNameByPID(context, android.os.Process.myPid());
    }

    /**
     * Walks the running-process list for an entry with the given pid and returns its name; when
     * none matches, the result is an empty string.
     */
    public static String getProcessNameByPID(Context context, int pid) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }

    /*****************************AlarmUI_Package**************************************/
    private Alarm921UICtrlOutput m_Output = new Alarm921UICtrlOutput();            //安全卫士状态下 由CallBak函数传回
    /**
     * Screens register for alarm output by assigning themselves to these fields and stop receiving
     * it by setting them back to null; OnNotifiy skips any field that is null.
     */
    public MainActivity mainActivity = null;
    public BuCheFangActivity buCheFangActivity = null;
    public VideoFragment videoFragment = null;
    public VideoSearchActivity videoSearchActivity = null;
    private int m_iTimer = 0;                    //上次记录的时间
    private int m_LastTimer = 0;                    //上次同步日期的时间

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // m_iTimer still holds the previous tick's time here, so the date is pushed to the
            // alarm library when that time is more than 60,000 ms past the last sync. On the first
            // tick both are 0, so no date is set. Example: last sync at 100000 and previous tick
            // at 160021 gives 60021, so the date is sent and m_LastTimer becomes 160021.
            if (m_iTimer - m_LastTimer > 60 * 1000) {
                m_LastTimer = m_iTimer;
                Alarm921UICtrl.SetDate(Tools.GetCurDate());
            }
            // Millisecond clock from System.nanoTime divided by 1,000,000 and narrowed to int; the
            // same value goes to OnTime and is kept in m_iTimer for the next tick's date check.
            int iTimer = (int) (System.nanoTime() / 1000000);

            Alarm921UICtrl.OnTime(iTimer);

            m_iTimer = iTimer;
            // Reschedules itself 20 ms later, which keeps OnTime being called about fifty times a
            // second.
            this.sendEmptyMessageDelayed(0, 20);
        }
    };

    @Override
    public void OnNotifiy() {
        // GetOutput fills m_Output. Only a return of 0 passes it on to screens; any other value
        // drops this notification.
        int iRet = Alarm921UICtrl.GetOutput(m_Output);

        if (iRet == 0) {
            if (mainActivity != null)
                mainActivity.onOutputChanged(m_Output);

            if (buCheFangActivity != null)
                buCheFangActivity.onOutputChanged(m_Output);

            if (videoFragment != null)
                videoFragment.onOutputChanged(m_Output);

            if (videoSearchActivity != null)
                videoSearchActivity.onOutputChanged(m_Output);
        }
    }

    // 初始化阿里云推送通道
    private void initCloudChannel(Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        pushService = PushServiceFactory.getCloudPushService();
        setPushService(pushService);

        // register completes asynchronously, so deviceId stays unset until onSuccess runs, and
        // getPushDeviceId can return null before then.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.d(TAG, "init cloudchannel success");
                Logger.d("device:_____________________________________________________________" + pushService.getDeviceId());
                deviceId = pushService.getDeviceId();
                // updates sends the id only if a user has already been set. If none has, nothing
                // is sent from this callback.
                updates();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Logger.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * Posts the current user's customer id together with the push device id. It returns without a
     * request when no user is set, and the outcome is only logged.
     */
    public void updates() {
        if (user == null) {
            return;
        }
        UpdateCustomerDeviceId updateDeviceId = new UpdateCustomerDeviceId();
        updateDeviceId.setCustomerId(getCurrentUser().getCustomerId());
        updateDeviceId.setDeviceId(deviceId);
        AppContractImpl.getInstance().updateCustomerDeviceId(updateDeviceId, new CallBackListener<Object>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(Result<Object> result) {
                Logger.d("updateCustomerDeviceId --------onSuccess");
            }

            @Override
            public void onError(String error) {
                Logger.e("updateCustomerDeviceId --------onError");
            }
        });
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getPushDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public DevListItemContent getDevItem() {
        return devItem;
    }

    public void setDevItem(DevListItemContent devItem) {
        this.devItem = devItem;
    }

    public boolean isSabLogined() {
        return sabLogined;
    }

    public void setSabLogined(boolean sabLogined) {
        this.sabLogined = sabLogined;
    }

    /****************************************************************************************/
    //转发服务器播放

    private PlayerClient playerclient;

    /**
     * The client accessors synchronize on the App instance, so threads that get, set or release it
     * see a consistent value. After releaseClient, getPlayerclient returns null until
     * setPlayerclient is called again.
     */
    public synchronized PlayerClient getPlayerclient() {
        return playerclient;
    }

    public synchronized void releaseClient() {
        this.playerclient = null;
    }

    public synchronized void setPlayerclient(PlayerClient client) {
        this.playerclient = client;
    }

}
