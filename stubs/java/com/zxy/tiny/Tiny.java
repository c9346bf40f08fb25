// Stand-in for Tiny (com.zxy.tiny): image compression to a JPEG file in the app cache dir.
package com.zxy.tiny;

import android.app.Application;
import android.net.Uri;

import com.zxy.tiny.core.CompressEngine;

public class Tiny {
    private static final Tiny INSTANCE = new Tiny();
    private Application application;

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public CompressEngine source(String path) {
        return new CompressEngine(application, path);
    }

    public CompressEngine source(Uri uri) {
        return new CompressEngine(application, uri);
    }

    public static class FileCompressOptions {
    }
}
