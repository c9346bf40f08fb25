package com.prinera.sabsdk.api.core;

import io.reactivex.disposables.Disposable;

public interface RxCallBack {
    /**
     * Receives the Disposable when the stream is subscribed.
     */
    void onStart(Disposable d);

    void onError(Throwable e);

    void onComplete();
}
