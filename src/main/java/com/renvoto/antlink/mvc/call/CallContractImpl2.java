package com.renvoto.antlink.mvc.call;

import com.renvoto.antlink.model.SubmitAlert;
import com.renvoto.antlink.mvc.Contract;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.ResponseUtils;
import com.renvoto.antlink.network.Result;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallContractImpl2 extends Contract implements CallContract2 {

    private CallGitHubService2 service = null;

    public static CallContractImpl2 instance;

    private CallContractImpl2() {
        service = super.retrofit.create(CallGitHubService2.class);
    }

    public static CallContractImpl2 getInstance() {
        instance = new CallContractImpl2();
        return instance;
    }

    @Override
    public void SubmitAlert(SubmitAlert alert, final CallBackListener<Object> listener) {
        // 发起请求
        Call<Result<Object>> call = service.SubmitAlert(alert);
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                new ResponseUtils().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                listener.onError(t.getMessage());
            }
        });
    }
}
