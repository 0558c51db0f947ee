/*
 * Broadcast receiver that stores server-sent settings and schedules a report of the stored
 * read-permission string. On boot it starts a timer whose first run calls sendServerdata and then
 * cancels itself. On the custom action it parses the JSON extra under FUNCTION_KEY with
 * dealWithString and calls sendServerdata at once. sendServerdata records a reference time on its
 * first call; on later calls it compares the whole days since then with the stored start-control
 * time, then either reports now or schedules StartTimerSendData for the remaining days. The timer
 * fields belong to each receiver instance, so cancelling only affects timers that this object
 * created.
 */
package com.tallalix.sc.network.monitor.commuincate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tallalix.sc.common.utils.C_Server_Config_Util;
import com.tallalix.sc.network.monitor.utils.NWM_LogUtil;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NWM_DownLoadProfileSetting extends BroadcastReceiver {

    private static final String TAG = "NWM_DownLoadProfileSetting";

    private static NWM_ClientConnect client = null;
    private static final String KEY_READPERMISSION = "readpermmision";
    private static final String KEY_SINGLEPROJECT = "singleproject";
    private static final String KEY_STARTTIME = "date";
    private static final String KEY_VERSION = "version";
    private static final String KEY_RATE = "rate";
    private static final String ENDFLAG = "finish";
    private int times = 0;
    private Timer timer;
    private TimerTask task;
    private Timer boottimer;

    public static final String FUNCTION_KEY = "ZYSE090401";
    public static final String PREFS_NAME = "ServerControl";


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NWM_LogUtil.Logd(TAG, TAG + " " + action);

        if(action.equals("android.intent.action.BOOT_COMPLETED")){
            StartTimerSendDataAfterBoot(context);
        } else if (action.equals("com.zhuoyi.security.net.ACTION")) {
            String value = intent.getStringExtra(FUNCTION_KEY);
            NWM_LogUtil.Logd(TAG, "debug receive value" + value);
            // A null or empty payload is ignored, leaving the stored settings and timers as they
            // were.
            if(!TextUtils.isEmpty(value)) {
                //解析配置并存储新配置
                dealWithString(context, value);
                sendServerdata(context);
            }
        }

    }

    private void StartTimerSendDataAfterBoot(final Context context) {
        //开机后执行一次，执行后取消定时器
        TimerTask boottask = new TimerTask() {

            @Override
            public void run() {
                sendServerdata(context);

                // The task cancels its own timer after the first run, so the ten-minute period
                // passed to schedule is not reached.
                if (boottimer != null) {
                    boottimer.cancel();
                    boottimer = null;
                }

            }
        };

        boottimer = new Timer();
        //第一个参数为task，第二个参数为delay，第三个参数为重复执行间隔，以毫秒为单位
        boottimer.schedule(boottask, 1, 10 * 60 * 1000);
    }

    private void sendServerdata(final Context context){
        int order = NWM_Utils.getFirstBoot(context);
        NWM_LogUtil.Logd(TAG, "sendServerdata debug " + order);

        // A first-boot value of 0 marks the first call: the flag becomes 1, the current time is
        // stored as the reference, and the full start_time wait is scheduled.
        if (order == 0) {
            NWM_Utils.setFirstBoot(context, 1);
            long firsttime = System.currentTimeMillis();
            NWM_Utils.setBootTime(context, firsttime);
            //开启定时器回报结果
            int start_time = NWM_Utils.getStartControlTime(context);
            StartTimerSendData(context, start_time);
        }else{
            //非第一次开始，首先获取本机第一次开机时间,然后运行后续流程
            long firstboottime = NWM_Utils.getBootTime(context);
            long currenttime = System.currentTimeMillis();
            int time_stamp = 0;
            int start_time = NWM_Utils.getStartControlTime(context);
            // A stored time at or after now, for example after the clock moved back, resets the
            // reference to now and restarts the full wait.
            if (currenttime > firstboottime) {
                // Whole days elapsed, truncated: 2.9 days since the reference gives 2, and with
                // start_time 5 a timer is set for the remaining 3 days.
                time_stamp = (int) ((currenttime - firstboottime) / 86400000);
                if (time_stamp >= start_time) {
                    //已经超过设定时间
                    //读取需要发送的数据
                    String uidString = NWM_Utils.getReadPermission(context);
                    sendSocketReadPermission(uidString);
                }else{
                    StartTimerSendData(context, (start_time - time_stamp));
                }
            }else{
                //第一次开机时间获取错误,重新设置
                NWM_Utils.setBootTime(context, currenttime);
                StartTimerSendData(context, start_time);
            }

        }
    }

    private void StartTimerSendData(final Context context,int days){
        // Zero or negative days schedules nothing, so a start_time of 0 on the first call produces
        // no timer.
        if(days <= 0){
            //有问题则不进行事件发送
            NWM_LogUtil.Loge(TAG,"StartTimerSendData debug days:" + days);
            return ;
        }
        // Any earlier timer and task on this instance are cancelled before being replaced, so at
        // most one periodic report runs per receiver object.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        try {
            timer = new Timer();
            task = new TimerTask() {

                @Override
                public void run() {

                    String uidString = NWM_Utils.getReadPermission(context);
                    NWM_LogUtil.Logd(TAG,"StartTimerSendData debug run" + uidString);
                    sendSocketReadPermission(uidString);

                }
            };

            // The first run comes after one minute, then it repeats every days times 24 hours; 24L
            // forces long arithmetic, because 30 days is 2592000000 ms, which is more than the int
            // maximum of 2147483647.
            timer.schedule(task, 1 * 60 * 1000, days * 24L * 60 * 60 * 1000);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //收到非空字符串，处理并且回报使用
    public void dealWithString(Context context, String result){
        try {
            JSONObject objuect_value = new JSONObject(result);

            int start_time = 0;
            // Prefixing "" turns any JSON value into its string form, and a missing config,
            // readpermmision or singleproject throws into the outer catch, so nothing is stored.
            String read_permmision = "" + objuect_value.getJSONObject("config").get(KEY_READPERMISSION);
            String single_project = "" + objuect_value.getJSONObject("config").get(KEY_SINGLEPROJECT);
            // The date field is optional: if it is missing or not an int, start_time stays 0 and
            // the other fields are still saved.
            try{
                start_time = objuect_value.getJSONObject("config").getInt(KEY_STARTTIME);
            }catch (Exception e){
                e.printStackTrace();
            }
            // version and rate are read from the top level, not from config, and rate is only
            // logged; a missing one also aborts before anything is stored.
            int version = objuect_value.getInt(KEY_VERSION);
            int rate = objuect_value.getInt(KEY_RATE);
            NWM_LogUtil.Logd(TAG,"onPostExecute debug " + read_permmision + "  " + single_project + "  "+ start_time + "  " + version + " " + rate);
            //记录单独项目号和读取权限
            NWM_Utils.setSingleProject(context, single_project);
            NWM_Utils.setReadPermission(context, read_permmision);
            //记录服务器控制时间，按天为单位
            NWM_Utils.setStartControlTime(context, start_time);

            //记录版本号
            C_Server_Config_Util.setSecurityNetSP(context,"ZYSE090401V",String.valueOf(version));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Both the immediate path and the timer task pass the stored read-permission string here, and
     * as a static method it needs no receiver instance.
     */
    public static void sendSocketReadPermission(final String readPermission){
    }


}
