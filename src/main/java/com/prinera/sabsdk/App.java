/*
 * Sets up the application each time one of its processes starts. The Lua adapter and
 * AppContextUtils are initialized only in the main process, the one whose name equals the package
 * name, while push registration runs in every process. The current process name is found by
 * matching this process's pid against ActivityManager's list of running processes.
 */
package com.prinera.sabsdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.prinera.sabsdk.utils.AppContextUtils;

import indi.hxk.lua_adapter.LuaAdapter_IF;

public class App extends Application {

    private static final String TAG="TEST_AliyunPush";

    @Override
    public void onCreate() {
        super.onCreate();

        /***
         * 只在主进程中初始化网络
         */
        if (TextUtils.equals(getCurrentProcessName(this), getPackageName())) {
            initNet();
        }

        initCloudChannel(this);
    }

    private void initNet() {
        LuaAdapter_IF.GetInstance().Init(getApplicationContext(), true);
        LuaAdapter_IF.GetInstance().setOnTimeMillSec(50);
        AppContextUtils.init(this);

    }

    /**
     * 阿里云推
     *
     * @param applicationContext
     */
    private void initCloudChannel(Context applicationContext) {
        // init runs before the push service is fetched and registered; the registration result is
        // only logged, so a failed registration does not stop start-up.
        PushServiceFactory.init(applicationContext);
        PushServiceFactory.getCloudPushService().register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        return getProcessNameByPID(context, pid);
    }

    /**
     * Scans the running processes in list order and returns the name of the first one whose pid
     * matches, or an empty string if none does.
     */
    public static String getProcessNameByPID(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return "";
    }


}
