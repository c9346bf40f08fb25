/*
 * Blood pressure and heart rate readings; DevLastStatusBean fills in zeros and a fixed time when
 * this section cannot be used.
 */
package com.prinera.sabsdk.api.client.PublicBean;

import java.io.Serializable;

public class Bphrt implements Serializable {
    private static final long serialVersionUID = 666666666L;
    /* 高压(MMHG) 收缩压 */
    public int H;
    /* 最后测量数据更新时间 */
    public String UpdateTime;
    /* 低压(MMHG) 舒张压 */
    public int L;
    /* 心率 */
    public int Hrt;
}
