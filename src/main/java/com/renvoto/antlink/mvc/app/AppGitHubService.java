/*
 * Retrofit interface for the app module: one POST that sends UpdateCustomerDeviceId as a JSON body
 * and expects a Result wrapper back.
 */
package com.renvoto.antlink.mvc.app;

import com.renvoto.antlink.model.UpdateCustomerDeviceId;
import com.renvoto.antlink.network.Result;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AppGitHubService {
    /**
     * The path is relative, so it resolves against the server_url base set in Contract.
     */
    @POST("Customer/UpdateCustomerDeviceId")
    Call<Result<Object>> updateCustomerDeviceId(@Body UpdateCustomerDeviceId updateCustomerDeviceId);
}
