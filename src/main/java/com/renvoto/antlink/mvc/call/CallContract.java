/*
 * Declares the asynchronous upload and alert-submission operations, each reporting its outcome to
 * a CallBackListener, with upload also taking a RoProgressListener for progress.
 */
package com.renvoto.antlink.mvc.call;

import com.renvoto.antlink.model.SubmitAlert;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.RoProgressListener;

import java.util.ArrayList;

public interface CallContract {
    void upload(ArrayList<String> files, CallBackListener<Object> listener, RoProgressListener roProgressListener);

    void uploadPic(String path, CallBackListener<Object> listener);

    void SubmitAlert(SubmitAlert alert, CallBackListener<Object> callBackListener);

}
