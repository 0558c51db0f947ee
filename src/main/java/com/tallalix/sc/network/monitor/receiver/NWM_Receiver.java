/*
 * Turns system broadcasts into work elsewhere in the app. Boot time is saved through NWM_Utils, a
 * ready SIM refreshes SIM info and messages the main activity's handler, and SMS intents go to
 * NWM_SmsUtils. Mobile-data and connectivity changes both start the same service request, and
 * uninstalls reach the firewall utility. Each action is compared as a literal string in one
 * if-else chain, so at most one branch runs per broadcast.
 */
package com.tallalix.sc.network.monitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.tallalix.sc.common.utils.C_SC_Service_Communication;
import com.tallalix.sc.network.monitor.NWM_MainActivity;
import com.tallalix.sc.network.monitor.utils.NWM_FireWallUtil;
import com.tallalix.sc.network.monitor.utils.NWM_LogUtil;
import com.tallalix.sc.network.monitor.utils.NWM_SimInfoUtils;
import com.tallalix.sc.network.monitor.utils.NWM_SmsUtils;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

/**
 * Reacts to boot, SIM-state, connectivity, SMS and package-removed broadcasts. Other actions fall
 * through without effect.
 */
public class NWM_Receiver extends BroadcastReceiver {
    private static final String TAG = "NWM_Receiver";

    public NWM_Receiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NWM_LogUtil.Logd(TAG, "NWM_Receiver onReceive " + action);
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            // Wall-clock milliseconds at the moment the broadcast is handled, not the device's
            // actual boot instant.
            long time = System.currentTimeMillis();
            NWM_Utils.setBootCompletedTime(context, time);
        } else if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Other SIM states, such as absent or locked, are ignored, so the refresh runs only
            // once the card reports ready.
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                NWM_SimInfoUtils.initSimInfo(context);

                Message msg = new Message();
                msg.what = NWM_MainActivity.SIM_STATE_CHANGE;
                // With no handler registered the message is dropped, but the SIM info above has
                // still been refreshed.
                if(NWM_MainActivity.UpdateHandler != null) {
                    NWM_MainActivity.UpdateHandler.sendMessage(msg);
                }
            }
        } else if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
            NWM_SmsUtils.dealWith(context, intent);
        } else if (action.equals("android.intent.action.ANY_DATA_STATE_MOBILE")) {
            // ANY_DATA_STATE_MOBILE and CONNECTIVITY_CHANGE build the identical service intent
            // from code 6104.
            Intent intentservice = C_SC_Service_Communication.getServiceIntent(6104);
            C_SC_Service_Communication.startServiceForIntent(context, intentservice);
        } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {

            Intent intentservice = C_SC_Service_Communication.getServiceIntent(6104);
            C_SC_Service_Communication.startServiceForIntent(context, intentservice);
        } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
            // An update also sends PACKAGE_REMOVED, with EXTRA_REPLACING: the app keeps its uid and rules.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // If the extra is missing, -1 is passed as the uid.
                NWM_FireWallUtil.applicationRemoved(context, intent.getIntExtra(Intent.EXTRA_UID, -1));
            }
        } else if (action.equals("android.intent.action.PACKAGE_DATA_CLEARED")) {
        }
    }
}
