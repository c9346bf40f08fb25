package com.prinera.sabsdk.api.core;

import android.os.Message;

import com.prinera.sabsdk.utils.Logs;

import java.util.UUID;

import org.json.JSONObject;

public class MsgReader {
	/**
	 * Each reader registers under a key of its own, from onCreate on.
	 */
	public UUID mUUID = UUID.randomUUID();
	/**
	 * Rejects everything until setFilter replaces it.
	 */
	public MsgFilter filter = new MsgFilter() {
		@Override
		public boolean isForMe(JSONObject msg) {
			return false;
		}
	};
	private int mTimeOut = Contance.QUEST_TIMEOUTS;
	public MsgReaderCallBack mCallBack;
	private boolean isDisposable = true;

	private onRev mRev;

	public interface onRev {
		public void Msg(JSONObject json);
	}

	/** 已过期 */
	@Deprecated
	public MsgReader setRevListener(onRev listener) {
		mRev = listener;
		return this;
	}

	/** 是否自动释放 */
	public MsgReader setDisposable(boolean disposable) {
		this.isDisposable = disposable;
		return this;
	}

	public MsgReader setFilter(MsgFilter f) {
		filter = f;
		return this;
	}

	/**
	 * mCallBack is set by Read; a reader registered by onCreate alone has only mRev. A disposable
	 * reader cancels its own timeout (what 111, keyed by mUUID) and unregisters after one message.
	 */
	public void onRev(JSONObject msg) {
		if (mRev != null) {
			mRev.Msg(msg);
		}
		Logs.e("onRev收到消息:" + msg.toString());
		if (mCallBack != null) {
			mCallBack.onRev(msg);
		}
		Logs.e("onRev发送消息:" + msg.toString());

		if (isDisposable) {
			QuestManager.getQuestManager().mHandler.removeMessages(
				111, mUUID);
			QuestManager.getQuestManager().removeReader(this);
		}
	}

	public void Read(MsgReaderCallBack back) {
		Read(Contance.QUEST_TIMEOUTS, back);
	}

	/**
	 * A fresh UUID per Read lets removeMessages cancel only this read's timeout. The reader is
	 * registered anew under it, so an onCreate registration under the old key is dropped.
	 */
	public void Read(int time, MsgReaderCallBack back) {
		QuestManager.getQuestManager().removeReader(this);
		mUUID = UUID.randomUUID();
		this.addReadEvent(time, back);
	}

	/**
	 * onStart runs before registration and timeout scheduling.
	 */
	private void addReadEvent(int timeOut, MsgReaderCallBack back) {
		mTimeOut = timeOut;

		mCallBack = back;
		mCallBack.onStart();
		QuestManager.getQuestManager().addReader(this);
		// 超时消息，what 为 111
		Message msg = new Message();
		msg.what = 111;
		msg.obj = mUUID;

		// Delays shorter than QUEST_TIMEOUTS are raised to it. Read(5000) waits 12000 ms, while
		// Read(20000) waits 20000 ms.
		QuestManager.getQuestManager().mHandler.sendMessageDelayed(msg,
			mTimeOut > Contance.QUEST_TIMEOUTS ? mTimeOut : Contance.QUEST_TIMEOUTS);

	}

	public void onCreate() {
		QuestManager.getQuestManager().addReader(this);
	}

	public void onDestroy() {
		QuestManager.getQuestManager().removeReader(this);
	}

}
