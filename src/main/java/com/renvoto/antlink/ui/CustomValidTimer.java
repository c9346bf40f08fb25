package com.renvoto.antlink.ui;

import android.os.CountDownTimer;

/**
 * CountDownTimer that hands its ticks and its finish to a listener (the verification-code
 * countdown and the periodic family refresh).
 */
public class CustomValidTimer extends CountDownTimer {

    private CustomValidTimerListener listener;

    public CustomValidTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setCustomValidTimerListener(CustomValidTimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public interface CustomValidTimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
