/*
 * Thin wrappers over android.util.Log: single-argument methods log under one fixed tag,
 * two-argument ones use the caller's tag, and ee logs at error level under its own tag with the
 * current thread's name in front.
 */
package com.prinera.sabsdk.utils;

import android.util.Log;

public class Logs {
    private static final String TAG = "sAnChu";
    public static void e(String msg) {
        Log.e(TAG, msg);
    }
    public static void w(String msg) {
        Log.w(TAG, msg);
    }
    public static void d(String msg) {
        Log.d(TAG, msg);
    }
    public static void i(String msg) {
        Log.i(TAG, msg);
    }
    public static void e(String key, String msg) {
        Log.e(key, msg);
    }
    public static void w(String key, String msg) {
        Log.w(key, msg);
    }
    public static void d(String key, String msg) {
        Log.d(key, msg);
    }
    public static void i(String key, String msg) {
        Log.i(key, msg);
    }
    public static void ee(String msg) {
        Log.e("LogThread", Thread.currentThread().getName() + ":" + msg);
    }
}
