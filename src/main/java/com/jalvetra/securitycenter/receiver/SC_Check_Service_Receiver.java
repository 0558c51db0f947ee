/*
 * Logs the action of each non-null intent it receives as a debug entry; a null intent is ignored.
 */
package com.jalvetra.securitycenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallalix.sc.common.logs.SC_Log;

public class SC_Check_Service_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            SC_Log.logD("SC_Check_Service_Receiver : " + intent.getAction());
        }
    }

}
