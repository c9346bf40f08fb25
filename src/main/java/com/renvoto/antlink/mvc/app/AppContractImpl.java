/*
 * Retrofit-backed AppContract. The constructor creates AppGitHubService from the inherited
 * retrofit. updateCustomerDeviceId reports onLoading at once, then ResponseUtils's success or
 * error, or onError on a transport failure. Every callback after onLoading arrives on the main
 * thread through Contract's executor.
 */
package com.renvoto.antlink.mvc.app;

import com.renvoto.antlink.model.UpdateCustomerDeviceId;
import com.renvoto.antlink.mvc.Contract;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.ResponseUtils;
import com.renvoto.antlink.network.Result;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppContractImpl extends Contract implements AppContract {

    private AppGitHubService service = null;

    /**
     * Public and overwritten on each getInstance call, so it holds only the latest instance.
     */
    public static AppContractImpl instance;

    private AppContractImpl() {
        service = super.retrofit.create(AppGitHubService.class);
    }

    /**
     * Builds a new instance, with its own Retrofit and service, every time it is called.
     */
    public static AppContractImpl getInstance() {
        instance = new AppContractImpl();
        return instance;
    }

    @Override
    public void updateCustomerDeviceId(UpdateCustomerDeviceId updateCustomerDeviceId, final CallBackListener<Object> listener) {
        Call<Result<Object>> call = service.updateCustomerDeviceId(updateCustomerDeviceId);
        // Runs synchronously on the caller's thread before the request is queued, so loading is
        // reported before any result callback.
        listener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                // ResponseUtils chooses onSuccess for a 2xx response with a body and onError for
                // anything else.
                new ResponseUtils<Object>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                // Transport failures such as a lost connection end here; Throwable.getMessage may
                // be null, so listeners can receive a null error string.
                listener.onError(t.getMessage());
            }
        });
    }
}
