/*
 * Stores two long values, the current mobile and WLAN traffic figures, in the TRAFFIC_CAL
 * shared-preferences file; a missing value reads as 0.
 */
package com.tallalix.sc.network.monitor.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class NWM_TrafficUtils {
    public static final String TRAFFIC_CAL = "TRAFFIC_CAL";
    public static final String TAG = "NWM_Utils";
    /**
     * The keys end with a colon, as in the "key:value" config strings, though here each is a plain
     * preference key.
     */
    public static final String KEY_PHONE_MOBILE_CURRENT_VALUE = "mobile_current_value:";
    public static final String KEY_PHONE_WLAN_CURRENT_VALUE = "wlan_current_value:";

    /**
     * MODE_MULTI_PROCESS makes getSharedPreferences reload the file so writes from other processes
     * are seen. commit writes synchronously, and the synchronized static methods serialize access
     * within this process.
     */
    private synchronized static void setSharedPreferences(Context context, final String key,
                                                          final long value) {
        SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(TRAFFIC_CAL,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private synchronized static long getSharedPreferencesLong(Context context, final String key,
                                                             final long defaultLong) {
        SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(TRAFFIC_CAL,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sprefs.getLong(key, defaultLong);
    }

    public static void setCurrentMobileValue(Context context, final long value) {
        setSharedPreferences(context, KEY_PHONE_MOBILE_CURRENT_VALUE, value);
    }

    public static long getCurrentMobileValue(Context context) {
        return getSharedPreferencesLong(context, KEY_PHONE_MOBILE_CURRENT_VALUE, 0);
    }

    public static void setCurrentWlanValue(Context context, final long value) {
        setSharedPreferences(context, KEY_PHONE_WLAN_CURRENT_VALUE, value);
    }

    public static long getCurrentWlanValue(Context context) {
        return getSharedPreferencesLong(context, KEY_PHONE_WLAN_CURRENT_VALUE, 0);
    }
}
