/*
 * Passes messages unchanged to android.util.Log under tag "CT_Log" at debug, info or error level,
 * with one method for each level.
 */
package com.tallalix.sc.common.logs;

import android.util.Log;

/**
 * Log wrapper of the memory cleaner.
 */
public class CT_Log {

    private static final String TAG = "CT_Log";

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }

    public static void logI(String msg) {
        Log.i(TAG, msg);
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }
}
