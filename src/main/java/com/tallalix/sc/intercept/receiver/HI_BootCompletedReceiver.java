/*
 * Receives a broadcast, logs its intent and, when the intent is present, passes the context to
 * HI_Utils_Local.CheckServiceIsRunning.
 */
package com.tallalix.sc.intercept.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallalix.sc.intercept.utils.HI_Utils;
import com.tallalix.sc.intercept.utils.HI_Utils_Local;

/**
 *
 * 类描述：开机自动启动<br/>
 */
public class HI_BootCompletedReceiver extends BroadcastReceiver {

    String TAG = "HI_BootCompletedReceiver";

    @Override
    public void onReceive(Context mCtx, Intent intent) {
        HI_Utils.Logd(TAG + " intent = " + intent);

        // The action is never checked, so every broadcast this receiver gets leads to the service
        // check.
        if (intent != null) {
            //每次开机时，检查服务是否在运行；不运行则启动
            HI_Utils_Local.CheckServiceIsRunning(mCtx);
        }
    }

}
