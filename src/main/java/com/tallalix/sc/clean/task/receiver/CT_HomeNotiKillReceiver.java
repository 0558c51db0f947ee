/*
 * Kills background tasks on request, skipping the packages named in the broadcast's whitelist
 * extra.
 */
package com.tallalix.sc.clean.task.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallalix.sc.clean.task.utils.CT_Utils;
import com.tallalix.sc.common.logs.CT_Log;

import java.util.List;

/**
 * 收到广播后清理后台任务，跳过广播中携带的白名单应用
 */
public class CT_HomeNotiKillReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // This is null when the extra is absent, and it is passed on unchanged.
            List<String> whitePkgName = intent.getStringArrayListExtra("WListFSystemUI");
            CT_Log.logE("CT_HomeNotiKillReceiver" + intent.getAction() + " " + whitePkgName);
            // The toast is shown unless the sender sets ShowToast to false.
            boolean needShowToast = intent.getBooleanExtra("ShowToast", true);
            CT_Utils.killDefaultTaskList(context, whitePkgName, false, needShowToast);
        }
    }
}
