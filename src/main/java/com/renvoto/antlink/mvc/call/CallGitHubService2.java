package com.renvoto.antlink.mvc.call;

import com.renvoto.antlink.model.SubmitAlert;
import com.renvoto.antlink.network.Result;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CallGitHubService2 {
    @POST("Account/SubmitAlert")
    Call<Result<Object>> SubmitAlert(@Body SubmitAlert alert);
}
