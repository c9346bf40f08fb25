/*
 * Base class for the network layer: each subclass instance gets a Retrofit built on a shared
 * OkHttp client, with a Gson converter and callbacks delivered through a main-thread Handler.
 * Subclasses create their service interfaces from the inherited retrofit field, as AppContractImpl
 * does.
 */
package com.renvoto.antlink.mvc;

import android.os.Handler;
import android.os.Looper;

import com.renvoto.antlink.App;
import com.renvoto.antlink.R;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Each subclass construction builds a new Retrofit and reads the server URL through
 * App.getInstance(), which must already return the running application.
 */
public class Contract {
    /**
     * Static, so all subclass instances share one OkHttpClient with its connection pool and
     * threads, though each builds its own Retrofit.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper when the class loads; posting to it moves callbacks off the OkHttp
     * worker thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    // Base URL: the string resource server_url (res/values/settings.xml). Callbacks run on the main thread.
    protected Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(App.getInstance().getString(R.string.server_url))
            .client(client)
            .callbackExecutor(new Executor() {
                @Override
                public void execute(Runnable command) {
                    // Posting queues the callback behind pending main-thread work rather than
                    // running it inline.
                    handler.post(command);
                }
            })
            .addConverterFactory(GsonConverterFactory.create())
            .build();
}
