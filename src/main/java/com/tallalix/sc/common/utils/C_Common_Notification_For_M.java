package com.tallalix.sc.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * The notification of Tallalix Security Center.
 */
public class C_Common_Notification_For_M {
    public C_Common_Notification_For_M() {

    }

    // Please define your notification id in the same scope

    // For notification of CPM
    public static final int CPM_NOTIFICATION_ID = 11223;

    // For notification of HI
    public static final int HI_NOTIFICATION_ID = 11224;

    // For notification of SP single
    public static final int SP_NOTIFICATION_SINGLE_ID = 11225;

    // For notification of SP multiple
    public static final int SP_NOTIFICATION_MULTIPLE_ID = 11226;

    // For notification of VS safe
    public static final int VS_NOTIFICATION_SAFE_ID = 11227;

    // For notification of VS dangerous
    public static final int VS_NOTIFICATION_DANGEROUS_ID = 11228;

    // For notification of Schedule
    public static final int SC_NOTIFICATION_FIRST_ID = 11229;

    // For notification of Network manager
    public static final int NWM_NOTIFICATION_ID = 11230;
    
    /**
     * Send notification.
     * 
     * @param mCtx
     *            : context
     * @param title
     *            : notification title
     * @param content
     *            : notification content
     * @param drawable_res
     *            : notification small icon
     * @param isAutoCancel
     *            : true clears the notification when it is clicked
     * @param needSound
     *            : whether to send sound notification
     * @param ongoing
     *            : whether the notification is ongoing
     * @param vibratePattern
     *            : notification when the vibration pattern
     * @param nofityID
     *            : notification ID
     * @param pendingIntent
     *            : Pending Intent when you click the notification
     */
    public static void sendNotification(Context mCtx, String title, String content,
        int drawable_res, boolean isAutoCancel, boolean needSound,
        boolean ongoing, long[] vibratePattern, int nofityID,
        PendingIntent pendingIntent) {
        NotificationManager nManager =
            (NotificationManager)mCtx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create builder
        Notification.Builder nb = new Notification.Builder(mCtx);

        nb.setAutoCancel(isAutoCancel); // If true, the notification is
        // cleared when it is clicked

        nb.setContentTitle(title); // Sets the notification title
        nb.setContentText(content); // Sets the notification content

        nb.setContentIntent(pendingIntent); // Sets pendingIntent in the
        // notification

        nb.setSmallIcon(drawable_res); // Sets the notification small icon
        nb.setWhen(System.currentTimeMillis()); // Sets the system when the
                                                // notification occurred
        nb.setOngoing(ongoing); // If true, this notification cannot be cleared

        // Setting default notification sound
        if(needSound) {
            nb.setDefaults(Notification.DEFAULT_SOUND);
        }
        
        if(vibratePattern != null) {
            nb.setVibrate(vibratePattern); // For vibration pattern
        }

        if(C_C_Util.isAndroidSdk_api_16_plus()) {
            nManager.notify(nofityID, nb.build());
        } else {
            nManager.notify(nofityID, nb.getNotification());
        }
    }

    /**
     * Cancel notification.
     * 
     * @param mCtx
     *            : context
     * @param nofityID
     *            : cancel notification ID
     */
    public static void cancelNotification(Context mCtx, int nofityID) {
        NotificationManager nManager =
            (NotificationManager)mCtx.getSystemService(Context.NOTIFICATION_SERVICE);

        if(nManager != null) {
            nManager.cancel(nofityID);
        }
    }

}
