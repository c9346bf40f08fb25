package com.prinera.sabsdk.utils;

import android.widget.Toast;

/**
 * Short toast on the application context set through AppContextUtils.init. It stays inside the
 * SDK package and does not call into the app.
 */
public class ToastUtils {

    public static void showShortToast(String msg) {
        Toast.makeText(AppContextUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
