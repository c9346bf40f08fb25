package com.renvoto.antlink.mvc.call;

import com.renvoto.antlink.model.SubmitAlert;
import com.renvoto.antlink.network.CallBackListener;

public interface CallContract2 {
    void SubmitAlert(SubmitAlert alert, CallBackListener<Object> callBackListener);

}
