/*
 * Composes decoded images into one 320x240 bitmap and shows it on an ImageView. PutData decodes
 * bytes, PutBitmap draws them at an offset, and UpdateToDev sets the bitmap on the view. All three
 * do nothing unless Open was given 1.
 */
package com.prinera.alarm921_2.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class VideoOutput
{
	private ImageView m_ImageView=null;
	private Bitmap m_Bitmap=null;
	private Canvas m_Canvas=null;
	private Drawable m_Drawable=null;
	private int m_Flag=0;							///1-open
	
	private byte [] m_DataBuf=null;
	public byte [] GetDataBuf()
	{
		return m_DataBuf;
	}
	
	public VideoOutput(ImageView imageView)
	{
		m_ImageView=imageView;
		
		// 320*160 = 51200 bytes, exposed through GetDataBuf.
		m_DataBuf=new byte[320*160];			
	}
	
	public void setImageView(ImageView imageView)
	{
		m_ImageView=imageView;
	}
	
	public void Open(int arg_Flag)
	{
		m_Flag=arg_Flag;
	}
	
	public void Close()
	{
		m_Flag=0;
	}
	
	
	public void PutBitmap(Bitmap arg_Bitmap, int arg_x, int arg_y)
	{
		if (m_Flag!=1)
		{
			return;
		}
		if (m_ImageView==null)
		{
			return;
		}
		
		if (arg_Bitmap!=null)
		{
			if (m_Bitmap==null)
			{
				// Made once with the first image's config; later images are drawn onto it, and
				// anything past 320x240 is clipped.
				m_Bitmap=Bitmap.createBitmap(320, 240, arg_Bitmap.getConfig());
			}
			
			if (m_Canvas==null)
			{
				m_Canvas=new Canvas(m_Bitmap);
			}
			m_Canvas.drawBitmap(arg_Bitmap, arg_x, arg_y, null);
		}
	}
	
	public void PutData(byte[] arg_Data,int arg_Len, int arg_x, int arg_y)
	{
		if (m_Flag!=1)
		{
			return;
		}
		// decodeByteArray returns null for data it cannot decode, and PutBitmap then draws
		// nothing.
		Bitmap bitmap=BitmapFactory.decodeByteArray(arg_Data, 0, arg_Len);
		PutBitmap(bitmap,arg_x,arg_y);
	}
	
	public void UpdateToDev()
	{
		if (m_Flag!=1)
		{
			return;
		}
		if (m_ImageView==null)
		{
			return;
		}
		m_ImageView.setImageBitmap(m_Bitmap);
	}
	
	///to c function
	public  native void Init(VideoOutput arg_ThisClass); 
	
}
