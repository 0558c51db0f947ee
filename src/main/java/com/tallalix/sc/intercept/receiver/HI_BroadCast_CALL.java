/*
 * Handles a broadcast carrying a rejected call's number. If the notification switch is on, it
 * first posts a notification. It then stores the number with the current time through
 * HI_BlackNumberDao.addharassment, and finally sends the REJECT_CALL_ACTION broadcast. The steps
 * run in that order on the receiver thread, and a null intent does nothing.
 */
package com.tallalix.sc.intercept.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallalix.sc.common.db.harassment.HI_BlackNumberDao;
import com.tallalix.sc.common.db.harassment.HI_BlackNumberDataFile;
import com.tallalix.sc.intercept.utils.HI_Utils;
import com.tallalix.sc.intercept.utils.HI_Utils_Notification;

/**
 * 
 * 类描述：监听打电话<br/>
 */
public class HI_BroadCast_CALL extends BroadcastReceiver {

	@Override
	public void onReceive(Context mCtx, Intent intent) {
		if (intent != null) {
			String number = intent.getStringExtra("number");
			// -1 is the fallback when the "phone" extra is missing; the value is only logged.
			int phone = intent.getIntExtra("phone", -1);
			HI_Utils.Loge("HI_BroadCast_CALL() number = " + number + ",phone = " + phone);
			
			// notification
			if (HI_BlackNumberDataFile.getNotificationSwitch(mCtx)) {
				HI_Utils_Notification.sendNotification(mCtx);
				HI_Utils.Logd("HI_BroadCast_CALL() will send nofification ");
			}
			
			// add
			HI_BlackNumberDao dao = new HI_BlackNumberDao(mCtx);
			// The number is passed on as received, null included; the timestamp is wall-clock
			// epoch milliseconds.
			dao.addharassment(number, System.currentTimeMillis());
						
			// refresh
			Intent intentRefresh = new Intent(
					"com.zhuoyi.security.REJECT_CALL_ACTION");
			mCtx.sendBroadcast(intentRefresh);
		}
	}

}
