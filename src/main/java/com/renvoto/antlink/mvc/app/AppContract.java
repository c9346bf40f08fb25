/*
 * Declares the app module's single network operation: sending a customer's device id and reporting
 * progress to a CallBackListener.
 */
package com.renvoto.antlink.mvc.app;

import com.renvoto.antlink.model.UpdateCustomerDeviceId;
import com.renvoto.antlink.network.CallBackListener;

public interface AppContract {
    void updateCustomerDeviceId(UpdateCustomerDeviceId updateCustomerDeviceId, CallBackListener<Object> listener);
}
