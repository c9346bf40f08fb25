// Stand-in for Tiny's FileCompressEngine: re-encodes the image as JPEG in the cache dir, reports on the main looper.
package com.zxy.tiny.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCompressEngine {
    private static final int MAX_SIDE = 1920;
    private static final int QUALITY = 76;
    private final Context context;
    private final Object source;

    FileCompressEngine(Context context, Object source) {
        this.context = context;
        this.source = source;
    }

    public FileCompressEngine withOptions(Tiny.FileCompressOptions options) {
        return this;
    }

    public void compress(final FileCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String out = null;
                try {
                    out = compress();
                } catch (IOException | RuntimeException e) {
                    out = null;
                }
                final String outfile = out;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(outfile != null, outfile);
                    }
                });
            }
        }).start();
    }

    private String compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(options);
        if (bitmap == null) {
            return null;
        }
        File file = File.createTempFile("tiny", ".jpg", context.getCacheDir());
        try (OutputStream os = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                file.delete();
                return null;
            }
        } finally {
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        try (InputStream in = source instanceof Uri
                ? context.getContentResolver().openInputStream((Uri) source)
                : new FileInputStream((String) source)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
