/*
 * Static helpers that keep clean-task data in the multi-process preferences file CT_Clean_Task:
 * server-supplied strings and ints, a kill count and the last clean time. A version number is kept
 * as a string in a separate file. getTopPackageName finds the foreground package, using usage
 * events on API 21 and later and the running-task list before that. getCtTimeInit uses the stored
 * clean time to tell whether it is missing, unreadable, more than a minute old, or in the future.
 */
package com.tallalix.sc.common.db.cleantask;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.tallalix.sc.common.logs.CT_Log;
import com.tallalix.sc.common.utils.C_C_Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Save data utils. Support Multi-Process SharedPreferences.<br>
 *
 */
public class CT_SaveUtils
{
	/**
	 * Name of the preferences file used by every accessor here except the version pair, which uses
	 * C_Server_Config_From_Net.
	 */
	public static String SHAREFILE = "CT_Clean_Task";
	
	public static final String CT_STATUS = "status"; // Condition status enable or disable.
	public static final String CT_VERSION = "version";// clean app version.
	public static final String CT_RATE = "rate";// visible rate for clean.
	public static final String CT_VISiBLE_APP = "visible_app"; // visible list for when to compare the clean app.
	
	
	/**
	 * Key under which the version is stored in C_Server_Config_From_Net.
	 */
	private static final String version_key = "ZYSE030501V";
	
	
	private static void setSharedPreferences(Context context,String key,String value){
		SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(SHAREFILE, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sprefs.edit();
		editor.putString(key, value);
		editor.commit();

	}
	
	private static String getSharedPreferencesString(Context context,String key,String defalutValue){
		SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(SHAREFILE, Context.MODE_MULTI_PROCESS);
		return sprefs.getString(key, defalutValue);
	}

	private static void setShpf(Context context,String key,int value){
		SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(SHAREFILE, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sprefs.edit();
		editor.putInt(key, value);
		editor.commit();

	}
	
	
	private static int getShpfInt(Context context,String key,int defalutValue){
		SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(SHAREFILE, Context.MODE_MULTI_PROCESS);
		return sprefs.getInt(key, defalutValue);
	}

	
	public static void setShpfVersion(Context context,int value){
		SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences("C_Server_Config_From_Net", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sprefs.edit();
		// Stored as a string, and read back by getShpfIntVersion.
		editor.putString(version_key, String.valueOf(value));
		editor.commit();
	}
	
	
	public static int getShpfIntVersion(Context context,int defalutValue){
		 SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences("C_Server_Config_From_Net", Context.MODE_MULTI_PROCESS);
		 // Parses the stored string; a non-numeric value makes Integer.valueOf throw
		 // NumberFormatException to the caller.
		 return Integer.valueOf(sprefs.getString(version_key, String.valueOf(defalutValue)));
	}
	
	public static void setServerDataStr(Context context,String key,String value){
		setSharedPreferences(context,key,value);
	}
	public static void setServerInteger(Context context,String key,int value){
		setShpf(context,key,value);
	}
	public static String getServerDataStr(Context context,String key){
		// Returns null when the key was never stored.
		return getSharedPreferencesString(context, key, null);
	}
	public static int getServerInteger(Context context,String key){
		// Returns 0 when the key was never stored, which cannot be told apart from a stored 0.
		return getShpfInt(context,key, 0);
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static String getTopPackageName(Context mContext){
		String topPackageName = "";
		if (C_C_Util.isAndroidSdk_api_21_plus()) {
			topPackageName = getTopPackageNameFor21(mContext);
		} else {
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks only for the single most recent running task, whose top activity gives the
			// package.
			List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
			if (tasksInfo != null && tasksInfo.size() > 0) {
				topPackageName = tasksInfo.get(0).topActivity.getPackageName();
			}
		}
		CT_Log.logD("topPackageName=" + topPackageName);
		return topPackageName;
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getTopPackageNameFor21(Context mContext){
		String topPackageName = "";

		UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);

		Calendar calendar = Calendar.getInstance();
		long endTime = calendar.getTimeInMillis();
		/* If beginTime isn't adjust, may be no events in list. */
		long startTime = calendar.getTimeInMillis() - 60*1000;
		UsageEvents uEvents = usm.queryEvents(startTime , endTime);// 获取app打开的状态
		// Every event overwrites the result, so the package of the last event in the window wins,
		// whatever the event type; with no events the result is the empty string.
		while (uEvents.hasNextEvent()) {
			UsageEvents.Event e = new UsageEvents.Event();
			uEvents.getNextEvent(e);// 获取下一个事件元素
			if (e != null) {
				topPackageName = e.getPackageName();
			}
		}

		return topPackageName;
	}

	/**
	 * Kept as a string under ct_kill_pro_num; callers supply their own default when reading.
	 */
	public static void setCTKillNum(Context context, String value){
		SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(SHAREFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sprefs.edit();
		editor.putString("ct_kill_pro_num", value);
		editor.commit();
	}

	public static String getCTKillNum(Context context, String defalutValue){
		SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(SHAREFILE, Context.MODE_PRIVATE);
		return sprefs.getString("ct_kill_pro_num", defalutValue);
	}

	public static void setCtTime(Context con, String date){
		SharedPreferences sprefs = con.getApplicationContext().getSharedPreferences(SHAREFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sprefs.edit();
		// Any string is accepted here, but getCtTimeInit can only read it in the yyyy-MM-dd
		// HH:mm:ss form.
		et.putString("sc_clean_task_time", date);
		et.commit();
	}

	public static String getCtTime(Context con){
		SharedPreferences sprefs = con.getApplicationContext().getSharedPreferences(SHAREFILE, Context.MODE_PRIVATE);
		return sprefs.getString("sc_clean_task_time","");
	}

	/**
	 * Returns true when no time was ever stored, when it cannot be parsed, or when it is more than
	 * a minute in the past or at least a minute in the future; otherwise it returns false.
	 */
	public static boolean getCtTimeInit(Context con){
		SharedPreferences sprefs = con.getApplicationContext().getSharedPreferences(SHAREFILE, Context.MODE_PRIVATE);
		if (!sprefs.contains("sc_clean_task_time")){
			return true;
		}else {
			String data1 = getCtTime(con);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			Date lastTime = null;
			try {
				lastTime = formatter.parse(data1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// An unreadable stored time counts as expired.
			if (lastTime == null){
				return true;
			}

			// Integer division truncates toward zero. A gap of 119 s gives 1 (false) and 120 s
			// gives 2 (true); a time 59 s ahead gives 0 (false) and 60 s ahead gives -1 (true).
			long min = (curDate.getTime() - lastTime.getTime()) / (60 * 1000);
			CT_Log.logD("min = " + min);
			if (min > 1 || min < 0){
				return true;
			}
		}
		return false;
	}
	
	
}
