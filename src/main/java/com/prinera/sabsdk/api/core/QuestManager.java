/*
 * Matches incoming JSON to pending requests and message readers, both kept in static maps keyed by
 * UUID. A message whose "No" is a 36-character UUID found in the quest map resolves that quest:
 * StatusCode 0 calls onOK, anything else onFailed, then onEnd. Delayed handler messages 110 and
 * 111 carry UUIDs for quest and reader timeouts. Host-side JSON without such a "No" is posted on
 * EventBus and offered to each reader whose filter accepts it.
 */
package com.prinera.sabsdk.api.core;

import android.os.Handler;
import android.os.Message;

import com.prinera.sabsdk.api.client.API;
import com.prinera.sabsdk.utils.Logs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求管理类
 */
public class QuestManager extends BaseHCManager {

    /**
     * Pending quests by UUID. An entry is removed before any of its callbacks run, so a quest is
     * resolved at most once.
     */
    private static Map<UUID, Quest> mQuestMap = new HashMap<UUID, Quest>();
    private static Map<UUID, MsgReader> mReadMap = new HashMap<UUID, MsgReader>();
    /**
     * Value of Message.what on every Message this class posts to EventBus.
     */
    public final static  int WHAT = 999999999;
    public static final int EXIT = android.R.attr.process;

    private static volatile QuestManager mQuestManager;

    private QuestManager() {
    }

    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * other threads.
     */
    static QuestManager getQuestManager() {
        if (mQuestManager != null)
            return mQuestManager;

        synchronized (QuestManager.class) {
            if (mQuestManager == null) {
                mQuestManager = new QuestManager();
            }
        }
        return mQuestManager;
    }

    @SuppressWarnings("deprecation")
    public static volatile Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110:
                    QuestTimeOut((UUID) msg.obj);
                    break;
                case 111:
                    ReadTimeOut((UUID) msg.obj);
                    break;
            }
        }

    };

    @Override
    protected void onSdkJsonReceive(String event, JSONObject json) throws JSONException {
        // A canonical UUID string is 36 characters, e.g. 8-4-4-4-12 hex digits plus four hyphens.
        // A 36-character string that is not a UUID makes UUID.fromString throw.
        if (json.has("No") && json.getString("No").length() == 36) {
            String uuidStr = json.getString("No");
            if (uuidStr != null && uuidStr.length() > 30) {
                UUID uuid = UUID.fromString(uuidStr);
                if (mQuestMap.containsKey(uuid)) {
                    Quest quest = mQuestMap.get(uuid);
                    // Removing the entry first means the timeout message still queued for this
                    // UUID later finds nothing.
                    mQuestMap.remove(quest.mUUID);

                    // If StatusCode is missing, getInt throws after the quest has been removed, so
                    // none of its callbacks run.
                    if (json.getInt("StatusCode") == 0) {
                        quest.mQuestCallBack.onOK(json);
                    } else {
                        quest.mQuestCallBack.onFailed(json);
                    }
                    quest.mQuestCallBack.onEnd();
                }
            }
        } else {
            "NotifySendPosition".contentEquals(event);
        }
    }

    @Override
    protected void onHCJsonReceive(String event, JSONObject json) throws JSONException {
        if ("RtError".contentEquals(event)) {
            // Posts WHAT with arg1 EXIT on EventBus and then stops; RtError never reaches quests
            // or readers.
            if (json.optInt("StatusCode") == 2) {//异地登陆
                Logs.e("收到退出指令:帐号在其他地方登录:" + json.toString());
                Message message = new Message();
                message.what = QuestManager.WHAT;
                message.arg1 = QuestManager.EXIT;
                EventBus.getDefault().post(message);
            }
            return;
        }
        // Any "No" that is not 36 characters long is acknowledged through API.ReplyDev; JSON
        // without "No" skips this.
        if (json.has("No") && json.getString("No").length() != 36)
            API.ReplyDev(json.optString("No", ""));
        Logs.i("QM:" + json.toString());
        if (json.has("No") && json.getString("No").length() == 36) {
            String uuidStr = json.getString("No");
            if (uuidStr != null && uuidStr.length() > 30) {
                UUID uuid = UUID.fromString(uuidStr);
                if (mQuestMap.containsKey(uuid)) {
                    Quest quest = mQuestMap.get(uuid);
                    mQuestMap.remove(quest.mUUID);

                    if (json.getInt("StatusCode") == 0) {// 处理状态
                        quest.mQuestCallBack.onOK(json);
                    } else {
                        quest.mQuestCallBack.onFailed(json);
                    }
                    quest.mQuestCallBack.onEnd();
                }
            }
        } else {
            // JSON that is not a quest reply goes to EventBus and to every reader whose filter
            // accepts it. A non-disposable reader stays registered after a match; the loop runs
            // over a copy, as a disposable reader removes itself in onRev.
            Message message = new Message();
            message.what = QuestManager.WHAT;
            message.obj = json;
            EventBus.getDefault().post(message);
            //寻找符合的接收器
            for (Map.Entry<UUID, MsgReader> entry : new HashMap<UUID, MsgReader>(mReadMap).entrySet()) {
                if (entry.getValue().filter.isForMe(json)) {
                    Logs.e("QuestManager _MsgFliter _OK SEND :" + json.toString());
                    entry.getValue().onRev(json);
                }
            }
        }
    }

    /**
     * @param quest 添加一个回调请求
     */
    void addQuest(Quest quest) {
        mQuestMap.put(quest.mUUID, quest);
    }

    /**
     * @param uuid 将当前quest对应的回复删除
     */
    void removeQuest(UUID uuid) {
        mQuestMap.remove(uuid);
    }

    void removeQuest(Quest quest) {
        mQuestMap.remove(quest.mUUID);
    }

    void removaAll() {
        mQuestMap.clear();
    }

    int getSize() {
        return mQuestMap.size();
    }

    boolean containsQuest(UUID uuid) {
        return mQuestMap.containsKey(uuid);
    }

    boolean containsQuest(Quest quest) {
        return mQuestMap.containsKey(quest.mUUID);
    }

    /**
     * @param uuid 超时
     */
    private static void QuestTimeOut(UUID uuid) {
        if (mQuestMap.containsKey(uuid)) {
            Quest quest = mQuestMap.get(uuid);
            mQuestMap.remove(uuid);
            quest.mQuestCallBack.onTimeOut();
            quest.mQuestCallBack.onEnd();
        }
    }

    /**
     * Runs on mHandler for message 111 and works like QuestTimeOut, but on the reader map.
     */
    private static void ReadTimeOut(UUID uuid) {
        if (mReadMap.containsKey(uuid)) {
            MsgReader reader = mReadMap.get(uuid);
            mReadMap.remove(uuid);
            reader.mCallBack.onTimeOut();
            reader.mCallBack.onEnd();
        }
    }


    void addReader(MsgReader msgReader) {
        mReadMap.put(msgReader.mUUID, msgReader);
    }

    void removeReader(MsgReader msgReader) {
        if (mReadMap.containsKey(msgReader.mUUID)) {
            mReadMap.remove(msgReader.mUUID);
        }
    }

    void clearReader() {
        mReadMap.clear();
    }


}
