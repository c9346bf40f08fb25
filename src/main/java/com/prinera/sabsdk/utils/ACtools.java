/*
 * Static helpers used across the SDK: JSON serialization through one shared Gson, an API-level
 * check, a phone-number check, keyboard hiding, density conversions, a running-service lookup,
 * QuestFail error factories and single-bit helpers. The density and service helpers read the
 * Context from AppContextUtils, so AppContextUtils.init must run first or getContext throws.
 * ApiError builds the base QuestFail, and the other three factories start from it and then
 * overwrite TYPE.
 */
package com.prinera.sabsdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import com.prinera.sabsdk.api.client.Throwable.QuestFail;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ACtools {
    /**
     * Writes null fields as JSON null and allows NaN and Infinity, which Gson rejects by default.
     */
    public static final Gson GSON =
        new GsonBuilder().serializeNulls().serializeSpecialFloatingPointValues().create();

    public static <T> String toString(T obj) {
        return GSON.toJson(obj);
    }

    public static boolean isLollipop() {
        // True from API level 22 (LOLLIPOP_MR1) upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isMobileNO(String mobiles) {
        // The pattern must match the whole string, so surrounding spaces fail; a null argument
        // throws from matcher.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static void closeInput(Activity activity) {
        InputMethodManager imm =
            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static int dip2px(float dp) {
        final float scale = AppContextUtils.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results: 3 dp at density 1.5 is 4.5, plus
        // 0.5 gives 5.
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dip(float pxValue) {
        final float scale = AppContextUtils.getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static boolean isServiceRunning(String serviceName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) AppContextUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 services the system reports are checked, so a match past that count is
        // not found.
        List<ActivityManager.RunningServiceInfo> lists = am.getRunningServices(30);
        if (lists.size() <= 0) {
            return false;
        }
        for (int i = 0; i < lists.size(); i++) {
            // Compares the full class name exactly, so a short class name never matches.
            if (lists.get(i).service.getClassName().contentEquals(serviceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static QuestFail ApiError(String msg) {
        QuestFail questFail = new QuestFail(msg);
        questFail.TYPE = QuestFail.TYPE_DATAFAIL;
        return questFail;
    }

    /**
     * Calls ApiError for the message and then replaces TYPE; ApiFailed does the same and also
     * keeps the JSON for the caller.
     */
    public static QuestFail ApiTimeOut() {
        QuestFail questFail = ApiError("获取数据超时!");
        questFail.TYPE = QuestFail.TYPE_TIMEOUT;
        return questFail;
    }

    public static QuestFail ApiFailed(JSONObject json) {
        QuestFail questFail = ApiError("获取数据失败!");
        questFail.TYPE = QuestFail.TYPE_DATAFAIL;
        questFail.json = json;
        return questFail;
    }

    public static QuestFail ApiUnKonwnError() {
        QuestFail questFail = ApiError("抱歉,发生了意外的错误!");
        questFail.TYPE = QuestFail.TYPE_CODEFAIL;
        return questFail;
    }

    public static int Bit(int value, int index, int data) {
        if (data == 0 && data == 1) {
            return 0;
        }
        // Only sets bits: data 0 returns value unchanged, and value 1, index 3, data 1 gives 9;
        // the caller's variable is not modified.
        return value |= data << index;
    }

    public static boolean Bit(int value, int index) {
        // Tests one bit: value 5 (binary 101) gives true at index 2 and false at index 1.
        return (value & (1 << index)) != 0;
    }

}
