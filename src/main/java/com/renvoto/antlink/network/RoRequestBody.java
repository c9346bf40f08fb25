/*
 * Wraps a RequestBody so that writing it reports progress. The content type and length pass
 * through unchanged, and writeTo routes the wrapped body's bytes through a counting sink that
 * calls the listener after each write.
 */
package com.renvoto.antlink.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RoRequestBody extends RequestBody {
    private final RequestBody body;
    private final RoProgressListener listener;

    public RoRequestBody(RequestBody body, RoProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing; if the wrapped body returns -1 for an unknown length, done is
        // never true.
        final long length = contentLength();
        // Okio.buffer adds a buffer, so the counter sees bytes when that buffer passes them down,
        // not on each write by the wrapped body.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Example: 10000 bytes reaching this sink as 6000 then 4000 give (6000, 10000,
                // false), then (10000, 10000, true).
                listener.onProgress(written, length, written == length);
            }
        });
        body.writeTo(counting);
        // Without this flush, bytes still in the counting buffer would neither reach the real sink
        // nor be counted, and the final progress call would be missed.
        counting.flush();
    }
}
