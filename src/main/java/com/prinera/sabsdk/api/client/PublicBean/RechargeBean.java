/*
 * Recharge section of a status reply: an integer result value and the time it last changed, as
 * text.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class RechargeBean  implements Serializable {
    private static final long serialVersionUID = 666666666L;
	/* 最后充值变更时间 */
    public String UpdateTime;
    /* 充值结果 */
    public int Val;
}
