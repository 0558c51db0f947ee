/*
 * Logging and toast helpers under a fixed tag; only Loge writes to the log, while Logi, Logd and
 * Logw discard their message.
 */
package com.tallalix.sc.intercept.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class HI_Utils {

	public static String TAG = "HarassmentIntercept";

    public static void Logi(String msg) {
    }

    public static void Loge(String msg) {
        Log.e(TAG, msg);
    }

    public static void Logd(String msg) {
    }

    public static void Logw(String msg){
    }


	public static void T(Context context, String content){
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

}
