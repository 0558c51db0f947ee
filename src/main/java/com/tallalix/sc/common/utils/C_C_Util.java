package com.tallalix.sc.common.utils;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Common helpers: SDK level checks, the click debounce, package and component look-ups.
 */
public class C_C_Util {

	private static long lastClickTime = -1;

	public static boolean isAndroidSdk_api_16_plus() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean isAndroidSDK_api_19_plus() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isAndroidSdk_api_21_plus() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isAndroidSdk_api_23_plus() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * Debounce with a 500 ms window measured from the last accepted click, as in NWM_SettingActivity.
	 */
	public static boolean isFastMultipleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD <= 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * The installed package's info, or null when it is not installed.
	 */
	public static PackageInfo GetAppPackageInfo(String packageName, PackageManager pm) {
		try {
			return pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The parameter types of the first method of that name, or null when the class has none.
	 */
	public static Class<?>[] getParameterTypes(Class<?> cls, String methodName) {
		for (Method method : cls.getMethods()) {
			if (method.getName().equals(methodName)) {
				return method.getParameterTypes();
			}
		}
		return null;
	}

	public static int getComponentEnabledSetting(Context context, String packageName, String className) {
		return context.getPackageManager().getComponentEnabledSetting(new ComponentName(packageName, className));
	}

	public static void setComponentEnabledSetting(Context context, String packageName, String className, int state) {
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(packageName, className), state,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Whether the app may switch mobile data on and off, which takes MODIFY_PHONE_STATE.
	 */
	public static boolean isJudgeChangeNetWorkPermission(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.MODIFY_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED;
	}
}
