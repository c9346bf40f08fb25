/*
 * Retrofit endpoint declarations: two multipart POSTs take prebuilt part lists, one for video
 * uploads and one for a single image, and a third POST sends a SubmitAlert as the request body
 * through the configured converter.
 */
package com.renvoto.antlink.mvc.call;

import com.renvoto.antlink.model.SubmitAlert;
import com.renvoto.antlink.network.Result;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface CallGitHubService {
    @Multipart
    @POST("Upload/AsyncUploadVideo")
    Call<Result<Object>> upload(@Part List<MultipartBody.Part> parts);

    @Multipart
    @POST("Upload/AsyncUpload")
    Call<Result<Object>> uploadPic(@Part List<MultipartBody.Part> parts);

    @POST("Account/SubmitAlert")
    Call<Result<Object>> SubmitAlert(@Body SubmitAlert alert);
}
