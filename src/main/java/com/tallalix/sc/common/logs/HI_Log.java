/*
 * Passes messages unchanged to android.util.Log under tag "HI_Log", with one method each for the
 * debug, info and error levels.
 */
package com.tallalix.sc.common.logs;

import android.util.Log;

/**
 * Log wrapper of the harassment interception.
 */
public class HI_Log {

    private static final String TAG = "HI_Log";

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
