package com.tallalix.sc.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class can read and write network parameters configuration files (C_Server_Config_From_Net)
 */
public class C_Server_Config_Util {
    public final static String C_SERVER_CONFIG_FILE_NAME = "C_Server_Config_From_Net";

    /**
     * Read a parameter from the network configuration file.
     */
    public static String getSecurityNetSP(Context context, String paramName) {
        SharedPreferences sp =
            context.getSharedPreferences(C_SERVER_CONFIG_FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getString(paramName, "");
    }

    /**
     * Get joint network version number from a parameter profile.
     */
    public static String getSecurityNetSPVersion(Context context, String paramName) {
        SharedPreferences sp =
            context.getSharedPreferences(C_SERVER_CONFIG_FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getString(paramName, "0");
    }

    /**
     * Save joint network parameters to the parameter file.
     */
    public static void setSecurityNetSP(Context context, String paramName, String paramValue) {
        SharedPreferences sp =
            context.getSharedPreferences(C_SERVER_CONFIG_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(paramName, paramValue);
        // Submit
        editor.commit();
    }
}
