/*
 * Runs in the background and turns command intents into actions. onCreate sets up the mobile state
 * and the callback singleton once, and each onStartCommand reads a command code and a SIM index
 * from the intent and dispatches on the code. Codes 6101 and 6102 share one pending timeout on
 * mHandler: an auto-adjust SMS that gets no reply in time ends in the failure toast, and a reply
 * cancels it. Codes not listed in the switch do nothing.
 */
package com.tallalix.sc.network.monitor.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.tallalix.sc.common.utils.C_C_Util;
import com.tallalix.sc.common.utils.C_SC_Service_Communication;
import com.tallalix.sc.network.monitor.R;
import com.tallalix.sc.network.monitor.utils.NWM_LogUtil;
import com.tallalix.sc.network.monitor.utils.NWM_SimInfoUtils;
import com.tallalix.sc.network.monitor.utils.NWM_SmsUtils;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

/**
 * The network monitor's background service. It starts the traffic counting and carries out the
 * command codes that C_SC_Service_Communication puts in its intents.
 */
public class NWM_MonitorService extends Service {
    private static final String TAG = "NWM_MonitorService";
    /**
     * One minute in milliseconds, used as the whole wait when the sent time can't be read from the
     * sms extra.
     */
    private static final long SMS_REPLY_TIME = 60 * 1000;

    /**
     * Handler of the thread that creates the service, which runs mSmsTimeout; at most one timeout
     * is queued, since the only post follows a removeCallbacks.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mSmsTimeout = new Runnable() {
        @Override
        public void run() {
            showAdjustFailed(NWM_SmsUtils.AUTO_ADJUST_TIMEOUT_FAILED);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // running SIM and per-uid source first, then the counting from this point on
        NWM_Utils.initMobileState(this, NWM_Utils.isBoot(this));
        NWM_MonitorCallBack.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            dealWithCommand(intent);
        }
        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // may deliver a null intent, which the check above skips.
        return START_STICKY;
    }

    private void dealWithCommand(Intent intent) {
        // A missing extra gives -1, which falls to the default branch; simid is also -1 when
        // absent and is passed on as it is.
        int cmd = intent.getIntExtra(C_SC_Service_Communication.EXTRA_CMD, -1);
        int simid = intent.getIntExtra("simid", -1);
        NWM_LogUtil.Logd(TAG, "cmd:" + cmd + ",simid:" + simid);
        switch (cmd) {
            case 6100:
                NWM_SimInfoUtils.initAlertAndCloseCount(this, simid);
                break;
            case 6101:
                // "sim number time": the reply counts until a minute after the time it was sent
                long delay = SMS_REPLY_TIME;
                // String.valueOf turns a missing extra into the text "null", so split never gets
                // null; that gives one token and keeps the one-minute default.
                String[] sms = String.valueOf(intent.getStringExtra("sms")).split(" ");
                if (sms.length >= 3) {
                    try {
                        // Example: sent at 1,000,000 ms with now at 1,030,000 gives 1,000,000 +
                        // 60,000 - 1,030,000 = 30,000 ms left; a send more than a minute old gives
                        // a negative delay, which Math.max turns into 0, so the timeout runs at
                        // once. A token that is not a number keeps the default.
                        delay = Long.parseLong(sms[2]) + SMS_REPLY_TIME - System.currentTimeMillis();
                    } catch (NumberFormatException e) {
                    }
                }
                // Drops any timeout still pending from an earlier SMS, so only the latest one can
                // fire.
                mHandler.removeCallbacks(mSmsTimeout);
                mHandler.postDelayed(mSmsTimeout, Math.max(delay, 0));
                break;
            case 6102:
                // The reply arrived: the pending timeout is dropped and no failure toast is shown.
                mHandler.removeCallbacks(mSmsTimeout);
                break;
            case 6103:
                showAdjustFailed(intent.getIntExtra("fail", 0));
                break;
            case 6104:
                NWM_MonitorCallBack.getInstance(this).saveDataSwithcConectState(this);
                break;
            case 6106:
                // With permission to change the network the notice is shown directly, otherwise
                // the user is prompted to close data; 6106 and 6108 make the same choice but
                // differ in the notice and in the flag passed to showPromtClose.
                if (C_C_Util.isJudgeChangeNetWorkPermission(this)) {
                    NWM_MonitorNotication.showOverMonthSuit(this, simid);
                } else {
                    NWM_MonitorNotication.showPromtClose(this, simid, true);
                }
                break;
            case 6107:
                NWM_MonitorNotication.sendWaringNotification(this, simid);
                break;
            case 6108:
                if (C_C_Util.isJudgeChangeNetWorkPermission(this)) {
                    NWM_MonitorNotication.showAutoClose(this, simid);
                } else {
                    NWM_MonitorNotication.showPromtClose(this, simid, false);
                }
                break;
            default:
                break;
        }
    }

    private void showAdjustFailed(int reason) {
        NWM_LogUtil.Logd(TAG, "auto adjust failed:" + reason);
        // The reason is only logged; every reason shows the same toast.
        Toast.makeText(this, R.string.nwm_sim_auto_adjust_failed_text, Toast.LENGTH_LONG).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
