/*
 * Records 8 kHz mono 16-bit microphone audio on its own thread into BUF_LEN-byte buffers from a
 * QueueByteBufManager. The thread fills a free buffer and hands it back as in use once full;
 * consumers pull these with GetData and return them with GetBackData. Open and Close only change
 * volatile flags, and the thread creates or releases the AudioRecord when it sees a change. The
 * thread parks on m_Lock while closed, and Release ends it.
 */
package com.prinera.alarm921_2.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.prinera.alarm921_2.utils.QueueByteBufManager;

public class AudioInput implements Runnable
{
	private static final int SampleRate=8000;	
	private int m_in_buf_size=0;
	private AudioRecord m_in_rec = null;
	
	private byte [] m_Buf=null;
	private int m_BufIndex;
	private Object m_Lock=new Object();
	
	/**
	 * At 8000 samples per second and 2 bytes each, 8192 bytes hold 4096 samples, or 512 ms of
	 * audio.
	 */
	private final int BUF_LEN;
	private QueueByteBufManager m_QueueManager;
	private volatile boolean m_IsStopPthread;
	private volatile boolean m_IsOpen;
	private volatile boolean m_IsWaitPthread;
	
	public AudioInput(int arg_BufLen)
	{
		BUF_LEN=arg_BufLen;
		
		m_QueueManager=new QueueByteBufManager(5,BUF_LEN);
		
		m_IsStopPthread=false;
		// The thread starts parked until Open or Release clears this flag.
		m_IsWaitPthread=true;
		
		m_in_buf_size = AudioRecord.getMinBufferSize(SampleRate,
													 AudioFormat.CHANNEL_IN_MONO, 
												     AudioFormat.ENCODING_PCM_16BIT);
		m_in_rec= null;
    	Thread thr=new Thread(this);
		thr.start();
		Close();
	}
	
	public void Release()
	{
		synchronized (m_Lock)
		{
			m_IsStopPthread=true;
			m_IsWaitPthread=false;
			m_Lock.notify();
		}
		
		m_QueueManager.CleanOnUseBuf();
	}
	
	public void Open()
	{
		if (!m_IsOpen)
		{
			m_IsOpen=true;
			
			m_IsWaitPthread=false;
			m_QueueManager.CleanOnUseBuf(m_Buf);
			synchronized (m_Lock)
			{
				m_Lock.notify();
			}
		
			System.out.println("AudioInput open");
		}
	}
	
	/**
	 * Does not touch the recorder. On its next pass the thread sees m_IsOpen turn false, stops and
	 * releases the AudioRecord, then parks.
	 */
	public void Close()
	{
		if (m_IsOpen)
		{
			System.out.println("AudioOutput close");
			m_IsWaitPthread=true;
			m_IsOpen=false;
		}
	}
	
	public byte[] GetData()
	{
		return m_QueueManager.GetOnUseBuf();
	}
	
	public void GetBackData(byte[] arg_p)
	{
		m_QueueManager.GetBackOnFreeBuf(arg_p);
	}
	
    public void run() 
    {
    	int iReadLen;
    	boolean IsOldOpen=false;

    	while (!m_IsStopPthread) 
    	{

    		// IsOldOpen holds the last state the thread applied, so the recorder is created or
    		// released only on a change, not on every pass.
    		if (IsOldOpen!=m_IsOpen)
    		{
    			if (m_IsOpen)
    			{
    				// A recorder that failed to initialize is released and rebuilt. Its buffer is
    				// at least BUF_LEN bytes, e.g. 8192 when the device minimum is smaller.
    				if (m_in_rec==null || m_in_rec.getState()==AudioRecord.STATE_UNINITIALIZED)
    				{
    					if (m_in_rec!=null)
    					{
    						m_in_rec.release();
    					}
    					m_in_rec=new AudioRecord(MediaRecorder.AudioSource.MIC,
    										 						SampleRate,
    										 						AudioFormat.CHANNEL_IN_MONO,
    										 						AudioFormat.ENCODING_PCM_16BIT,
    										 						m_in_buf_size>BUF_LEN?m_in_buf_size:BUF_LEN);
    				}
    				m_in_rec.startRecording();
    			}else
    			{
    				if (m_in_rec!=null)
    				{
    					m_in_rec.stop();
    					m_in_rec.release();
    					m_in_rec=null;
    				}
    			}
    			IsOldOpen=m_IsOpen;
    		}
    		
    		if (m_IsWaitPthread)
    		{
    			try {
    				// The flag is read again under the lock, so an Open that clears it and notifies
    				// before this wait is not lost; Open and Release clear it.
    				synchronized (m_Lock)
    				{
    					while (m_IsWaitPthread)
    					{
    						m_Lock.wait();
    					}
    				}
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
					m_IsStopPthread=true;
					System.out.println("m_Lock.wait(); error");
				}
    		}
    		
    		if (m_Buf==null)
    		{
	    		m_Buf=m_QueueManager.GetOnFreeBuf();
	    		m_BufIndex=0;
    		}
    		// With no free buffer, the thread sleeps 20 ms and retries, so capture waits until a
    		// buffer is returned, for example through GetBackData.
    		if (m_Buf==null)
    		{
    			System.out.println("warnning No free buf to get");
    			try 
    			{
					Thread.sleep(20);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
					m_IsStopPthread=true;
					System.out.println("Thread.sleep(20) error");
				}
    			continue;
    		}
    		
    		if (m_in_rec==null )
    		{
    			continue;
    		}
    		
    			
	       	// A read may return fewer bytes than asked, so one buffer fills over several passes,
	       	// starting at m_BufIndex.
	       	iReadLen=m_in_rec.read(m_Buf, m_BufIndex, BUF_LEN-m_BufIndex);

    		if (iReadLen>0)
    		{
    			m_BufIndex+=iReadLen;
    			if (m_BufIndex==BUF_LEN)
    			{
    				m_QueueManager.GetBackOnUseBuf(m_Buf);
    				m_Buf=null;
    			}
    		}else
    		{
    			// A zero or negative result returns the partly filled buffer to the free side, and
    			// its data is dropped.
    			m_QueueManager.GetBackOnFreeBuf(m_Buf);
    			m_Buf=null;
    		}
    	}
    	// 关闭后录音对象已释放
    	if (m_in_rec!=null)
    	{
    		m_in_rec.stop();
    		m_in_rec.release();
    	}
    }
}
