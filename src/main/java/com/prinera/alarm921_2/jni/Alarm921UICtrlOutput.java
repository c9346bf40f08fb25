package com.prinera.alarm921_2.jni;

/**
 * Engine state that GetOutput copies into the Java side after each notify.
 */
public class Alarm921UICtrlOutput {
	
	public int LoginStat;			//登录状态 0停止 1登录中 2成功 3密码错误 4超时
	public int RefreshDevListStat;	//设备列表刷新状态 2刷新完成
	public int DevListChangedCnt;	//设备列表变化计数
	public int AlarmLogChangedCnt;	//报警日志变化计数

}
