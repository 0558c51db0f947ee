/*
 * The shared instance has no fields of its own, so each getter reads Build, the display resources
 * or a system service at the moment of the call. Only the uuid is kept across calls, in
 * preferences. The two getters that need permissions, getMacIMEI and getLBS, catch the
 * SecurityException and log it through BS_Log, leaving their value out or empty instead of
 * failing. The other getters return sizes and totals as decimal strings.
 */
package com.tallalix.sc.common.buried.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tallalix.sc.common.logs.BS_Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Reads the device facts of the statistics profile (BS_CP).
 */
public class BS_CPUtils {

    private static final String PREFS = "BS_CP";
    private static final String KEY_UUID = "uuid";
    /**
     * Created lazily on the first getInstance call; the synchronized method keeps two threads from
     * each creating one.
     */
    private static BS_CPUtils instance;

    public static synchronized BS_CPUtils getInstance() {
        if (instance == null) {
            instance = new BS_CPUtils();
        }
        return instance;
    }

    /**
     * A random id made once per install and kept in preferences; it prefixes file names.
     */
    public String getDeviceUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            // A random UUID without its four dashes, which is 32 hex digits. apply writes it in
            // the background, and later calls read it back.
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * Returns only the keys it could fill. "imei" and "imsi" come from telephony: a
     * SecurityException leaves out imsi and, if getDeviceId threw first, imei too. "mac" is added
     * only when Wi-Fi connection info exists. A value may be null where the platform returns null.
     */
    public Map<String, String> getMacIMEI(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            map.put("imei", tm.getDeviceId());
            map.put("imsi", tm.getSubscriberId());
        } catch (SecurityException e) {
            BS_Log.logE("getMacIMEI e=" + e);
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null && wm.getConnectionInfo() != null) {
            map.put("mac", wm.getConnectionInfo().getMacAddress());
        }
        return map;
    }

    public String getAND() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The last known network location as "latitude,longitude", or "" when there is none.
     */
    public String getLBS(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                // Plain double concatenation: latitude 31.23 and longitude 121.47 give
                // "31.23,121.47".
                return location.getLatitude() + "," + location.getLongitude();
            }
        } catch (SecurityException | IllegalArgumentException e) {
            BS_Log.logE("getLBS e=" + e);
        }
        return "";
    }

    public String getLCD(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public String getMD() {
        return Build.MODEL;
    }

    public String getMF() {
        return Build.MANUFACTURER;
    }

    public String getCurrentNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives "none"; otherwise the result is the type name the platform
        // reports, such as "WIFI".
        return info == null ? "none" : info.getTypeName();
    }

    public String getPT() {
        return Build.HARDWARE;
    }

    public String getRAM(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Total RAM in bytes.
        return String.valueOf(mi.totalMem);
    }

    public String getROM() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Total size in bytes of the data partition, not its free space.
        return String.valueOf(stat.getTotalBytes());
    }
}
