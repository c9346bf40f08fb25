/*
 * MainClient calls onLoading first, then one of onSuccess or onError on the main thread.
 */
package com.renvoto.antlink.web;

public interface ObjectCallBack<T> {
    void onLoading();

    void onSuccess(HttpResult<T> result);

    void onError(String error);
}
