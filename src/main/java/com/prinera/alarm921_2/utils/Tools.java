/*
 * Static helpers for the Android app: text decoding, opening links, timestamps, network state,
 * installing a bundled apk, package and version lookup, service control by action name, and a
 * server version check. Each method stands alone and takes the context it needs. The only shared
 * state is the date formatter, whose pattern GetCurDate resets before every use.
 */
package com.prinera.alarm921_2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tools {
	
	/**
	 * Created with a 12-hour pattern, but GetCurDate switches it to the 24-hour MMddHHmm before
	 * formatting. Results are eight digits: month, day, hour 00–23 and minute, so 14:05 on day 03
	 * of month 03 gives 03031405.
	 */
	private static SimpleDateFormat sDateFormat=new SimpleDateFormat("MMddhhmm");  

	
	public static String GetBase64String(String strSrc,String charset) {
		byte[] decoded = null;
		// Returned when the charset name is unsupported. Malformed Base64 makes Base64.decode
		// throw IllegalArgumentException, which is not caught here and reaches the caller.
		String strResult = "解析错误";
		try {
			decoded = Base64.decode(strSrc, Base64.DEFAULT);
			strResult = new String(decoded,charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strResult;

	}

	public static void OpenUrl(Context context,String url){
		 Uri uri = Uri.parse("http://"+url);
		 System.out.println("url:"+url);
		 Intent it = new Intent(Intent.ACTION_VIEW, uri);  
		 System.out.println(uri.toString());
		 // NEW_TASK is needed because context may be a non-Activity context such as a service.
		 it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 context.startActivity(it);
	}
	
	public static String GetCurDate(){
		sDateFormat.applyPattern("MMddHHmm");
		return sDateFormat.format(new Date()); 
	}
	
	
	
	// 0: wifi, 1: mobile, -2: no network
	public static int getNetworkType(ContextWrapper activity){
		ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is checked first, so it wins when both networks are up; CONNECTING counts the same
		// as CONNECTED. A device without one of the radios has no info for it.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifiState = wifi == null ? null : wifi.getState();//TYPE_WIFI
        if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
        	return 0;
        }
        NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State gprsState = gprs == null ? null : gprs.getState();//TYPE_MOBILE
        if (gprsState == NetworkInfo.State.CONNECTED || gprsState == NetworkInfo.State.CONNECTING) {
        	return 1;
        }
        return -2;
	}
	
	// installed non-system packages
	private static List<PackageInfo> getAllApps(Context context) {

		List<PackageInfo>    appList = new ArrayList<PackageInfo>();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

		for(int i=0;i<packages.size();i++) {
			PackageInfo packageInfo = packages.get(i);
			// A set FLAG_SYSTEM bit makes the masked value positive, so only packages without it
			// are kept.
			if (( packageInfo.applicationInfo.flags & packageInfo.applicationInfo.FLAG_SYSTEM ) <= 0 ) {
				appList.add(packageInfo);
			}
		}
		return appList;
	}
	
	// copies a raw resource apk into the files dir and opens the installer for it
	public static void InstallApk(String apkPath ,int raw_resource_id,Activity context,ContextWrapper app){
		
		// Must name the same file that openFileOutput writes, so the installer opens the copied
		// apk. From Android 7 a file may be neither world-readable nor handed out by a file URI:
		// the installer reads the private copy through the app's FileProvider, as MainActivity's
		// update does.
		String desPath = app.getFilesDir().getPath()+"/"+apkPath;
		File file = new File(desPath);
		try{
			InputStream is = context.getResources().openRawResource(raw_resource_id);
			FileOutputStream fos = app.openFileOutput(apkPath, Build.VERSION.SDK_INT >= 24 ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
			// The whole resource is read in one call sized by available(). On any exception the
			// trace is printed, and the installer intent is still sent for whatever file exists.
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			fos.write(buffer);
			fos.close();
			is.close();
		}catch(Exception e){ 
			e.printStackTrace(); 
		} 
		Intent i = new Intent(Intent.ACTION_VIEW);  
		// The authority must equal the FileProvider authority declared for this package, and
		// READ_URI_PERMISSION lets the installer open the content URI. Below version 24 the plain
		// file URI is used.
		Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
		i.setDataAndType(uri, "application/vnd.android.package-archive"); 
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(i); 
	}
	
	public static boolean CheckIsApkInstall(String packageName,Context context){
		List<PackageInfo> list = getAllApps(context);
		for(int i = 0; i < list.size();i++){
			// The search covers only getAllApps' non-system packages, so a system package with
			// this name gives false.
			if(list.get(i).packageName.equals(packageName))
				return true;
		}
		return false;
	}
	
	
	public static void StartService(ContextWrapper context,String serviceName ){
        // The service is chosen by action alone, so serviceName must match an action in the target
        // service's intent filter; the same holds for stopping and binding.
        Intent intent = new Intent();
        intent.setAction(serviceName);
        context.startService(intent);		
	}
	public static void StopService(ContextWrapper context,String serviceName ){
        Intent intent = new Intent();
        intent.setAction(serviceName);
        context.stopService(intent);		
	}
	public static void BindService(ContextWrapper context,ServiceConnection connObj,int flag,String serviceName){
		Intent intent = new Intent();
        intent.setAction(serviceName);
        context.bindService(intent, connObj, flag);
	}
	public static void UnbindService(ContextWrapper context,ServiceConnection connObj){
		context.unbindService(connObj);
	}

	  public static int getVerCode(Context context) {
	        // Stays -1 if the lookup of the app's own package fails.
	        int verCode = -1;
	        try {
	            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	        return verCode;
	    }
	  
	    public static String getVerName(Context context) {
	    	 String verName = "";
	        try {
	            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	        return verName;
	    }
	    
	    	/**
	    	 * Returns false on any exception, whether from fetching through
	    	 * NetworkTool.getContent, parsing the JSON array, or reading the first object's
	    	 * verCode int and its verName and apkname strings. The values are only checked, not
	    	 * stored, and an empty array still returns true.
	    	 */
	    	public boolean getServerVerCode(String verJsonUrl) {
	    		JSONArray ja = null;
	    		try {
	    			String verjson = NetworkTool.getContent(verJsonUrl);
	    			System.out.println("verjson>>>>"+verjson);
	    			ja = new JSONArray(verjson);
	    			if(ja.length()>0){
	    				JSONObject jo = ja.getJSONObject(0);
	    				jo.getInt("verCode");
	    				jo.getString("verName");
	    				jo.getString("apkname");
	    			}
	    		} catch (Exception e) {
	    			return false;
	    		}
	    		return true;
	    	}
	    
	
}
