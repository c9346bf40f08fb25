/*
 * Holds the application Context in a static field for code that has none at hand; init must run
 * before getContext, which otherwise throws NullPointerException.
 */
package com.prinera.sabsdk.utils;

import android.content.Context;

public class AppContextUtils {
    private static Context context;

    private AppContextUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 初始化contenxt在Application中
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // Keeping getApplicationContext means an Activity passed in is not held.
        AppContextUtils.context = context.getApplicationContext();
    }

    /**
     * 获取contenxt
     *
     * @return app的context
     */
    public static Context getContext() {
        if (context != null) {
            return context;
        }
        throw new NullPointerException("u should Init first");
    }
}
