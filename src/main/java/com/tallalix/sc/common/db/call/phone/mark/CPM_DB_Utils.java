/*
 * Process-wide singleton of helpers shared by the providers and the database helper. It stores and
 * reads the old and new database version numbers in the private SharedPreferences file
 * "phonenum_shared", and those numbers become file names such as "3.db". It also supplies the
 * package name for building paths, the clock, and date and time formatting in the device time
 * zone.
 */
package com.tallalix.sc.common.db.call.phone.mark;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CPM_DB_Utils {
    private String TAG = "CallPhoneMark";
    private CPM_DB_Utils() {
    }

    public static CPM_DB_Utils getInstance() {
        return CPM_DB_UtilsHolder.instance;
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation makes exactly one instance.
     */
    public static class CPM_DB_UtilsHolder {
        public static CPM_DB_Utils instance = new CPM_DB_Utils();
    }

    public final  String PHONENUM_SHARE = "phonenum_shared";
    private String OLD_DB_VERSION_KEY = "old_version";
    private String NEW_DB_VERSION_KEY = "new_version";
    /**
     * d and i discard their messages, so only e writes to the log, under the tag "CallPhoneMark".
     */
    public void d(String messge) {
    }

    public void e(String messge) {
        Log.e(TAG, messge);
    }


    public void i(String messge) {
    }

    public int getOldDbVersion(Context context) {
        int result = 0;
        SharedPreferences share = context.getSharedPreferences(PHONENUM_SHARE,Context.MODE_PRIVATE);
        // The contains check gives the same result as the default of 0, so an unset key reads as
        // version 0.
        if (share.contains(OLD_DB_VERSION_KEY)) {
            result = share.getInt(OLD_DB_VERSION_KEY,0);
        }
        return result;
    }

    public void setOldDbVersion(int values,Context context) {
        SharedPreferences share = context.getSharedPreferences(PHONENUM_SHARE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt(OLD_DB_VERSION_KEY, values);
        // commit writes synchronously before returning, so a read that follows at once sees the
        // new value. Its boolean result is ignored.
        editor.commit();
    }

    public int getNewDbVersion(Context context) {
        int result = 0;
        SharedPreferences share = context.getSharedPreferences(PHONENUM_SHARE, Context.MODE_PRIVATE);
        if (share.contains(NEW_DB_VERSION_KEY)) {
            result = share.getInt(NEW_DB_VERSION_KEY,0);
        }
        return result;
    }

    public void setNewDbVersion(int values,Context context) {
        SharedPreferences share = context.getSharedPreferences(PHONENUM_SHARE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt(NEW_DB_VERSION_KEY, values);
        editor.commit();
    }

    public String getPkgName(Context context) {
        return context.getPackageName();
    }

    public long getSystemTime() {
        return System.currentTimeMillis();
    }

    public String getDate(long milliseconds) {
        // A new formatter is made on each call, so concurrent callers never share one. Epoch 0
        // gives "1970-01-01" in UTC and may give another day in other zones.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        return formatDate.format(new Date(milliseconds));
    }

    public String getTime(long milliseconds) {
        // Uses a 24-hour clock, so 2:05 pm gives "14:05".
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
        return formatTime.format(new Date(milliseconds));
    }
}
