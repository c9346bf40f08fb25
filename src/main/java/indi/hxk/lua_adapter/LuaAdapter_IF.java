/*
 * Keeps one lazily created facade over LuaAdapter that fans received command data out to a list of
 * listeners and ticks the native side through a repeating handler message. Init copies the script
 * assets into app storage when forced or when the app version differs from the one saved in
 * preferences. It then initializes the native side with that script folder, and DeInit undoes it.
 * m_IsInit guards both, so repeated calls return 0 without reaching native code.
 */
package indi.hxk.lua_adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LuaAdapter_IF {
	
	
	private static LuaAdapter_IF m_LuaAdapter_IF;
	/**
	 * Not synchronized; whichever thread first calls this creates the instance and with it the
	 * ticking handler.
	 */
	public static LuaAdapter_IF GetInstance() {
		if(m_LuaAdapter_IF == null) {
			m_LuaAdapter_IF = new LuaAdapter_IF();
		}
		return m_LuaAdapter_IF;
	}
	
	private static final String luaScriptName = "luaScript";
	
	//设置获取数据的回调函数
	List<CallBackOnReceive_IF> m_IFList = new ArrayList<CallBackOnReceive_IF>();
	public void AddCallBackOnReceiveFun(CallBackOnReceive_IF listener) {
		// Listeners equal to one already held are ignored, so each is called once per received
		// event.
		if(!m_IFList.contains(listener)) {
			m_IFList.add(listener);
		}
	}
	public void DelCallBackOnReceiveFun(CallBackOnReceive_IF listener) {
		if(m_IFList.contains(listener)) {
			m_IFList.remove(listener);
		}
	}
	
	
	private boolean m_IsInit = false;
	
	private LuaAdapter m_LuaAdapter;
	private LuaAdapter_IF() {
		m_LuaAdapter = new LuaAdapter();
		m_LuaAdapter.setCallBackOnReceiveFun(new CallBackOnReceive_IF() {
			@Override
			public void CallBackOnReceive(int nCmd, byte[] data) {
				if(m_IFList.size() > 0) {
					// A copy, so a listener may add or remove listeners from inside its callback.
					for (CallBackOnReceive_IF listener : new ArrayList<CallBackOnReceive_IF>(m_IFList)) {
						listener.CallBackOnReceive(nCmd, data);
					}
				}
			}
		});
		// The handler binds to the looper of the thread that first builds the instance; message 0
		// starts the tick loop, which runs even before Init succeeds.
		m_Handler = new MyHandler(this);
        m_Handler.sendEmptyMessage(0);
	}
	
	
	private Handler m_Handler;
    private static class MyHandler extends Handler
    {
        /**
         * Weak reference so pending messages do not keep the facade alive; once it is cleared the
         * loop stops rescheduling.
         */
        WeakReference<LuaAdapter_IF> m_WrThis;
        public MyHandler(LuaAdapter_IF adapter)
        {
        	m_WrThis = new WeakReference<LuaAdapter_IF>(adapter);
        }

        public void handleMessage(Message msg)
        {
        	LuaAdapter_IF adapter = this.m_WrThis.get();
            if (adapter == null)
            {
            	return;
            }
            switch (msg.what)
            {
                case 0:
                	adapter.m_LuaAdapter.OnTime();
                	// Reschedules itself and reads the period each time, so setOnTimeMillSec takes
                	// effect from the next tick; the default 100 gives about ten ticks a second.
                	sendEmptyMessageDelayed(msg.what, mOnTimeMillSec);
            		break;
                 	
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
    
    
    private static int mOnTimeMillSec = 100;
    public void setOnTimeMillSec(int mOnTimeMillSec) {
    	LuaAdapter_IF.mOnTimeMillSec = mOnTimeMillSec;
    }
	
	public int Init(Context ctx, boolean force) {
		if (m_IsInit) {
			return 0;
		}
		///获取配置信息
		PackageInfo info = null;
		try {
			info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		///保存的版本号信息
		SharedPreferences sp = ctx.getSharedPreferences(luaScriptName, Context.MODE_PRIVATE);
		int curVersionCode = sp.getInt("VersionCode", -1);
		String curVersionName = sp.getString("VersionName", "");
		
		
		String path = ctx.getFilesDir().getPath();
		
		if(force ||curVersionCode == -1 || curVersionName == "" || info == null
				|| curVersionCode != info.versionCode || !curVersionName.equals(info.versionName)) {
			//先将lua脚本文件复制到files文件夹下
			boolean copied = LuaAdapter.CopyAssertFiles(ctx, luaScriptName, path + "/");
			
			// The version is saved only when the copy succeeded and the version is known and has
			// changed, so a failed copy is retried at the next start and a forced copy alone writes
			// nothing.
			if(copied && info != null && (curVersionCode != info.versionCode || !curVersionName.equals(info.versionName))) {
				//保存
				int nVersionCode = info.versionCode;
				String strVersionName = info.versionName;
				SharedPreferences.Editor et = sp.edit();
				et.putInt("VersionCode", nVersionCode);
				et.putString("VersionName", strVersionName);
				et.commit();
			} 
		} 
		
		
		// The native side receives the files folder plus /luaScript, the folder the assets were
		// copied into.
		int nRet = m_LuaAdapter.Init(path + "/" + luaScriptName);
		// Only a zero return marks success, so after a nonzero code Init may be called again.
		m_IsInit = (nRet == 0 ? true : false);
		return nRet;
	}
	
	
	public int DeInit() {
		if (!m_IsInit) {
			return 0;
		}
		int nRet = m_LuaAdapter.DeInit();
		// Stays marked as initialized when native deinit returns nonzero, so DeInit can be
		// retried.
		m_IsInit = (nRet != 0 ? true : false);
		return nRet;
	}
	
	public byte[] PutCmdData(int cmd, byte[] data) {
		return m_LuaAdapter.PutCmdData(cmd, data);
	}
	public byte[] PutCmdData(int cmd, byte[] data, int startIndex, int cnt) {
		return m_LuaAdapter.PutCmdData(cmd, data, startIndex, cnt);
	}
}
