/*
 * Builds a JSON request, tags it with a random UUID under "No", registers it with QuestManager and
 * sends it through JsonCmd. Before sending, it queues a delayed message with what 110 carrying the
 * UUID on QuestManager.mHandler. Whichever comes first, the matching reply or that message,
 * removes the pending entry and drives the callback. The later one then finds no entry and does
 * nothing.
 */
package com.prinera.sabsdk.api.core;

import android.os.Message;

import com.prinera.sabsdk.utils.Logs;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Quest {
    /**
     * Delay in milliseconds for the timeout message; doQuest never waits less than
     * Contance.QUEST_TIMEOUTS.
     */
    private int timeout = Contance.QUEST_TIMEOUTS;
    private boolean isShowLog = true;

    /**
     * 请求参数
     */
    public JSONObject params;

    /**
     * 本次请求唯一标示
     */
    public UUID mUUID = UUID.randomUUID();
    public QuestCallBackInterFace mQuestCallBack;

    public Quest() {
        this(new JSONObject(), Contance.QUEST_TIMEOUTS);
    }

    public Quest(String json) throws JSONException {
        this(new JSONObject(json), Contance.QUEST_TIMEOUTS);
    }


    public Quest(String json, int timeout) throws JSONException {
        this(new JSONObject(json), timeout);
    }

    public Quest(JSONObject json) {
        this(json, Contance.QUEST_TIMEOUTS);
    }


    /**
     * Every constructor ends here. "No" is written into the given object itself, so the caller's
     * JSONObject is changed and any "No" it already had is replaced.
     */
    public Quest(JSONObject json, int timeout) {
        this.params = json;
        this.timeout = timeout;
        try {
            this.params.put("No", mUUID.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void timeOut() {
        if (QuestManager.getQuestManager().containsQuest(mUUID)) {
            QuestManager.getQuestManager().removeQuest(mUUID);
            mQuestCallBack.onTimeOut();
            mQuestCallBack.onEnd();
        }
    }


    @Deprecated
    public void doQuest(String cmd, QuestCallBackInterFace mQuestCallBack) {
        this.mQuestCallBack = mQuestCallBack;
        try {
            new JsonCmd(cmd, params).SendToLuaAdpater();
        } catch (JSONException e) {
            Logs.e("doQuest:error:" + e.getMessage());
            this.mQuestCallBack.onError(e);
            timeOut();
        }
    }

    public void doQuest(QuestCallBackInterFace mQuestCallBack) {
        // Registered before the command goes out, so the UUID lookup in QuestManager can find the
        // quest when the reply comes back.
        QuestManager.getQuestManager().addQuest(this);
        Message message = new Message();
        message.what = 110;
        message.obj = mUUID;
        // The delay is the larger of timeout and the default, so a timeout smaller than
        // QUEST_TIMEOUTS waits the default instead.
        QuestManager.mHandler.sendMessageDelayed(message, (timeout > Contance.QUEST_TIMEOUTS) ? timeout :
                Contance.QUEST_TIMEOUTS);
        this.mQuestCallBack = mQuestCallBack;
        new JsonCmd(params).SendToLuaAdpater();
        // onStart is called only after SendToLuaAdpater has returned.
        this.mQuestCallBack.onStart();
        if (isShowLog) {
            Logs.d("Quest_Send", params.toString());
        }
    }

    /**
     * 发送消息到SDK
     * @param mQuestCallBack
     */
    public void doQuest2SDK(QuestCallBackInterFace mQuestCallBack) {
        QuestManager.getQuestManager().addQuest(this);
        Message message = new Message();
        message.what = 110;
        message.obj = mUUID;
        QuestManager.mHandler.sendMessageDelayed(message, (timeout > Contance.QUEST_TIMEOUTS) ? timeout :
                Contance.QUEST_TIMEOUTS);
        this.mQuestCallBack = mQuestCallBack;
        JsonCmd jsonCmd = new JsonCmd(params);
        // Same flow as doQuest, except the command is marked with cmdType 1 before it is sent.
        jsonCmd.cmdType=1;
        jsonCmd.SendToLuaAdpater();
        this.mQuestCallBack.onStart();
        if (isShowLog) {
            Logs.d("Quest_Send", params.toString());
        }
    }

    public Quest addParams(String key) {
        return this;
    }

    public Quest showLog(boolean isShowLog) {
        this.isShowLog = isShowLog;
        return this;
    }
}
