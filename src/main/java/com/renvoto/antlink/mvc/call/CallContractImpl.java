/*
 * Implements CallContract on the retrofit instance inherited from Contract. It turns file paths
 * into multipart form parts, or passes a SubmitAlert model straight to CallGitHubService. Each
 * method builds a Retrofit Call and enqueues it. HTTP responses go to ResponseUtils.formatter and
 * transport failures go to the listener's onError. upload and uploadPic call onLoading just before
 * enqueueing, while SubmitAlert does not.
 */
package com.renvoto.antlink.mvc.call;

import android.support.annotation.NonNull;

import com.renvoto.antlink.model.SubmitAlert;
import com.renvoto.antlink.mvc.Contract;
import com.renvoto.antlink.network.CallBackListener;
import com.renvoto.antlink.network.ResponseUtils;
import com.renvoto.antlink.network.Result;
import com.renvoto.antlink.network.RoProgressListener;
import com.renvoto.antlink.network.RoRequestBody;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallContractImpl extends Contract implements CallContract {


    /**
     * Retrofit proxy for CallGitHubService, created from the inherited retrofit field when the
     * instance is constructed.
     */
    private CallGitHubService service = null;

    public static CallContractImpl instance;

    private CallContractImpl() {
        service = super.retrofit.create(CallGitHubService.class);
    }

    /**
     * Each call constructs a fresh instance with its own service proxy and overwrites the static
     * instance field with it.
     */
    public static CallContractImpl getInstance() {
        instance = new CallContractImpl();
        return instance;
    }

    @Override
    public void upload(ArrayList<String> files, final CallBackListener<Object> listener, RoProgressListener roProgressListener) {

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);//表单类型

        // Every path becomes one form part named "image", typed video/mp4 whatever its extension,
        // and wrapped in RoRequestBody together with the one shared roProgressListener.
        for (String path : files) {
            File file = new File(path);
            //给Builder添加上传的文件
            RequestBody fileBody = RequestBody.create(MediaType.parse("video/mp4"), file);
            RequestBody requestBody = new RoRequestBody(fileBody, roProgressListener); //监听进度
            // The part's filename is the whole path string, so "/sdcard/v.mp4" is sent as that
            // full path rather than "v.mp4".
            builder.addFormDataPart("image", file.getPath(), requestBody);
            builder.build();
        }
        // With an empty files list the builder has no parts, so OkHttp's build throws
        // IllegalStateException here, before onLoading or any request.
        MultipartBody requestBody = builder.build();
        // 发起请求
        Call<Result<Object>> call = service.upload(requestBody.parts());
        // onLoading is called synchronously before enqueue, so it precedes whichever callback
        // below fires.
        listener.onLoading();
        call.enqueue(new Callback<Result<Object>>() {
            @Override
            public void onResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                // Retrofit calls onResponse for any HTTP reply, error status codes included, so
                // status handling is left to the formatter.
                new ResponseUtils().formatter(response, listener);
            }

            @Override
            public void onFailure(Call<Result<Object>> call, Throwable t) {
                // onFailure covers network and conversion errors; getMessage can be null and is
                // passed on unchanged.
                listener.onError(t.getMessage());
            }
        });
    }

    @Override
    public void uploadPic(@NonNull String path, final CallBackListener<Object> listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);//表单类型

        RequestBody requestBody;
        File file = new File(path);
        //给Builder添加上传的文件
        // The extension is compared in lower case, so "IMG.JPG" is a jpeg too.
        if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg")) {
            requestBody = RequestBody.create(okhttp3.MediaType.parse("image/jpeg"), file);
            builder.addFormDataPart("image", file.getPath(), requestBody).build();
        } else if (path.toLowerCase().endsWith(".png") || path.endsWith(".png")) {
            requestBody = RequestBody.create(okhttp3.MediaType.parse("image/png"), file);
            builder.addFormDataPart("image", file.getPath(), requestBody).build();
        } else {
            // Any other extension, such as ".gif", is rejected synchronously through onError, and
            // the method returns before onLoading, so no request is sent.
            listener.onError("不支持的图片格式");
            return;
        }

        // 发起请求
        Call<Result<Object>> call = service.uploadPic(builder.build().parts());
        listener.onLoading();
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
