package com.tallalix.sc.common.logs;

import android.util.Log;

/**
 * Log wrapper of the common library.
 */
public class C_Log {

    private static final String TAG = "C_Log";

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }
}
