/*
 * Downloads the login advertisement logo and decodes it for display. DownloadLoginLogo builds the
 * image URL from the native ad string and the current work mode's server domain. It picks a local
 * file name from the URL's extension, then copies the HTTP response into that file on a new
 * thread. The m_LogoUrl and Path fields are set before that thread starts, and the thread reads
 * them.
 */
package com.prinera.alarm921_2.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prinera.alarm921_2.ui.login.SystemParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 告警资源下载管理(主要是logo)
 */
public class AlarmResourceManager {
	private class DownloadThread extends Thread
	{
		public class Param
		{
			public String RemoteHost;
			public String SavePath;
		}
		private Param[] m_ParamArray = null;
		public DownloadThread(Param[] m_Param)
		{
			m_ParamArray = m_Param;
		}
		@Override
		public void run() {
			try 
			{
				for (Param param : m_ParamArray)
				{
					URL url = new URL(m_LogoUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					 
					String savePath = Path;
					 // 把数据存入路径+文件名
					File file = new File(savePath);
					FileOutputStream fos =  new FileOutputStream(file);
					int len = 0;
					byte[] buf = new byte[1024];
					
					while((len=is.read(buf))>0)
					{
						fos.write(buf, 0, len);
					}
					fos.close();
					is.close();
					System.out.println("ggg download done,Path = "+savePath);
					System.out.println("ggg download done,url = "+m_LogoUrl);
				}
			} catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	
	private String Path = "";
	String m_LogoUrl;
	String m_LogoFilePath;
	boolean m_IsForDownload = false;
	private static AlarmResourceManager m_AlarmResourceManager  = null;
	/**
	 * m_LogoFilePath has no extension; GetLoginADLogoPath appends .jpg or .png.
	 */
	private AlarmResourceManager(Context mContext)
	{
		m_LogoFilePath = mContext.getFilesDir().getPath() + "/"+ "logo";
	}
	// 获取单例对象
	public static AlarmResourceManager GetInstance(Context mContext) 
	{
		// Created on the first call, so the first caller's Context fixes the files directory and
		// later Context arguments are ignored.
		if (m_AlarmResourceManager == null)
		{
			m_AlarmResourceManager =  new AlarmResourceManager(mContext);
		}
		return m_AlarmResourceManager;
	}
	
	public Bitmap GetLoginADLogoBitmap()
	{
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, for
		// example before any download has finished.
		String strLogoPath = GetLoginADLogoPath();
		Bitmap bitmap = BitmapFactory.decodeFile(strLogoPath);
		return bitmap;
	}
	
	//开始下载资源
	public void DownloadResource()
	{
		DownloadLoginLogo();
	}
	
	private void DownloadLoginLogo()
	{
		// Both this line and the next query GetAD, because GetLoginADLogoPath builds the URL again
		// to choose the extension.
		m_LogoUrl = GetLoginLogoUrl();
		Path = GetLoginADLogoPath();
		if (m_LogoUrl==null)
		{
			return;
		}

		// 开启一个新线程，在新线程里执行耗时的方法
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					URL url = new URL(m_LogoUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					String savePath = Path;
					 // 把数据存入路径+文件名
					File file = new File(savePath);
					// Opening the stream truncates an existing file, so a new download replaces
					// the old logo.
					FileOutputStream fos =  new FileOutputStream(file);
					int len = 0;
					byte[] buf = new byte[1024];
					
					while((len=is.read(buf))>0)
					{
						fos.write(buf, 0, len);
					}
					fos.close();
					is.close();
					System.out.println("ggg download done,Path = "+savePath);
					System.out.println("ggg download done,url = "+m_LogoUrl);
				} catch (MalformedURLException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private String GetLoginLogoUrl()
	{
		String strAD = Alarm921UICtrl.GetAD(1);
		String strURL = "";
		String strDomain = GetAlarmServerUrl();
		if (strAD!=null) 
		{
			// Strips a trailing "#@" when its first occurrence is at the end: "5,x#@" has length 5
			// and index 3, so it becomes "5,x".
			if(strAD.indexOf("#@")==(strAD.length()-2))
			{
				strAD = strAD.substring(0, strAD.length()-2);
			} 
			String[] strArray = strAD.split(",");
			if ( strArray!=null)
			{
				if(strArray.length>=11 )
				{
					strURL = strArray[10];
				} 
				else if(strArray.length>0 )
				{
					strURL = "http://"+strDomain+"/data/afficheimg/"+strArray[0]+".jpg";
				}
			}
			if(  strURL.toLowerCase().indexOf("http://")<0)
			{
				strURL = "http://"+strURL;
			}
		}
		// Empty when GetAD returns null.
		return strURL;
	}
	
	private String GetAlarmServerUrl()
	{
		int iIndex = Alarm921UICtrl.GetCurWorkmode();
		//获取系统参数
		ArrayList<SystemParam> outSysParamSet =  new ArrayList<SystemParam>();
		Alarm921UICtrl.GetSysParamSet(outSysParamSet);
		// The work-mode value is used directly as a list index, so it must lie within the
		// parameter list or get throws IndexOutOfBoundsException.
		return outSysParamSet.get(iIndex).AMDomain;
	}
	
	private String GetLoginADLogoPath()
	{
		String strUrl = GetLoginLogoUrl();
		// Matches the extension text anywhere in the lower-cased URL, checking jpg first; an empty
		// or unmatched URL falls back to .png.
		if (strUrl.toLowerCase().indexOf("jpg")>=0)
		{
			return m_LogoFilePath+".jpg";
		}
		else if (strUrl.toLowerCase().indexOf("png")>=0) 
		{
			return m_LogoFilePath+".png";
		}
		else
		{
			return m_LogoFilePath+".png";
		}
	}
}
