/*
 * Reacts to a finished clean by checking which activity is on top of the foreground task. If it is
 * one of two known screens, it relays the result as a new broadcast for that screen to handle.
 * Otherwise it measures memory itself and shows a toast with a percentage derived from current
 * memory use. The start-memory extra sent with the intent is only logged.
 */
package com.tallalix.sc.clean.task.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tallalix.sc.clean.task.R;
import com.tallalix.sc.clean.task.utils.CT_Utils;
import com.tallalix.sc.common.logs.CT_Log;
import com.tallalix.sc.common.view.C_Toast;

import java.util.List;

public class CT_CleanOverReceiver extends BroadcastReceiver {
    private final String CLEAN_OK_ACTIVITY = "com.tallalix.sc.clean.task.CT_CleanOkActivity";
    private final String SECURITY_LAUNCHER_ACTIVITY = "com.jalvetra.securitycenter.SC_NewLauncherActivity";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isRun = isRunningMainActivity(context);
        CT_Log.logI("CT_CleanOverReceiver->receiver\t action=" + intent.getAction() + "\t isRun=" + isRun);
        if (isRun) {
            final Intent intent_clean_ok = new Intent();
            intent_clean_ok.setAction("jdoe.com.tallalix.cleantask.Action");
            context.sendBroadcast(intent_clean_ok);
        } else {
            if (intent != null) {
                float endmemory;
                long startmemory = intent.getLongExtra("startmemory", 0);
                final float total = CT_Utils.getTotalMemory();
                // The total decides which helper reads available memory: totals at or below 1024
                // use getAvailMemory3, and larger ones use getAvailMemory.
                if (total <= 1024) {
                    endmemory = CT_Utils.getAvailMemory3(context);
                } else {
                    endmemory = CT_Utils.getAvailMemory(context);
                }

                final float wMem = total - endmemory;
                // The used share is truncated to an int by the cast, so a total of 2048 and an
                // endmemory of 512 give 1536 / 2048 * 100 = 75.
                int usedPercent = (int) (wMem / total * 100);
                // The toast shows the value returned here, not usedPercent itself.
                int random = CT_Utils.getRandom(usedPercent);

                CT_Log.logI("startmemory = " + startmemory + "\t endmemory = " + endmemory + "\t total = " + total + "\t random = "
                        + random + "%");
                C_Toast.show(context, context.getResources().getString(R.string.ct_cleantask_text_toast_string) + (random) + "%", true, Toast.LENGTH_SHORT);
            }
        }
    }

    private boolean isRunningMainActivity(Context mContext) {
        boolean isRun = false;
        ActivityManager am = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns at most the most recent one, so only that task's top
        // activity is tested.
        List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);
        if (null != appTask && appTask.size() > 0) {
            CT_Log.logI("CT_CleanOverReceiver-->receiver\t isRun=" + appTask.size() + "\t " + appTask.get(0).topActivity);
            isRun = appTask.size() > 0 &&
                    (CLEAN_OK_ACTIVITY.equals(appTask.get(0).topActivity.getClassName()) ||
                            SECURITY_LAUNCHER_ACTIVITY.equals(appTask.get(0).topActivity.getClassName()));
        }

        return isRun;
    }

}
