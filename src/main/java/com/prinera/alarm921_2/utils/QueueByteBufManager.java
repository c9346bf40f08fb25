package com.prinera.alarm921_2.utils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * this is a useful tool to smooth the discrete data and toppix the continuous data
 * it links a data queue with a free data queue, buffers are moved from one to the other.
 */
public class QueueByteBufManager {

	/**
	 * Each buffer is meant to sit in only one of the two queues at a time; callers take it from
	 * one queue and hand it back to the other.
	 */
	private Queue<byte[]> m_DataQueue;
	private Queue<byte[]> m_FreeDataQueue;

	/*
	 * It allocs bufCount buffers of which bufSize. Bigger bufcount will make the
	 * speaking more smooth and bigger bufsize will provide better pix of
	 * continuous data.
	 */
	public QueueByteBufManager(int bufCount, int bufSize) {

		m_DataQueue = new LinkedList<byte[]>();
		m_FreeDataQueue = new LinkedList<byte[]>();
		for (int i = 0; i < bufCount; i++) {
			if(!m_FreeDataQueue.offer(new byte[bufSize]))
				System.out.println("Init fail!!!");
		}
	}

	// get top pixed data from the provide,accompanying a self-decrease of the pool data
	public synchronized byte[] GetOnUseBuf() {
		byte[] pByte = null;
		// Returns null on an empty queue instead of blocking.
		if(m_DataQueue.size()>0){
			pByte = m_DataQueue.poll();
		}			
		return pByte;
	}

	// take a free buffer from the free pool, or null if none is left
	public synchronized byte[] GetOnFreeBuf() {
		byte[] pByte = null;
		if(m_FreeDataQueue.size()>0){
			pByte = m_FreeDataQueue.poll();
		}
		return pByte;
	}

	public synchronized void GetBackOnUseBuf(byte[] buf) {
		// Null is ignored, so the null from an empty GetOnFreeBuf can be passed in with no effect.
		// Any array is accepted, whatever its size.
		if (buf == null)
			return;
		if(!m_DataQueue.offer(buf))
			System.out.println("GetOnUseData m_DataQueue.offer fail");
	}

	public synchronized void GetBackOnFreeBuf(byte[] buf) {
		if (buf == null)
			return;
		if(!m_FreeDataQueue.offer(buf))
			System.out.println("GetOnUseData m_FreeDataQueue.offer fail");
	}

	// return conum buf to freebuf ,until it's null
	public synchronized void CleanOnUseBuf() {
		// Moves every queued data buffer back to the free queue, keeping their order.
		while (m_DataQueue.size() > 0) {
			byte[] buf = m_DataQueue.poll();
			if (buf == null)
			{
				System.out.println("CleanOnUseData m_DataQueue.poll()=null");
				break;
			}				
			if(!m_FreeDataQueue.offer(buf))
				System.out.println("GetOnUseData m_FreeDataQueue.offer fail");
		}
	}

	// return speciall buf to freebuf
	public synchronized void CleanOnUseBuf(byte[] buf) {
		// buf goes back first, so it sits ahead of the drained data buffers in the free queue.
		if (buf != null){
			if(!m_FreeDataQueue.offer(buf))
				System.out.println("GetOnUseData m_FreeDataQueue.offer fail");
		}
		
		while (m_DataQueue.size() > 0) {
			byte[] tmpbuf = m_DataQueue.poll();
			if (tmpbuf == null){
				System.out.println("CleanOnUseData m_DataQueue.poll()=null");
				break;
			}				
			if(!m_FreeDataQueue.offer(tmpbuf))
				System.out.println("GetOnUseData m_FreeDataQueue.offer fail");
		}
		}
	}
