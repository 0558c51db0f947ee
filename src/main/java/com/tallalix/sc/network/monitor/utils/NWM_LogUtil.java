/*
 * Static logging helpers around android.util.Log, plus a short toast. Only the Loge variants and
 * Logdd write to the log, always under this class's TAG.
 */
package com.tallalix.sc.network.monitor.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class NWM_LogUtil {

    public static String TAG = "NWM_LogUtil";

    // debug, warning and info output is switched off; only errors are logged
    public static void Logd(String logStr) {
    }

    public static void Loge(String logStr) {
        Log.e(TAG, logStr);
    }

    public static void Logw(String logStr) {
    }

    public static void Logi(String logStr) {
    }

    public static void Logd(String tag, String logStr) {
    }

    public static void Loge(String tag, String logStr) {
        // The tag argument is prefixed to the message rather than used as the tag, so Loge("Net",
        // "down") logs "Netdown".
        Log.e(TAG, tag + logStr);
    }

    public static void Logw(String tag, String logStr) {
    }

    public static void Logi(String tag, String logStr) {
    }

    public static void T(Context mContext, String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void Logdd(String msg) {
        Log.d(TAG, msg);
    }
}
