/*
 * Builds the URL from server_url, the relative path and the query parameters, and reads the
 * element type from the callback's generic interface. It calls onLoading on the caller's thread,
 * queues an OkHttp GET, parses the body with Gson and posts onSuccess or onError to the main
 * thread. The client and the handler are static and shared by every instance.
 */
package com.renvoto.antlink.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvoto.antlink.R;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GETs server_url + relative URL and parses the body into HttpResult; callbacks after onLoading run
 * on the main thread. The element type is the type argument of the (anonymous) ObjectCallBack.
 */
public class MainClient<T> {
    /**
     * One client for every MainClient, so requests share OkHttp's connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final String baseUrl;

    public MainClient(Context context) {
        baseUrl = context.getString(R.string.server_url);
    }

    public void getByAsyn(String url, Map<String, String> params, final ObjectCallBack<T> callBack) {
        // A malformed base or path makes HttpUrl.get throw here, on the caller's thread and before
        // onLoading.
        HttpUrl.Builder builder = HttpUrl.get(baseUrl + url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        // Only interfaces the callback's own class implements are checked. An anonymous new
        // ObjectCallBack<User>(){} yields User, while a lambda or a callback that inherits the
        // interface leaves Object, and Gson then makes the list items maps.
        Type element = Object.class;
        for (Type i : callBack.getClass().getGenericInterfaces()) {
            if (i instanceof ParameterizedType && ((ParameterizedType) i).getRawType() == ObjectCallBack.class) {
                element = ((ParameterizedType) i).getActualTypeArguments()[0];
            }
        }
        final Type type = TypeToken.getParameterized(HttpResult.class, element).getType();
        // onLoading runs before the request is queued, on the calling thread.
        callBack.onLoading();
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callBack, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read in full first; for a non-2xx status the error text uses the
                    // code and reason, not the body.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        error(callBack, "HTTP " + response.code() + " " + response.message());
                        return;
                    }
                    // Gson returns null for an empty body. Malformed JSON throws and is caught
                    // below as an error.
                    final HttpResult<T> result = new Gson().fromJson(body, type);
                    if (result == null) {
                        error(callBack, "empty response");
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    error(callBack, e.getMessage());
                } finally {
                    // Closing the response in finally releases it on every path, including the
                    // early returns.
                    response.close();
                }
            }
        });
    }

    /**
     * Every failure reaches the caller on the main thread.
     */
    private static void error(final ObjectCallBack<?> callBack, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(msg);
            }
        });
    }
}
