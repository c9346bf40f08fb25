package com.prinera.sabsdk.api.core;

import org.json.JSONObject;

/**
 * Base for quest callbacks. onEnd and onError do nothing by default, so a subclass must implement
 * only the four other methods; TAG holds an optional marker the caller picks.
 */
public abstract class QuestCallBack implements QuestCallBackInterFace {

    public Object TAG;

    public QuestCallBack() {
    }

    public QuestCallBack(Object TAG) {
        this.TAG = TAG;
    }

    public abstract void onOK(JSONObject json);

    public abstract void onStart();

    public abstract void onFailed(JSONObject json);

    public abstract void onTimeOut();

    public void onEnd() {

    }

    public void onError(Exception e) {

    }
}
