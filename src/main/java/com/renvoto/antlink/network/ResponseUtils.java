package com.renvoto.antlink.network;

import retrofit2.Response;

public class ResponseUtils<T> {
    // Any body is passed on as it is; callers check result.getStatus() themselves.
    public void formatter(Response<Result<T>> response, CallBackListener<T> listener) {
        Result<T> body = response.body();
        if (response.isSuccessful() && body != null) {
            listener.onSuccess(body);
        } else {
            listener.onError("HTTP " + response.code() + " " + response.message());
        }
    }
}
