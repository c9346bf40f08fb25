/*
 * Callback-style operations for the video screen, which load a customer's devices and videos and
 * report each result through a typed CallBackListener.
 */
package com.renvoto.antlink.mvc.video;

import com.renvoto.antlink.model.GetDevice;
import com.renvoto.antlink.model.GetVideo;
import com.renvoto.antlink.network.CallBackListener;

public interface VideoContract {

    void getDeviceList(int customerId, CallBackListener<GetDevice> listener);

    void getVideoList(int customerId,String name, CallBackListener<GetVideo> listener);

}
