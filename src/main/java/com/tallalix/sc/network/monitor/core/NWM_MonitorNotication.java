/*
 * Decides when a SIM slot's mobile-data usage calls for an alert, and delivers that alert as a
 * dialog activity, a status-bar notification, or both. toastSimNeedAutoClose is the entry point
 * that chooses among the alerts: it reads the running slot's config string, gets its monthly usage
 * from the traffic database, and sends the result to sendWaringNotification, showAutoClose,
 * showPromtClose or showOverMonthSuit. Before raising an alert, these methods write a frequency
 * marker ("close_frequency:" or "warn_frequency:") into the slot's config string. Every
 * notification here uses id 0, so each new one replaces the last. networkSendBroadcast works apart
 * from the alerts and broadcasts usage totals for both slots.
 */
package com.tallalix.sc.network.monitor.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tallalix.sc.common.utils.C_C_Util;
import com.tallalix.sc.network.monitor.NWM_SettingActivity;
import com.tallalix.sc.network.monitor.R;
import com.tallalix.sc.network.monitor.config.NWM_GlobalConfig;
import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.database.NWM_DBUtils;
import com.tallalix.sc.network.monitor.database.NWM_TrafficModel;
import com.tallalix.sc.network.monitor.utils.NWM_LogUtil;
import com.tallalix.sc.network.monitor.utils.NWM_PhoneInfoUtils;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

import java.util.List;

/**
 * 网络状态变化显示或者风险提示
 */
public class NWM_MonitorNotication {

    /**
     * Log tag for the warnings written when a slot's config string is empty.
     */
    private static final String TAG = "NWM_MonitorNotication";

    /**
     * Handles a slot that has used more than its monthly package while the app may change the
     * network. It marks the slot with close frequency 2 and opens the close dialog as type 3. It
     * then turns mobile data off and posts the auto-close notification, which reopens the same
     * dialog.
     */
    public static void showOverMonthSuit(Context context, int index) {
        String mSimInfo = "";

        // Any index other than the two slot constants leaves the string empty, so the method
        // returns at the check below.
        if (index == NWM_GlobalConfig.SIM1_INDEX) {
            mSimInfo = NWM_Utils.getSim1ConfigInfo(context);
        } else if (index == NWM_GlobalConfig.SIM2_INDEX) {
            mSimInfo = NWM_Utils.getSim2ConfigInfo(context);
        }

        if (TextUtils.isEmpty(mSimInfo)) {
            NWM_LogUtil.Logw(TAG, "error showOverMonthSuit");
            return;
        }

        // The dialog and the network shutdown apply only to the slot that is carrying data; for
        // the other slot, nothing is saved or shown.
        int runningId = NWM_Utils.getRunningSimId(context);

        if (runningId == index) {
            // 提示关闭数据网络的次数
            mSimInfo = NWM_Utils.setValueByKey(mSimInfo,
                    "close_frequency:", 2L);
            // The config is saved before the intent is built, so the "sim_info" extra carries the
            // updated close frequency.
            if (index == NWM_GlobalConfig.SIM1_INDEX) {
                NWM_Utils.setSim1ConfigInfo(context, mSimInfo);
            } else if (index == NWM_GlobalConfig.SIM2_INDEX) {
                NWM_Utils.setSim2ConfigInfo(context, mSimInfo);
            }

            // The same intent starts the dialog now and is wrapped in the notification's
            // PendingIntent, so tapping the notification reopens the dialog with the same extras.
            final Intent intent = new Intent("com.tallalix.sc.network.monitor.nwm_show_close_dialog");
            intent.putExtra("type_index", 3);//3 OVER MONTH,1 AUTO CLOSE,2 REMIND CLOSE
            intent.putExtra("sim_info", mSimInfo);
            intent.putExtra("sim_index", index);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            // Mobile data is turned off after the dialog is started, and this happens whatever the
            // phone's auto-close setting is.
            NWM_PhoneInfoUtils.closeMobileNetwork(context);
            sendAutoCloseNotification(context, intent);
        }

    }

    /***
     * 提示关闭的对话框出现的次数
     */
    public static void showPromtClose(Context context, int index,  boolean oversuit) {
        // Used when the app cannot change the network itself: it only prompts the user. The
        // oversuit flag picks the close frequency written: 2 when the monthly package is exceeded,
        // 1 when only the limit percentage is reached.
        String mSimInfo = "";

        if (index == NWM_GlobalConfig.SIM1_INDEX) {
            mSimInfo = NWM_Utils.getSim1ConfigInfo(context);
        } else if (index == NWM_GlobalConfig.SIM2_INDEX) {
            mSimInfo = NWM_Utils.getSim2ConfigInfo(context);
        }

        if (TextUtils.isEmpty(mSimInfo)) {
            NWM_LogUtil.Logw(TAG, " error showPromtClose");
            return;
        }

        NWM_Utils.getPhoneSetting(context);
        // As with the other dialog methods, nothing happens unless this slot is the running one.
        int runningId = NWM_Utils.getRunningSimId(context);

        if (runningId == index) { //是当前网络
            if (oversuit) { //超出流量套餐
                mSimInfo = NWM_Utils.setValueByKey(mSimInfo,
                        "close_frequency:", 2L);
            } else {
                mSimInfo = NWM_Utils.setValueByKey(mSimInfo,
                        "close_frequency:", 1L);
            }
            if (index == NWM_GlobalConfig.SIM1_INDEX) {
                NWM_Utils.setSim1ConfigInfo(context, mSimInfo);
            } else if (index == NWM_GlobalConfig.SIM2_INDEX) {
                NWM_Utils.setSim2ConfigInfo(context, mSimInfo);
            }

            // This prompt action differs from the close-dialog action, so its PendingIntent does
            // not match the one built for that dialog.
            final Intent intent = new Intent("com.tallalix.sc.network.monitor.nwm_tallalix_show_prompt_dialog");
            intent.putExtra("sim_info", mSimInfo);
            intent.putExtra("sim_index", index);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            // No network change happens here; the user decides from the dialog or the
            // notification.
            sendPromptCloseNotification(context, intent);
        }
    }

    /**
     * 显示自动关闭
     */
    public static void showAutoClose(Context context, int index) {
        // Handles a slot that reached its limit percentage but not its package, when the app may
        // change the network. The phone setting "mobile_autoclose:" decides between two
        // behaviours. When it is 1, the dialog opens as type 1, data is turned off and a
        // notification is posted. Otherwise only a type 2 reminder dialog opens.
        String mSimInfo = "";

        if (index == NWM_GlobalConfig.SIM1_INDEX) {
            mSimInfo = NWM_Utils.getSim1ConfigInfo(context);
        } else if (index == NWM_GlobalConfig.SIM2_INDEX) {
            mSimInfo = NWM_Utils.getSim2ConfigInfo(context);
        }

        if (TextUtils.isEmpty(mSimInfo)) {
            NWM_LogUtil.Logw(TAG, " error showAutoClose");
            return;
        }

        // The phone-settings string is read once and checked twice below, so the dialog type and
        // the shutdown always agree.
        String mPhoneSettingInfo = NWM_Utils.getPhoneSetting(context);
        int runningId = NWM_Utils.getRunningSimId(context);

        if (runningId == index) {

            //关闭频率为1
            mSimInfo = NWM_Utils.setValueByKey(mSimInfo,
                    "close_frequency:", 1L);
            if (index == NWM_GlobalConfig.SIM1_INDEX) {
                NWM_Utils.setSim1ConfigInfo(context, mSimInfo);
            } else if (index == NWM_GlobalConfig.SIM2_INDEX) {
                NWM_Utils.setSim2ConfigInfo(context, mSimInfo);
            }

            final Intent intent = new Intent("com.tallalix.sc.network.monitor.nwm_show_close_dialog");

            if (NWM_Utils.getValueByKey(mPhoneSettingInfo,
                    "mobile_autoclose:") == 1L) {//打开
                intent.putExtra("type_index", 1);//1 AUTO CLOSE,2 REMIND CLOSE
            } else {
                intent.putExtra("type_index", 2);//1 AUTO CLOSE,2 REMIND CLOSE
            }
            intent.putExtra("sim_info", mSimInfo);
            intent.putExtra("sim_index", index);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);

            // Without auto-close, the dialog is the only alert: no notification is posted and the
            // network stays on.
            if (NWM_Utils.getValueByKey(mPhoneSettingInfo,
                    "mobile_autoclose:") == 1L) {
                NWM_PhoneInfoUtils.closeMobileNetwork(context);
                sendAutoCloseNotification(context, intent);
            }
        }

    }

    /**
     * Posts a notification that plays the default sound, clears when tapped, and starts the given
     * intent. showPromtClose passes its prompt-dialog intent here.
     */
    public static void sendPromptCloseNotification(Context context, Intent intent) {

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification();

        notification.icon = R.drawable.nwm_stat_notify_disabled;
        notification.tickerText = context
                .getString(R.string.nwm_prompt_overtraffic_notificationtitle_text);
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Request code 0 with FLAG_UPDATE_CURRENT means that an existing matching PendingIntent
        // (same action or component; extras are not compared) has its extras replaced by this
        // intent's. A repeated prompt therefore opens with the latest "sim_info".
        PendingIntent pengdingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context
                .getString(R.string.nwm_prompt_overtraffic_notificationtitle_text);
        String msg = context
                .getString(R.string.nwm_prompt_overtraffic_notificationcontent_text);
        notification.setLatestEventInfo(context, title, msg, pengdingIntent);

        // Id 0 is shared by every notification in this class, so this replaces any usage
        // notification already showing.
        nm.notify(0, notification);

    }

    /**
     * Same construction as the prompt notification, but with the network-limit title and body. It
     * is used after data has been turned off automatically.
     */
    public static void sendAutoCloseNotification(Context context, Intent intent) {

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification();

        notification.icon = R.drawable.nwm_stat_notify_disabled;
        notification.tickerText = context
                .getString(R.string.nwm_data_usage_network_limit_title_text);
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        PendingIntent pengdingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context
                .getString(R.string.nwm_data_usage_network_limit_title_text);
        String msg = context
                .getString(R.string.nwm_data_usage_limit_body_text);
        notification.setLatestEventInfo(context, title, msg, pengdingIntent);

        // Replaces whatever notification with id 0 is currently shown.
        nm.notify(0, notification);

    }

    /***
     * 超出流量配置
     * @param context
     * @param index
     */
    public static void sendOverSuitNotification(
            Context context, int index) {

        // Unlike the dialog methods, this runs for the given index whether or not it is the
        // running slot.
        String mSimInfo = "";
        String simserial = "";
        long mUsedValue = 0;
        NWM_Utils.getRunningSimId(context);

        if (index == NWM_GlobalConfig.SIM1_INDEX) {
            mSimInfo = NWM_Utils.getSim1ConfigInfo(context);
            simserial = NWM_Utils.getSim1SerialNumber(context);
        } else if (index == NWM_GlobalConfig.SIM2_INDEX) {
            mSimInfo = NWM_Utils.getSim2ConfigInfo(context);
            simserial = NWM_Utils.getSim2SerialNumber(context);
        }

        if (TextUtils.isEmpty(mSimInfo)) {
            NWM_LogUtil.Logw(TAG, "error sendOverSuitNotification");
            return;
        }

        //是否超出套餐
        mSimInfo = NWM_Utils.setValueByKey(mSimInfo,
                "warn_frequency:", 1L);

        // If the database has no "mobile" row for this serial, used stays 0 and no notification
        // can follow.
        NWM_TrafficModel model = NWM_DBTableDAO.getDao(context)
                .getTrafficTypeAndIdntify(simserial, "mobile");

        if (null != model) {
            mUsedValue = model.getUsed();
        }

        // Worked example: package 1000 and used 1200 means 200 over; that excess is formatted into
        // the message. Used equal to the package posts nothing.
        Long mSuiteValue = NWM_Utils.getValueByKey(mSimInfo,
                "suite_month:");

        if (mSuiteValue < mUsedValue) {
            String overstring = NWM_Utils
                    .getFlowStringByLong(mUsedValue - mSuiteValue);

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new Notification();

            // Uses the error icon. Tapping opens the settings activity rather than a close dialog.
            notification.icon = R.drawable.nwm_stat_notify_error;
            notification.tickerText = context
                    .getString(R.string.nwm_data_usage_mobile_suit_snoozed_title_text);
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            Intent intent = new Intent(context,
                    NWM_SettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pengdingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String title = context
                    .getString(R.string.nwm_data_usage_mobile_suit_snoozed_title_text);
            String msg = String.format(context
                    .getString(R.string.nwm_data_usage_suit_snoozed_body_text), overstring);

            notification.setLatestEventInfo(context, title, msg, pengdingIntent);

            nm.notify(0, notification);
        }

    }

    public static void sendLimitNotification(
            Context context, int index) {

        String mSimInfo = "";
        String simserial = "";
        long mUsedValue = 0;
        // Notifies when usage passes the limit percentage of the monthly package, and reports by
        // how much.
        NWM_Utils.getRunningSimId(context);

        if (index == NWM_GlobalConfig.SIM1_INDEX) {
            mSimInfo = NWM_Utils.getSim1ConfigInfo(context);
            simserial = NWM_Utils.getSim1SerialNumber(context);
        } else if (index == NWM_GlobalConfig.SIM2_INDEX) {
            mSimInfo = NWM_Utils.getSim2ConfigInfo(context);
            simserial = NWM_Utils.getSim2SerialNumber(context);
        }

        if (TextUtils.isEmpty(mSimInfo)) {
            NWM_LogUtil.Logw(TAG, "error sendLimitNotification");
            return;
        }

        //是否超出套餐阀值
        mSimInfo = NWM_Utils.setValueByKey(mSimInfo,
                "warn_frequency:", 1L);

        // The warn frequency is saved before usage is checked, so it is stored even when no
        // notification follows.
        if (index == NWM_GlobalConfig.SIM1_INDEX) {
            NWM_Utils.setSim1ConfigInfo(context, mSimInfo);
        } else if (index == NWM_GlobalConfig.SIM2_INDEX) {
            NWM_Utils.setSim2ConfigInfo(context, mSimInfo);
        }

        NWM_TrafficModel model = NWM_DBTableDAO.getDao(context)
                .getTrafficTypeAndIdntify(simserial, "mobile");

        if (null != model) {
            mUsedValue = model.getUsed();
        }

        Long mSuiteValue = NWM_Utils.getValueByKey(mSimInfo,
                "suite_month:");

        final int Limitprogress = (int) NWM_Utils.getValueByKey(mSimInfo,
                "sim_limit_percent:");

        // Integer arithmetic multiplies before dividing: a package of 1000 with a 90 percent limit
        // gives a threshold of 900. Used 950 then reports 50 beyond the limit, and used 900
        // reports nothing.
        if (mSuiteValue * Limitprogress / 100 < mUsedValue) {
            // The same expression is recomputed here, so the displayed amount matches the test
            // above.
            String limitstring = NWM_Utils
                    .getFlowStringByLong(mUsedValue - mSuiteValue * Limitprogress / 100);

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new Notification();

            notification.icon = R.drawable.nwm_stat_notify_error;
            notification.tickerText = context
                    .getString(R.string.nwm_data_usage_mobile_limit_snoozed_title_text);
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            Intent intent = new Intent(context,
                    NWM_SettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pengdingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String title = context
                    .getString(R.string.nwm_data_usage_mobile_limit_snoozed_title_text);
            String msg = String.format(context
                    .getString(R.string.nwm_data_usage_limit_snoozed_body_text), limitstring);

            notification.setLatestEventInfo(context, title, msg, pengdingIntent);

            // Shares id 0 with the over-package notification, so whichever is posted later
            // replaces the other.
            nm.notify(0, notification);

        }
    }

    /**
     * Posts the remind-level warning for the given slot, only if it is the running slot. Before
     * posting, it saves warn frequency 1 into that slot's config.
     */
    public static void sendWaringNotification(
            Context context, int index) {

        String mSimInfo = "";
        int runningId = NWM_Utils.getRunningSimId(context);

        // The slot is checked before the config is read, so a non-running slot returns silently
        // without logging.
        if (runningId == index) {
            if (index == NWM_GlobalConfig.SIM1_INDEX) {
                mSimInfo = NWM_Utils.getSim1ConfigInfo(context);
            } else if (index == NWM_GlobalConfig.SIM2_INDEX) {
                mSimInfo = NWM_Utils.getSim2ConfigInfo(context);
            }
            if (TextUtils.isEmpty(mSimInfo)) {
                NWM_LogUtil.Loge(TAG, "error sendWaringNotification");
                return;
            }

            //是否超出阀值
            mSimInfo = NWM_Utils.setValueByKey(mSimInfo,
                    "warn_frequency:", 1L);

            if (index == NWM_GlobalConfig.SIM1_INDEX) {
                NWM_Utils.setSim1ConfigInfo(context, mSimInfo);
            } else if (index == NWM_GlobalConfig.SIM2_INDEX) {
                NWM_Utils.setSim2ConfigInfo(context, mSimInfo);
            }

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new Notification();

            notification.icon = R.drawable.nwm_stat_notify_error;
            notification.tickerText = context
                    .getString(R.string.nwm_data_usage_warning_title_text);
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.audioStreamType = Notification.STREAM_DEFAULT;
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            Intent intent = new Intent(context,
                    NWM_SettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pengdingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String title = context
                    .getString(R.string.nwm_data_usage_warning_title_text);
            // The body text is fixed and carries no usage figure, unlike the limit and
            // over-package messages.
            String msg = context
                    .getString(R.string.nwm_data_usage_warning_body_text);

            notification.setLatestEventInfo(context, title, msg, pengdingIntent);

            nm.notify(0, notification);
        }
    }

    /**
     * Classifies the running slot's monthly usage as a percentage of its package, then picks one
     * alert. Worked example, with package 1000, remind 80 and limit 90: used 850 gives 85
     * (remind); used 950 gives 95 with used <= 1000 (limit); used 1100 fails the limit test
     * because used exceeds the package, so it goes to the over-package branch.
     */
    public static void toastSimNeedAutoClose(Context context) {
        int simId = NWM_Utils.getRunningSimId(context);
        String simInfo = "";
        String simserial = "";
        long monthUsed = 0;

        if (simId == NWM_GlobalConfig.SIM1_INDEX) {
            simInfo = NWM_Utils.getSim1ConfigInfo(context);
            simserial = NWM_Utils.getSim1SerialNumber(context);
        } else if (simId == NWM_GlobalConfig.SIM2_INDEX) {
            simInfo = NWM_Utils.getSim2ConfigInfo(context);
            simserial = NWM_Utils.getSim2SerialNumber(context);
        }

        // An empty config string covers both a missing config and a running id that matches
        // neither slot.
        if (TextUtils.isEmpty(simInfo)) {
            NWM_LogUtil.Loge(TAG,"error toastSimNeedAutoClose");
            return;
        }

        long monthSuite = NWM_Utils.getValueByKey(simInfo,
                "suite_month:");

        final int limitPercent = (int) NWM_Utils.getValueByKey(simInfo,
                "sim_limit_percent:");

        final int remaindPercent = (int) NWM_Utils.getValueByKey(simInfo,
                "sim_remind_percent:");

        // The slot's serial number is the identify key for its "mobile" row in the traffic table.
        NWM_TrafficModel model = NWM_DBTableDAO.getDao(context)
                .getTrafficTypeAndIdntify(simserial, "mobile");

        if (null != model) {
            monthUsed = model.getUsed();
        }

        // The monthSuite != 0 guard comes before each division, so a slot with no package set
        // never divides by zero and gets no alert. Integer division truncates: 899 of 1000 counts
        // as 89 percent.
        if (monthSuite != 0
                && (monthUsed * 100 / monthSuite >= remaindPercent)
                && (monthUsed * 100 / monthSuite < limitPercent)) {
            /**
             * Remind
             */
            sendWaringNotification(context, simId);

        } else if (monthSuite != 0 && (monthUsed * 100 / monthSuite >= limitPercent)
                && monthUsed <= monthSuite) {
            /**
             * Limit
             */
            if (C_C_Util.isJudgeChangeNetWorkPermission(context)) {
                // When the network-change permission check passes, the slot goes to the auto-close
                // path; otherwise it only gets a prompt with oversuit false. In both cases the
                // dialog appears only if the slot is still the running one.
                showAutoClose(context, simId);
            } else {
                showPromtClose(context, simId, false);
            }

        } else if (monthSuite != 0 && monthUsed > monthSuite) {
            /**
             * overmonth
             */

            if (C_C_Util.isJudgeChangeNetWorkPermission(context)) {
                // Used equal to the package was handled by the limit branch, so here usage is
                // strictly over the package.
                showOverMonthSuit(context, simId);
            } else {
                showPromtClose(context, simId, true);
            }
        }

    }

    /**
     * Collects today's and this month's mobile usage for both slots and broadcasts it as formatted
     * strings. For each slot, the broadcast also carries the package size, the remaining or excess
     * amount, and an over-package flag.
     */
    public static void networkSendBroadcast(Context context) {
        NWM_LogUtil.Logd(TAG, "networkSendBroadcast");
        // One query returns every "mobile" row; the loop below matches rows to slots by serial
        // number.
        List<NWM_TrafficModel> list = NWM_DBTableDAO.getDao(context)
                .getTrafficType("mobile");
        String sim1Info = NWM_Utils.getSim1ConfigInfo(context);
        String sim2Info = NWM_Utils.getSim2ConfigInfo(context);
        String sim1serial = NWM_Utils.getSim1SerialNumber(context);
        String sim2serial = NWM_Utils.getSim2SerialNumber(context);
        NWM_DBUtils.getCurrentDate();
        long monthLimitValue1 = NWM_Utils.getValueByKey(sim1Info,
                "suite_month:");
        long monthLimitValue2 = NWM_Utils.getValueByKey(sim2Info,
                "suite_month:");
        long dayUsedValue1 = 0;
        long monthUsedValue1 = 0;
        long dayUsedValue2 = 0;
        long monthUsedValue2 = 0;

        // A row matching neither serial is ignored. If several rows match one serial, the last one
        // wins. If both serials are equal, only slot 1 is filled.
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                if (sim1serial.equals(list.get(i).getIdentify())) {
                    dayUsedValue1 = list.get(i).getDayUsed();
                    monthUsedValue1 = list.get(i).getUsed();
                } else if (sim2serial.equals(list.get(i).getIdentify())) {
                    dayUsedValue2 = list.get(i).getDayUsed();
                    monthUsedValue2 = list.get(i).getUsed();
                }
            }
        }

        String dayUsed1 = NWM_Utils.getFlowStringByLong(dayUsedValue1);
        String monthUsed1 = NWM_Utils.getFlowStringByLong(monthUsedValue1);
        String monthLimit1 = NWM_Utils.getFlowStringByLong(monthLimitValue1);
        String monthRemainder1 = null;
        boolean bMonthOutNumber1 = false;
        boolean bMonthOutNumber2 = false;
        long monthRemainderValue1 = 0;

        // The remainder is always a non-negative distance from the package, and the flag tells its
        // direction. For example, a limit of 1000 with 700 used gives a remainder of 300 and
        // false; with 1000 used it gives 0 and true.
        if (monthLimitValue1 > monthUsedValue1) {
            bMonthOutNumber1 = false;
            monthRemainderValue1 = monthLimitValue1 - monthUsedValue1;
        } else {
            bMonthOutNumber1 = true;
            monthRemainderValue1 = monthUsedValue1 - monthLimitValue1;
        }
        monthRemainder1 = NWM_Utils.getFlowStringByLong(monthRemainderValue1);

        String dayUsed2 = NWM_Utils.getFlowStringByLong(dayUsedValue2);
        String monthUsed2 = NWM_Utils.getFlowStringByLong(monthUsedValue2);
        String monthLimit2 = NWM_Utils.getFlowStringByLong(monthLimitValue2);
        String monthRemainder2 = null;
        long monthRemainderValue2 = 0;

        // Same rule for slot 2: a slot with no package and no usage (0 and 0) reports true with a
        // remainder of 0.
        if (monthLimitValue2 > monthUsedValue2) {
            bMonthOutNumber2 = false;
            monthRemainderValue2 = monthLimitValue2 - monthUsedValue2;
        } else {
            bMonthOutNumber2 = true;
            monthRemainderValue2 = monthUsedValue2 - monthLimitValue2;
        }
        monthRemainder2 = NWM_Utils.getFlowStringByLong(monthRemainderValue2);

        Intent i = new Intent("com.tydtech.action.statusbar_data_use");
        i.putExtra("today_used1", dayUsed1);
        i.putExtra("today_used2", dayUsed2);
        i.putExtra("month_used1", monthUsed1);
        i.putExtra("month_used2", monthUsed2);
        i.putExtra("month_remain1", monthRemainder1);
        i.putExtra("month_remain2", monthRemainder2);
        i.putExtra("traffic_package1", monthLimit1);
        i.putExtra("traffic_package2", monthLimit2);
        i.putExtra("month_outnumber1", bMonthOutNumber1);
        i.putExtra("month_outnumber2", bMonthOutNumber2);
        // Sent as an ordinary broadcast with no permission argument, to any receiver that
        // registers for this action.
        context.sendBroadcast(i);
    }

}
