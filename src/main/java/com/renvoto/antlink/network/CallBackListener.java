/*
 * Three-stage callback for network calls: loading, then either a parsed Result or an error
 * message.
 */
package com.renvoto.antlink.network;

public interface CallBackListener<T> {
    void onLoading();

    void onSuccess(Result<T> result);

    void onError(String error);
}
