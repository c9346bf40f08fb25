/*
 * Bluetooth section of a status reply: an integer state and the time it last changed.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class BluetoothBean implements Serializable {
    private static final long serialVersionUID = 666666666L;
	/* 蓝牙状态 */
    public int Status;
    /* 最近状态更改时间 */
    public String UpdateTime;
}
