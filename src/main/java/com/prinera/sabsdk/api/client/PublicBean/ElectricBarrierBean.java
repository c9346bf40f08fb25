/*
 * Fence section of a status reply, holding only whether a fence is set.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class ElectricBarrierBean implements Serializable {
    private static final long serialVersionUID = 666666666L;
	/* 电子围栏状态(0 未布设)(1 已布设) */
    public int IsOn;
}
