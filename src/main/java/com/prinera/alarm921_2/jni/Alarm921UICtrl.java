/*
 * Bridges the app to the native AlarmChannelCtl-jni library. A static initializer loads the
 * library and builds one shared AudioInput, AudioOutput and VideoOutput. Init then hands these to
 * the native side with a millisecond clock, the installation UUID and the app's files path, sets
 * the date, and fills CIDMap from a raw text resource. Every other member is a static native call,
 * so Init is meant to run first. Several of those calls fill caller-supplied lists or output
 * objects instead of returning data.
 */
package com.prinera.alarm921_2.jni;

import android.content.Context;

import com.prinera.alarm921_2.media.AudioInput;
import com.prinera.alarm921_2.media.AudioOutput;
import com.prinera.alarm921_2.media.VideoOutput;
import com.prinera.alarm921_2.ui.login.SystemParam;
import com.prinera.alarm921_2.ui.sykj.AlarmLogInfo;
import com.prinera.alarm921_2.ui.sykj.DevListItemContent;
import com.prinera.alarm921_2.ui.sykj.SmartHomeItem;
import com.prinera.alarm921_2.utils.Installation;
import com.prinera.alarm921_2.utils.Tools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class Alarm921UICtrl {
	//audio and video
	public static AudioInput g_AudioInput ;
	/**
	 * Shared media objects created once when the class loads and passed to native code by Init, so
	 * every caller uses these same instances.
	 */
	public static AudioOutput g_AudioOutput ;
	public static VideoOutput g_VideoOutput ;
	
	/**
	 * Maps the text before the first comma of each resource line to the text after it; null until
	 * the first Init and never reloaded after that.
	 */
	public static HashMap<String,String> CIDMap = null;
	
	static {
		// A missing library is only printed, so the class still loads; the first native call then
		// throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("AlarmChannelCtl-jni");
		} catch (UnsatisfiedLinkError e) {
			System.out.println("error loading lib...");
		}
		
		// The AudioInput and AudioOutput constructors each start a worker thread, so loading this
		// class starts two threads, both using 8192-byte buffers.
		g_AudioInput = new AudioInput(8192);
		g_AudioOutput = new AudioOutput(8192);
		g_VideoOutput = new VideoOutput(null);
	}
	
	public static void Init(Context mContext,int resid){
		// Milliseconds from System.nanoTime, whose origin is arbitrary, truncated to int; a value
		// past Integer.MAX_VALUE wraps to negative, so only differences between readings carry
		// meaning.
		int curMilliSeconds = (int) (System.nanoTime()/1000000);
		String userPhonePath = mContext.getFilesDir().getPath();
		String strUUID = Installation.GetUUID(mContext);
		System.out.println("Init start");
		// The installation UUID goes into the strCenterNo parameter, and the flag is fixed at 2.
		Init(curMilliSeconds,g_AudioInput,g_AudioOutput,g_VideoOutput,strUUID,userPhonePath,2);
		SetDate(Tools.GetCurDate());
		// Only the first Init reads the resource; later calls keep the existing map even when
		// given a different resid.
		if (CIDMap==null)
		{
			CIDMap = new HashMap<String, String>();
			// Any read or decode error is swallowed, leaving whatever entries were already added.
			try
			{
				InputStream  myFileIn= mContext.getResources().openRawResource(resid); 
				BufferedReader myReader = new BufferedReader(new InputStreamReader(myFileIn, "utf-8")); 
				String strRead = null;
				while( (strRead=myReader.readLine()) != null) 
				{
					// Limit 2 splits only at the first comma, so "a,b,c" gives key "a" and value
					// "b,c". A line with no comma gives one element and is skipped, and a repeated
					// key keeps the last line's value.
					String[] strs = strRead.split(",", 2);
				   if (strs==null)
				   {
					   continue;
				   }
				   if (strs.length!=2)
				   {
					   continue;
				   }
				   if (strs.length==2)
				   {
					   CIDMap.put(strs[0], strs[1]);
				   }
				}
			}
			catch (Exception e) {}
		}
	}
	//功能：初始化控制单元
	//参数说明：
	//iCurMilliSeconds: 当前ms数
	//pAudio: 音频对象
	//pAudioPlay: 音频播放对象
	//pVideoPlay: 视频数据对象
	//pAppPath: 存储路径
	//arg_Flag: 应用标志
	public static native void Init(int iCurMilliSeconds, AudioInput pAudio,
			AudioOutput pAudioPlay, VideoOutput pVideoPlay, String strCenterNo,
			String pAppPath,int arg_Flag);
	/**
	 * Takes the same int millisecond clock as Init.
	 */
	public static native void OnTime(int iCurMilliSeconds);
	//设定日期
	public static native void SetDate(String date);
	//刷新设备列表及相关数据
	public static native int RefreshDevList();
	//上下左右
	public static native int OnPTZCtrl(int iVertical, int iHorizontal);
	//通过外部json来获取报警信息
	public static native void HandleExternAlarmInfoStr(String strInfo);
	/// 报警
	public static native int AlarmCtrl(int opMode);
	/// 语音对讲控制
	public static native int AudioSpeekCtrl(int opMode);
	/// 短信消息申请通过设备向服务器申请手机号的一个随机短信验证码
	public static native int RequestSms();
	/**
	 * Overload of RequestSms that also passes a mobile number.
	 */
	public static native int RequestSms(String mobile);
	/// 用户登陆短信校验验证
	public static native int LoginSmsCheck(String strSms);
	//发送用户登录、升级信息到服务器
	public static native int Login(String strUser, String strPWD,boolean IsSimLogin);
	/// 登出(升级、切换账号、推出登陆界面)
	public static native int Logout();
	///获取当前服务工作模式
	public static native int GetCurWorkmode();
	
	///获取广告
	public static native String GetAD(int type);
	///设备列表获取
	public static native int GetDevList(ArrayList<DevListItemContent> outList);
	///获取当前视图通道ID(RefreshDevList后从设备列表的选择项)
	public static native String GetCurUsingID();
	///设置当前flag为视频通道
	public static native int  OnDevListItemClick(String arg_id );
	///预置位返回
	public static native int OnPTZPresetCtrl(int iID );
	/// 功能：外部UI返回的数据（目前只处理关于矩阵解码器返回一组数据的接口）
	// 返回数据格式说明
	// StartFlag,参数包个数，UI ID(u_int),是否成功(u_char：1成功；0不成功),(u_int)接受服务器后返回数据长度,(char*)预览地址
	// 中间以,分割需要计算总包数,头尾'('和')','(',')'  PS：确保在UI返回之前m_listDevlist有效
	public static native int feedback(byte[] arg_strData);
	
	public static native int requestHostStatus(String arg_Host);
	/**
	 * Takes the same host string as requestHostStatus, plus a line number.
	 */
	public static native String GetHostStatusPkt( String arg_Host,int arg_line);
	
	/// 回到背后
	public static native void GotoBackground();
	/**
	 * Counterpart of GotoBackground.
	 */
	public static native void ResumeFromBackground();
	
	public static native void PicFlapMode(int arg_index);
	
	public static native void VideoModeChange(int arg_Mode);
	
	public static native void SaveParam();
	//获得输出
	public static native int GetOutput(Alarm921UICtrlOutput arg_Output);
	/// 获取报警日志
	public static native int GetAlarmLog(ArrayList<AlarmLogInfo> arg_Output,int page_index);
	///音频
	public static native int AudioOpen(boolean IsOpen);
	
	
	public static native int CommitPwdReset(String strEmailBox, String strNewPwd, String strNewPwdAgain, String strUserValidate);

	public static native void CancelPwdReset();
	
	public static native int CommitPwdModify(String strOldPwd,String strNewPwd, String strNewPwdAgain,String strUserValidate);

	public static native void CancelPwdModify();
	
	///获取系统参数集合
	public static native void GetSysParamSet(ArrayList<SystemParam> outSysParamSet);
	
	public static native void SetSysParam(SystemParam outSysParamSet);
	
	
	public static native int GetSmartHomeList(ArrayList<SmartHomeItem> outOn);
	public static native void GetUnusedSmartHomeList(ArrayList<SmartHomeItem> outUnusedDevList);
	public static native void GetSelectSmartHomeItem(SmartHomeItem output);
	public static native void RefreshSmartHomeList();
	public static native void OnSmartHomeListItemClick(int arg_Pos);
	public static native void CommitModifySmartHome(int arg_IsAdd,byte[] strDomyID,byte[] strZoneName,byte[] strDomyName);
	public static native void CommitAddSmartHome(int arg_IsAdd,byte[] strDomyID,byte[] strZoneName,byte[] strDomyName);
	public static native void DeleteSmarHomeDev(int arg_ID);
	public static native void SmartHomeOnClick(int arg_ID,int arg_IsOpen);
	
	/**
	 * Returns a long handle, which every other RepeaterLocal_ call takes as its first argument.
	 */
	public static native long RepeaterLocal_New(String Addr,int Port);
	public static native int RepeaterLocal_CreatPort(long repeater,String remoteIp,int remotePort,int type);
	public static native int RepeaterLocal_CreatPort1(long repeater,String remoteIp,int remotePort,int type,int Path);
	public static native int RepeaterLocal_RelesePort(long repeater,int localport);
	public static native int RepeaterLocal_Delete(long repeater);
}
