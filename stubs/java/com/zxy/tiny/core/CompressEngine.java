// Stand-in for Tiny's CompressEngine: holds the image source (a file path or a Uri).
package com.zxy.tiny.core;

import android.content.Context;

public class CompressEngine {
    private final Context context;
    private final Object source;

    public CompressEngine(Context context, Object source) {
        this.context = context;
        this.source = source;
    }

    public FileCompressEngine asFile() {
        return new FileCompressEngine(context, source);
    }
}
