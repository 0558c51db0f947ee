/*
 * Keeps harassment settings in the BLACKNUMBER_SETTING SharedPreferences file, opened with
 * MODE_MULTI_PROCESS: a notification on/off switch that defaults to true, and a notification
 * counter. Every write uses commit, which saves synchronously before returning.
 * getHINotificationCount reads, increments and stores the counter in one call, so each call
 * advances it.
 */
package com.tallalix.sc.common.db.harassment;

import android.content.Context;
import android.content.SharedPreferences;

public class HI_BlackNumberDataFile {
	public static final String BLACKNUMBER_SETTING = "BLACKNUMBER_SETTING";
	public static final boolean DEFAULT_SETTING_NOTIFICATION = true;

	/**
	 * The key includes the trailing colon. Any code that reads or writes the switch must use this
	 * constant rather than a retyped string.
	 */
	public static final String INIT_SETTING_NOTIFICATION = "notification_switch:";
	
	//hi_notification_count这个值，是harassment的notification计数
	public static final String KEY_HI_NOTIFICATION_COUNT = "hi_notification_count";
	
	public static void setNotificationSwitch(Context context,boolean value) {
		setSharedPreferences(context, INIT_SETTING_NOTIFICATION, value);		
	}

	public static boolean getNotificationSwitch(Context context) {
		return getSharedPreferencesBoolean(context, INIT_SETTING_NOTIFICATION,
				DEFAULT_SETTING_NOTIFICATION);
	}

	private static void setSharedPreferences(Context context, String key,
			boolean value) {
		SharedPreferences sprefs = context.getSharedPreferences(
				BLACKNUMBER_SETTING, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sprefs.edit();
		editor.putBoolean(key, value);
		// commit reports success as a boolean, and that result is not checked here.
		editor.commit();
	}
	private static boolean getSharedPreferencesBoolean(Context context, String key,
			boolean defaultValue) {
		SharedPreferences sprefs = context.getSharedPreferences(
				BLACKNUMBER_SETTING, Context.MODE_MULTI_PROCESS);
		return sprefs.getBoolean(key, defaultValue);
	}
	
	//---以下为设置hi_notification_count的值，以及获得trueHiNotificationCount的值---
	
	/**
	 * 设置hi_notification_count的值
	 * @param context
	 * @param hiNotificationCount 要设置的值
	 */
	public static void setHINotificationCount(Context context,int hiNotificationCount) {
		SharedPreferences sp = context.getSharedPreferences(
				BLACKNUMBER_SETTING, Context.MODE_MULTI_PROCESS);
		
		SharedPreferences.Editor et = sp.edit();
		et.putInt(KEY_HI_NOTIFICATION_COUNT, hiNotificationCount);
		et.commit();	
	}
	
	/**
	 * 获得trueHiNotificationCount的值，并使变量hiNotificationCount在原基础上自加1。
	 * 同时这个值，会覆盖到hiNotificationCount上。
	 * @param context
	 * @return 自加1后的值
	 */
	public static int getHINotificationCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				BLACKNUMBER_SETTING, Context.MODE_MULTI_PROCESS);
		
		// When the key is absent the count starts from 0. The first call therefore stores and
		// returns 1, and the next call returns 2.
		int hiNotificationCount = sp.getInt(KEY_HI_NOTIFICATION_COUNT, 0);
		int trueHiNotificationCount = hiNotificationCount+1;
		// The new value replaces the stored one, so reading the count always changes it. Use
		// setHINotificationCount to reset it, for example to 0.
		setHINotificationCount(context, trueHiNotificationCount);		
		return trueHiNotificationCount;
	}
	
}
