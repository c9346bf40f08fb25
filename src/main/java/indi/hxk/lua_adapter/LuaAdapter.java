/*
 * Wraps three native libraries, loaded when the class is loaded, and exposes their init, deinit,
 * timer tick and command-data calls through thin instance methods. PutCmdData checks the array and
 * range before calling native code and returns null otherwise. The static CallBackOnReceive
 * forwards received data to one listener kept in a static field, so the last listener set on any
 * instance wins. CopyAssertFiles is a separate helper that copies an asset tree into storage.
 */
package indi.hxk.lua_adapter;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LuaAdapter {
	static {
		// A load failure is only printed, so the class still loads and the error shows up later as
		// an UnsatisfiedLinkError on the first native call.
		try {
			System.loadLibrary("lua51");
			System.loadLibrary("luaDll");
			System.loadLibrary("luaAdapter");
		}
		catch (UnsatisfiedLinkError e) {
			System.out.println("error loading lib...");
		}
	}
	public static native int LuaDll_Init(String path);
	public static native int LuaDll_DeInit();
	public static native int LuaDll_OnTime();
	public static native byte[] LuaDll_PutCmdData(int cmd, byte[] data, int startIndex, int cnt);
	
	/**
	 * Copies an asset path into dir + assetDir, recursing into folders, so dir must end with a
	 * separator. A path that lists no children is copied as a file. Returns false when any part of
	 * the copy failed.
	 */
	static public boolean CopyAssertFiles(Context ctx, String assetDir, String dir) {
		String[] files;
		try {
			files = ctx.getAssets().list(assetDir);
		} catch (Exception e) {
			files = null;
		}
		if (files != null && files.length > 0) {
			boolean copied = true;
			try {
				String destpath = dir + assetDir;
				File f = new File(destpath);
				if (!f.exists()) {
					f.mkdir();
				}
				for (String file : files) {
					copied &= CopyAssertFiles(ctx, assetDir + "/" + file, dir);
				}
			} catch (Exception e) {
				e.printStackTrace();
				copied = false;
			}
			return copied;
		} 
			
		// Reached when the path listed no children or the listing threw, so the path is opened as
		// a single asset file.
		if (files == null || files.length == 0) {
			try {
				final InputStream is = ctx.getAssets().open(assetDir);
				final FileOutputStream fos = new FileOutputStream(dir + assetDir);
				byte[] buffer = new byte[2 * 1024]; 
				int byteCount; 
				while ((byteCount = is.read(buffer)) != -1) { 
					fos.write(buffer, 0, byteCount); 
				}
				is.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	public int Init(String path) {
		return LuaDll_Init(path);
	}
	
	public int DeInit() {
		return LuaDll_DeInit();
	}
	
	public int OnTime() {
		return LuaDll_OnTime();
	}
	
	public byte[] PutCmdData(int cmd, byte[] data) {
		// A null array returns null instead of throwing; otherwise the whole array is passed as
		// the range.
		if(data != null) {
			return PutCmdData(cmd, data, 0, data.length);
		}
		return null;
	}
	
	//回调函数
	public static int CallBackOnReceive(int nCmd, byte[] data) {
		if(m_CallBackIF != null) {
			m_CallBackIF.CallBackOnReceive(nCmd, data);
		}
		return 0;
	}
	
	
	public byte[] PutCmdData(int cmd, byte[] data, int startIndex, int cnt) {
		// Rejects null, a negative start, an empty count and ranges past the end; e.g. length 10,
		// start 8, cnt 3 gives 11 > 10 and returns null.
		if(data != null && startIndex >= 0 && cnt > 0 && startIndex + cnt <= data.length) {
			return LuaDll_PutCmdData(cmd, data, startIndex, cnt);
		}
		return null;
	}
	private static CallBackOnReceive_IF m_CallBackIF;
	/**
	 * Writes the static field, so every LuaAdapter instance shares this one listener and the call
	 * replaces any earlier one.
	 */
	public void setCallBackOnReceiveFun(CallBackOnReceive_IF m_CallBackIF) {
		LuaAdapter.m_CallBackIF = m_CallBackIF;
	}
	

}
