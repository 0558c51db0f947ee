package com.tallalix.sc.common.logs;

import android.util.Log;

/**
 * Log wrapper of the uninstall-app data.
 */
public class UI_Log {

    private static final String TAG = "UI_Log";

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }

    public static void logI(String msg) {
        Log.i(TAG, msg);
    }

    public static void logII(String msg) {
        Log.i(TAG, msg);
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }
}
