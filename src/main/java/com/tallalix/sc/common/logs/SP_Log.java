package com.tallalix.sc.common.logs;

import android.util.Log;

/**
 * Log wrapper of the smart-permission data.
 */
public class SP_Log {

    private static final String TAG = "SP_Log";

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }
}
