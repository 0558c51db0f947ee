/*
 * Passes messages unchanged to android.util.Log under tag "SC_Log": logD at debug, logE at error
 * and logII at info level.
 */
package com.tallalix.sc.common.logs;

import android.util.Log;

/**
 * Log wrapper of the launcher.
 */
public class SC_Log {

    private static final String TAG = "SC_Log";

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }

    public static void logII(String msg) {
        Log.i(TAG, msg);
    }
}
