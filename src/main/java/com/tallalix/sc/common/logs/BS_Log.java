/*
 * Each method passes the message unchanged to android.util.Log under tag "BS_Log"; logI and logII
 * both log at info level.
 */
package com.tallalix.sc.common.logs;

import android.util.Log;

/**
 * Log wrapper of the statistics writer.
 */
public class BS_Log {

    private static final String TAG = "BS_Log";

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
