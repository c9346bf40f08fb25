package com.renvoto.antlink.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast helper used by the screens.
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
