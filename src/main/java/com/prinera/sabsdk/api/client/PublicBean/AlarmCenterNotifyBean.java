/*
 * Alarm-center notification section of a status reply: an on/off flag, a delay in seconds and a
 * remaining count.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class AlarmCenterNotifyBean implements Serializable {
    private static final long serialVersionUID = 666666666L;
	/* 报警状态(0 未设置)(1 已设置) */
    public int IsOn;
    /* 延时时长(秒) */
    public int DelaySec;
    /* 剩余次数 */
    public int LeftCnt;
}
