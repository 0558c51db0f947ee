/*
 * Shows or clears one blocked-call notification. The fixed id serves as both the notification id
 * and the PendingIntent request code, so each new notification replaces the last one, and tapping
 * it opens the main activity.
 */
package com.tallalix.sc.intercept.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tallalix.sc.common.db.harassment.HI_BlackNumberDataFile;
import com.tallalix.sc.common.utils.C_Common_Notification_For_M;
import com.tallalix.sc.intercept.HI_MainActivity;
import com.tallalix.sc.intercept.R;

public class HI_Utils_Notification {

    // 通知及其PendingIntent的请求码
    private static final int HI_NOTI_ID = 11224;

    public static void sendNotification(Context mCtx){
        int count   = 0;
        String title    = "";
        String msg      = "";
        
        Intent intent = goToActivityLauncher(mCtx);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and updates it with
        // the new intent's extras.
        PendingIntent pIntent  = PendingIntent.getActivity(mCtx, HI_NOTI_ID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The count is read from the stored value; this method does not change it.
        count = HI_BlackNumberDataFile.getHINotificationCount(mCtx);
        title = mCtx.getResources().getString(R.string.hi_notification_title);
        msg = mCtx.getResources().getString(R.string.hi_notification_msg);
        // The placeholder is replaced as plain text rather than through String.format.
        msg = msg.replace("%1$s", ""+count);

        C_Common_Notification_For_M.sendNotification(mCtx, title, msg, R.drawable.c_notification, true, false,
                false, null, HI_NOTI_ID, pIntent);
    }

    /**
     * Zeroes the stored count and cancels the notification with the same id.
     */
    public static void resetCount(Context mCtx){
        HI_BlackNumberDataFile.setHINotificationCount(mCtx, 0);
        C_Common_Notification_For_M.cancelNotification(mCtx, HI_NOTI_ID);
    }

    private static Intent goToActivityLauncher(Context mCtx){
        Intent intent=new Intent();
        intent.setClass(mCtx, HI_MainActivity.class);
        // NEW_TASK lets this start from a non-activity context; CLEAR_TOP removes activities above
        // an existing instance of the main activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

}
