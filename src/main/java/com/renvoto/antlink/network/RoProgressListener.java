/*
 * Receives upload progress: bytes written so far, the total length, and whether the two are equal.
 */
package com.renvoto.antlink.network;

public interface RoProgressListener {
    void onProgress(long bytesWritten, long contentLength, boolean done);
}
