package com.renvoto.antlink.utils;

/**
 * The same timer as com.renvoto.antlink.ui.CustomValidTimer, under the name ZhiFangFragment
 * imports.
 */
public class CustomValidTimer extends com.renvoto.antlink.ui.CustomValidTimer {

    public CustomValidTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
