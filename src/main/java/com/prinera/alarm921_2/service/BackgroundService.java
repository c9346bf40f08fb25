/*
 * Holds one static callback that OnNotify invokes only when one is set; each SetOnNotfiyCallback
 * call replaces the previous one.
 */
package com.prinera.alarm921_2.service;

public class BackgroundService {
	
	public static void SetOnNotfiyCallback(OnNofityIF onNotiftCb){ mOnNotifyIF =  onNotiftCb; }
	public static void OnNotify(){ if(mOnNotifyIF!=null) mOnNotifyIF.OnNotifiy(); }
	
	static OnNofityIF mOnNotifyIF;
	
	 public interface OnNofityIF{
		 public void OnNotifiy();
	 }

}
