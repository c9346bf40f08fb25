// Stand-in for Tiny's FileCallback.
package com.zxy.tiny.callback;

public interface FileCallback {
    void callback(boolean isSuccess, String outfile);
}
