/*
 * Restarts the listener service when it is absent from the running-services list, and turns a past
 * timestamp into a short label. The label is the time of day when the month and day match today, a
 * "yesterday" string when the timestamp falls in the 24 hours before local midnight, and otherwise
 * the full date.
 */
package com.tallalix.sc.intercept.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.tallalix.sc.intercept.R;
import com.tallalix.sc.intercept.receiver.HI_ListenerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HI_Utils_Local {

	public static String TAG = "HarassmentIntercept";

	public static void CheckServiceIsRunning(final Context mCtx) {
		if (!isServiceRunning(mCtx, HI_ListenerService.class.getName())) {
			mCtx.startService(new Intent(mCtx, HI_ListenerService.class));
		}
	}

	public static boolean isServiceRunning(final Context mCtx, final String className) {
		boolean result = false;
		final ActivityManager activityManager = (ActivityManager)mCtx
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 30 running services are examined, so the target is reported as running only if
		// it is among them.
		final List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);

		// An empty list returns false here without entering the loop.
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {

			if (serviceList.get(i).service.getClassName().equals(className)) {
				result = true;
				break;
			}
		}
		return result;

	}
	
	/**
     * 转换现在时间,返回时分,或者时间
     * @param lastTime
     * @return
     */
    public static String toFormatDateTime(long lastTime,Context context){
        String result = "";
        String dateNow = "";
        String dateLast = "";
        long currTime = System.currentTimeMillis();

        long oneDay = 1000*60*60*24; // 一天的长度
        // Milliseconds since local midnight. oneDayAgo is then the span from lastTime to the start
        // of the current local day. At 10:00, hour is 36,000,000; a lastTime of 20:00 the
        // previous day gives 50,400,000 - 36,000,000 = 14,400,000, which shows "yesterday".
        long hour = (currTime + TimeZone.getDefault().getOffset(currTime)) % oneDay;
        long oneDayAgo = currTime - lastTime - hour;//一天前

        dateNow = getDate(currTime);
        dateLast = getDate(lastTime);
        HI_Utils.Logi("---toFormatDateTime------duration=="+oneDayAgo+"--hour=="+hour+"---oneDay ago=="+oneDayAgo);

        // The comparison uses "MM/dd" strings, so it matches month and day only, without the year.
        if(dateNow.equals(dateLast)){ // 当前时间=上次时间,获取时间
            result = getTime(lastTime);
        }else if(oneDayAgo >0 && oneDayAgo <oneDay){
            result = context.getResources().getString(R.string.hi_yesterday);
        }else{
            result = getDateAndYear(lastTime);
        }
        return result;
    }
    
    /**
	 * 月日
	 * @param time
	 * @return
	 */
	public static String getDate(long time){
		// A new formatter on each call uses the default locale and time zone and avoids sharing a
		// SimpleDateFormat instance, which is not thread-safe.
		SimpleDateFormat formatDate = new SimpleDateFormat("MM/dd");
		Date d1 = new Date(time);
		String resultDate = formatDate.format(d1);
		HI_Utils.Logi("--HI_Utils--resultDate =="+resultDate);
		return resultDate;
	}
	
	public static String getDateAndYear(long time){
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy/MM/dd");
		Date d1 = new Date(time);
		String resultDate = formatDate.format(d1);
		HI_Utils.Logi("--HI_Utils--resultDate =="+resultDate);
		return resultDate;
	}
	
	/**
	 * 小时,分钟
	 * @param time
	 * @return
	 */
	public static String getTime(long time){
		SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
		Date d1 = new Date(time);
		String resultTime = formatTime.format(d1);
		HI_Utils.Logi("--HI_Utils--resultTime =="+resultTime);
		return resultTime;
	}
}
