/*
 * Retrofit GET endpoints that VideoContractImpl calls, each sending the customer id as customerId
 * and parsing the reply into Result.
 */
package com.renvoto.antlink.mvc.video;

import com.renvoto.antlink.model.GetDevice;
import com.renvoto.antlink.model.GetVideo;
import com.renvoto.antlink.network.Result;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoGitHubService {

    @GET("Customer/GetDeviceList")
    Call<Result<GetDevice>> GetDeviceList(@Query("customerId") int customerId);

    /**
     * If name is null, Retrofit leaves it out of the query string.
     */
    @GET("Customer/GetVideoList")
    Call<Result<GetVideo>> GetVideoList(@Query("customerId") int customerId,@Query("name") String name);

}
