/*
 * Applies clean-task settings pushed over the network. The broadcast carries a JSON string under a
 * fixed key. When its version is newer than the stored one, rate, status and visible_app are
 * saved, the version is recorded, and the installed-package helper reapplies cleaning from the new
 * data.
 */
package com.tallalix.sc.clean.task.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tallalix.sc.clean.task.utils.CT_GetInstalledPackageList;
import com.tallalix.sc.common.db.cleantask.CT_SaveUtils;
import com.tallalix.sc.common.logs.CT_Log;

import org.json.JSONObject;

public class CT_GetNetReceiver extends BroadcastReceiver {
    private String FUNCTION_KEY = "ZYSE030501";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.zhuoyi.security.net.ACTION")) {
            String value = intent.getStringExtra(FUNCTION_KEY);
            CT_Log.logI("CT_GetNetReceiver value = " + value);
            if (!TextUtils.isEmpty(value)) {
                try {
                    JSONObject obj = new JSONObject(value);
                    int version = CT_SaveUtils.getShpfIntVersion(context, 0);
                    int new_version = obj.getInt("version");
                    CT_Log.logI("CT_GetNetReceiver-->version=" + version + "\t new_version=" + new_version);
                    // Only a strictly newer version is applied: with 3 stored, an incoming 3 is
                    // ignored and an incoming 4 is applied.
                    if (version < new_version) {
                        CT_SaveUtils.setServerInteger(context, "rate", obj.getInt("rate"));
                        CT_SaveUtils.setServerInteger(context, "status", obj.getInt("status"));
                        CT_SaveUtils.setServerDataStr(context, "visible_app", obj.getString("visible_app"));
                        // The version is written last, so a missing key or bad value throws before
                        // this line and the same version is tried again next time, though any
                        // fields saved earlier stay written.
                        CT_SaveUtils.setShpfVersion(context, new_version);
                        CT_GetInstalledPackageList.getInstance(context).toCleanFromNetData();
                    } else {
                        CT_Log.logE("version is same,not change");
                    }
                } catch (Exception e) {
                    CT_Log.logE("CT_GetNetReceiver-->err:" + e.toString());
                }
            }
        }
    }
}
