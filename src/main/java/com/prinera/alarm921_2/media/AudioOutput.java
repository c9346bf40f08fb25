/*
 * Plays 16 kHz stereo 16-bit PCM through a streaming AudioTrack from its own thread. Producers
 * take a free BUF_LEN-byte buffer with GetData, fill it and queue it with GetBackData. The thread
 * writes queued buffers to the track and returns each one to the free side once written. Open
 * starts the track and wakes the thread; Close flushes and stops the track and parks the thread;
 * Release ends the thread, which then releases the track.
 */
package com.prinera.alarm921_2.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.prinera.alarm921_2.utils.QueueByteBufManager;

public class AudioOutput implements Runnable
{
	private int m_out_buf_size=0;
	private AudioTrack m_out_trk=null;
	
	private byte [] m_Buf=null;
	private int m_BufIndex;
	private Object m_Lock=new Object();
	
	private final int BUF_LEN;
	private QueueByteBufManager m_QueueManager;
	private volatile boolean m_IsStopPthread;
	private volatile boolean m_IsOpen;
	private volatile boolean m_IsWaitPthread;
	
	public AudioOutput(int arg_BufLen)
	{
		BUF_LEN=arg_BufLen;
		
		m_QueueManager=new QueueByteBufManager(16,BUF_LEN);
		
		m_IsStopPthread=false;
		m_IsWaitPthread=true;
		
		// At 16000 frames per second with 2 channels of 2 bytes, 8192 bytes are 128 ms of sound.
		m_out_buf_size = AudioTrack.getMinBufferSize(16000,
				AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC, 
					   				16000, 
					   				AudioFormat.CHANNEL_OUT_STEREO, 
					   				AudioFormat.ENCODING_PCM_16BIT, 
					   				m_out_buf_size>BUF_LEN?m_out_buf_size:BUF_LEN,
					   				AudioTrack.MODE_STREAM);
    	Thread thr=new Thread(this);
		thr.start();
	}
	
	public void Release()
	{
		synchronized (m_Lock)
		{
			m_IsStopPthread=true;
			m_IsWaitPthread=false;
			m_Lock.notify();
		}
		// The thread stops and releases the track when it ends.
		m_QueueManager.CleanOnUseBuf();
	}
	
	public void Open()
	{
		if (!m_IsOpen)
		{
			m_IsOpen=true;
			
			m_IsWaitPthread=false;
			m_QueueManager.CleanOnUseBuf(m_Buf);
			// The track is already playing before the thread is woken, so its first write goes to
			// a running track.
			m_out_trk.play();
			synchronized (m_Lock)
			{
				m_Lock.notify();
			}
		
			System.out.println("AudioOutput open");
		}
	}
	
	public void Close()
	{
		if (m_IsOpen)
		{
			// flush before stop discards audio not yet played, so it is not heard after the next
			// Open.
			m_out_trk.flush();
			m_out_trk.stop();
			System.out.println("AudioOutput close");
			m_IsWaitPthread=true;
			m_IsOpen=false;
		}
	}
	
	/**
	 * When no buffer is free, two in-use buffers go back to the free side unplayed, dropping that
	 * audio so the producer can keep writing. The result can still be null if no buffer is free
	 * afterwards.
	 */
	public byte[] GetData()
	{
		byte[] byData;
		byData=m_QueueManager.GetOnFreeBuf();
		if (byData==null)
		{
			byData=m_QueueManager.GetOnUseBuf();
			if (byData!=null)
			{
				m_QueueManager.GetBackOnFreeBuf(byData);
			}
			byData=m_QueueManager.GetOnUseBuf();
			if (byData!=null)
			{
				m_QueueManager.GetBackOnFreeBuf(byData);
			}
			System.out.println("throw two use buf in AudioOutput");
			byData=m_QueueManager.GetOnFreeBuf();
		}
		return byData;
	}
	
	public void GetBackData(byte[] arg_p)
	{
		m_QueueManager.GetBackOnUseBuf(arg_p);
	}
	
    public void run() 
    {
    	int iReadLen;
    	
    	while (!m_IsStopPthread) 
    	{
    		if (m_IsWaitPthread)
    		{
    			try 
    			{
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
	    		m_Buf=m_QueueManager.GetOnUseBuf();
	    		m_BufIndex=0;
    		}
    		if (m_Buf==null)
    		{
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
       	
       		// write may accept fewer bytes than offered, so m_BufIndex advances until all BUF_LEN
       		// bytes are written.
       		iReadLen=m_out_trk.write(m_Buf, m_BufIndex, BUF_LEN-m_BufIndex);
    		if (iReadLen>0)
    		{
    			m_BufIndex+=iReadLen;
    			if (m_BufIndex==BUF_LEN)
    			{
    				m_QueueManager.GetBackOnFreeBuf(m_Buf);
    				m_Buf=null;
    			}
    		}else
    		{
    			// A zero or negative result drops the unwritten rest of the buffer.
    			m_QueueManager.GetBackOnFreeBuf(m_Buf);
    			m_Buf=null;
    		}
    	}
    	// Runs once Release ends the loop, so the track cannot play again after that.
    	m_out_trk.stop();
    	m_out_trk.release();
    }
}
