/*
 * Receives Alibaba Cloud push broadcasts, lets the library's MessageReceiver handle each one
 * first, then writes one error-level log line.
 */
package com.prinera.sabsdk.receiver;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.prinera.sabsdk.utils.Logs;

public class AliReceiver extends MessageReceiver {

    @Override public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);
        Logs.e("阿里云推送");
    }
}
