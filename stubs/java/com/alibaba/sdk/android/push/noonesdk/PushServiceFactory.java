// Stand-in for the Aliyun push SDK's PushServiceFactory: the device id is a random id kept per install.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static final Service SERVICE = new Service();

    public static void init(Context context) {
        SERVICE.context = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static class Service implements CloudPushService {
        Context context;
        String deviceId;

        @Override
        public void register(Context context, final CommonCallback callback) {
            if (this.context == null) {
                this.context = context.getApplicationContext();
            }
            SharedPreferences prefs = this.context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
            String id = prefs.getString("deviceId", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("deviceId", id).apply();
            }
            deviceId = id;
            final String answer = id;
            // Registration in this stub always succeeds and never calls onFailed, which the real
            // push SDK uses to report a failed registration.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(answer);
                }
            });
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }
    }
}
