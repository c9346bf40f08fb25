package com.prinera.sabsdk.api.core;

import org.json.JSONObject;

/**
 * Callbacks for one request: onStart after sending, then one of onOK, onFailed or onTimeOut, then
 * onEnd.
 */
public interface QuestCallBackInterFace {
    /**
     * 请求开始
     */
    public void onStart();

    /**
     * 请求结束
     */
    public void onEnd();
    /**
     * 请求成功的结果
     */
    public void onOK(JSONObject json);

    public void onFailed(JSONObject json);

    public void onTimeOut();

    public void onError(Exception e);
}
