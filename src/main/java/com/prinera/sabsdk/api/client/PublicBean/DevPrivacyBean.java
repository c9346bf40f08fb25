/*
 * Do-not-disturb section of a status reply: an integer property and a 0/1 on flag.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class DevPrivacyBean implements Serializable {
    private static final long serialVersionUID = 666666666L;
	/* 属性 */
    public int Property;
	/* 勿扰状态(0 未设置)(1 已设置) */
    public int IsOn;
}
