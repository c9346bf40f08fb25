/*
 * Implements VideoContract by turning each call into an asynchronous Retrofit request on
 * VideoGitHubService. Both methods follow the same order: build the Call, tell the listener it is
 * loading, and then enqueue. A received response is routed through ResponseUtils, and a transport
 * failure goes to onError.
 */
package com.renvoto.antlink.mvc.video;

import com.renvoto.antlink.model.GetDevice;
import com.renvoto.antlink.model.GetVideo;
import com.renvoto.antlink.mvc.Contract;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.ResponseUtils;
import com.renvoto.antlink.network.Result;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoContractImpl extends Contract
        implements VideoContract {


    private VideoGitHubService service ;



    /**
     * The constructor is private, so instances come only from getInstance. The retrofit field is
     * inherited from Contract and must be ready before this runs.
     */
    private VideoContractImpl(){

        service = retrofit.create(VideoGitHubService.class);
    }

    private static VideoContractImpl instance;

    // Creates a new instance on every call
    public static VideoContractImpl getInstance(){

        // The static field is reassigned on each call, so it only refers to the most recent
        // instance.
        instance = new VideoContractImpl();
        return instance;
    }


    @Override
    public void getDeviceList(int customerId, final CallBackListener<GetDevice> listener) {

        Call<Result<GetDevice>> call = service.GetDeviceList(customerId);
        // onLoading is called before enqueue so that the loading signal always comes before the
        // outcome.
        listener.onLoading();
        call.enqueue(new Callback<Result<GetDevice>>() {
            @Override
            public void onResponse(Call<Result<GetDevice>> call, Response<Result<GetDevice>> response) {

                new ResponseUtils<GetDevice>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<GetDevice>> call, Throwable t) {

                // Only the throwable's message is passed on, and that message may be null.
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void getVideoList(int customerId, String name, final CallBackListener<GetVideo> listener) {

        Call<Result<GetVideo>> call = service.GetVideoList(customerId,name);
        listener.onLoading();
        call.enqueue(new Callback<Result<GetVideo>>() {
            @Override
            public void onResponse(Call<Result<GetVideo>> call, Response<Result<GetVideo>> response) {

                new ResponseUtils<GetVideo>().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<GetVideo>> call, Throwable t) {

                listener.onError(t.getMessage());
            }
        });
    }
}
