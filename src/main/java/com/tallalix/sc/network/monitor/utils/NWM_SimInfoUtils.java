/*
 * Keeps per-SIM settings in step with the SIMs now present, and clears traffic counters when the
 * calendar month or day changes. initSimInfo reads the subscriber ids for both slots and stores
 * each slot's inserted flag, serial number and operator name. It creates a default config string
 * for any id that has none yet, records whether the device is multi-SIM, and then calls
 * judgeCleanDateByCalendar. That check compares today with the month and day stored last time and
 * chooses a monthly or a daily reset. Config values are space-separated "key:value" strings, read
 * and rewritten through NWM_Utils.
 */
package com.tallalix.sc.network.monitor.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tallalix.sc.network.monitor.config.NWM_GlobalConfig;
import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.database.NWM_DBUtils;

import java.util.Calendar;

public class NWM_SimInfoUtils {
    private static String SPACE = " ";
    private final static String TAG = "NWM_SimInfoUtils";

    /**
     * The month test runs first, so a month change takes the monthly reset and skips the daily
     * one; for example, stored 3/31 and today 4/1 resets by month. The stored month and day are
     * overwritten on every call, so a second call on the same day resets nothing.
     */
    public static void judgeCleanDateByCalendar(Context context) {
        Calendar ca = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added to get 1 to 12, the same range this method
        // stores at its end.
        int mMonth = ca.get(Calendar.MONTH) + 1;
        int mDay = ca.get(Calendar.DAY_OF_MONTH);

        if (mMonth != NWM_Utils.getCurrentMonth(context)) {
            resetTrafficInfoByMonth(context);
        } else if (mDay != NWM_Utils.getCurrentDay(context)) {
            resetTrafficInfoByDay(context);
        }

        NWM_Utils.setCurrentMonth(context, mMonth); // 记录当前月份
        NWM_Utils.setCurrentDay(context, mDay); // 记录当前天
    }

    public static void resetTrafficInfoByDay(Context context) {
        NWM_LogUtil.Logd(TAG, "resetTrafficInfoByDay");
        NWM_DBTableDAO.getDao(context).cleanTrafficByDay();
    }

    /**
     * Zeroes the warn and close counters in both slot configs, then cleans the monthly traffic and
     * per-app traffic in the database for the current date.
     */
    public static void resetTrafficInfoByMonth(Context context) {
        NWM_LogUtil.Logd(TAG, "resetTrafficInfoByMonth");
        String config1 = NWM_Utils.getSim1ConfigInfo(context);
        config1 = NWM_Utils.setValueByKey(config1, "close_frequency:", 0L);
        config1 = NWM_Utils.setValueByKey(config1, "warn_frequency:", 0L);
        NWM_Utils.setSim1ConfigInfo(context, config1);
        String config2 = NWM_Utils.getSim2ConfigInfo(context);
        config2 = NWM_Utils.setValueByKey(config2, "close_frequency:", 0L);
        config2 = NWM_Utils.setValueByKey(config2, "warn_frequency:", 0L);
        NWM_Utils.setSim2ConfigInfo(context, config2);

        String date = NWM_DBUtils.getCurrentDate();
        NWM_DBTableDAO.getDao(context).cleanTrafficByMonth(date);
        NWM_DBTableDAO.getDao(context).cleanTrafficAppByMonth(date);
    }

    /**
     * Builds the default config for a newly seen id: the id itself, suite_month at 0, remind and
     * limit percentages of 75 and 90, and zeroed warn and close counters. Each entry ends with a
     * space, and the string is stored under the given serial number.
     */
    public static void createSimConfigInfo(Context context, String serialnumber) {
        String simInfo = "";
        simInfo += "number:" + serialnumber + SPACE;
        simInfo += "suite_month:0" + SPACE;
        simInfo += "sim_remind_percent:75" + SPACE;
        simInfo += "sim_limit_percent:90" + SPACE;
        simInfo += "warn_frequency:0" + SPACE;
        simInfo += "close_frequency:0" + SPACE;
        NWM_Utils.setSimInfoBySerialNumber(context, serialnumber, simInfo);
        NWM_LogUtil.Logd(TAG, "createSimInfo "
                + NWM_Utils.getSimInfoBySerialNumber(context, serialnumber));
    }

    /**
     * Zeroes the warn and close counters for one slot. An empty stored config is left as it is,
     * and a simid that matches neither slot index changes nothing.
     */
    public static void initAlertAndCloseCount(Context context, int simid) {
        String simInfo;
        if (simid == NWM_GlobalConfig.SIM1_INDEX) {
            simInfo = NWM_Utils.getSim1ConfigInfo(context);
            if (!TextUtils.isEmpty(simInfo)) {
                simInfo = NWM_Utils.setValueByKey(simInfo,
                        "warn_frequency:", 0L);
                simInfo = NWM_Utils.setValueByKey(simInfo,
                        "close_frequency:", 0L);
                NWM_Utils.setSim1ConfigInfo(context, simInfo);
            }
        } else if (simid == NWM_GlobalConfig.SIM2_INDEX) {
            simInfo = NWM_Utils.getSim2ConfigInfo(context);
            if (!TextUtils.isEmpty(simInfo)) {
                simInfo = NWM_Utils.setValueByKey(simInfo,
                        "warn_frequency:", 0L);
                simInfo = NWM_Utils.setValueByKey(simInfo,
                        "close_frequency:", 0L);
                NWM_Utils.setSim2ConfigInfo(context, simInfo);
            }
        }
    }

    public static void initSimInfo(Context context) {
        // An empty id for a slot is treated as no SIM in that slot, and the slot's inserted flag,
        // operator and serial number are cleared.
        String serialnumber1 = NWM_PhoneInfoUtils.getSimImsi(context, NWM_GlobalConfig.SIM1_INDEX);
        String serialnumber2 = NWM_PhoneInfoUtils.getSimImsi(context, NWM_GlobalConfig.SIM2_INDEX);

        if (!TextUtils.isEmpty(serialnumber1)) {
            NWM_Utils.setSim1Insert(context, true);
            NWM_Utils.setSim1SerialNumber(context, serialnumber1);

            String operator = NWM_PhoneInfoUtils.getSimOperatorNameBySimId(context,
                    NWM_GlobalConfig.SIM1_INDEX);
            if (!TextUtils.isEmpty(operator)) {
                NWM_Utils.setSim1Operator(context, operator);
            } else {
                NWM_Utils.setSim1Operator(context, "");
            }
            // A config is created only the first time an id is seen, so settings already stored
            // for a known id are kept when it is detected again.
            if (TextUtils.isEmpty(NWM_Utils.getSimInfoBySerialNumber(context, serialnumber1))) {
                createSimConfigInfo(context, serialnumber1);
            }
        } else {
            NWM_Utils.setSim1Insert(context, false);
            NWM_Utils.setSim1Operator(context, "");
            NWM_Utils.setSim1SerialNumber(context, "");
        }

        // Slot 2 counts as inserted only when its id differs from slot 1's, so a device reporting
        // the same subscriber for both slots is recorded with one SIM.
        if (!TextUtils.isEmpty(serialnumber2) && !serialnumber2.equals(serialnumber1)) {
            NWM_Utils.setSim2Insert(context, true);
            NWM_Utils.setSim2SerialNumber(context, serialnumber2);
            String operator = NWM_PhoneInfoUtils.getSimOperatorNameBySimId(context,
                    NWM_GlobalConfig.SIM2_INDEX);
            if (!TextUtils.isEmpty(operator)) {
                NWM_Utils.setSim2Operator(context, operator);
            } else {
                NWM_Utils.setSim2Operator(context, "");
            }
            if (TextUtils.isEmpty(NWM_Utils.getSimInfoBySerialNumber(context, serialnumber2))) {
                createSimConfigInfo(context, serialnumber2);
            }
        } else {
            NWM_Utils.setSim2Insert(context, false);
            NWM_Utils.setSim2Operator(context, "");
            NWM_Utils.setSim2SerialNumber(context, "");
        }
        // Below API level 21, when neither slot gave an id, the default TelephonyManager is used
        // instead. Its subscriber id is taken, or the SIM serial number when that is empty, and
        // the result is recorded as slot 1.
        if (TextUtils.isEmpty(serialnumber1) && TextUtils.isEmpty(serialnumber2)
                && Build.VERSION.SDK_INT < 21) {
            TelephonyManager telMgr;
            telMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsisim1 = telMgr.getSubscriberId();
            String serialnumber = telMgr.getSimSerialNumber();
            if (!TextUtils.isEmpty(imsisim1) || !TextUtils.isEmpty(serialnumber)) {

                String operator = NWM_PhoneInfoUtils.getSimOperatorNameBySimId(context,
                        NWM_GlobalConfig.SIM1_INDEX);
                String simserialnumber = !TextUtils.isEmpty(imsisim1) ? imsisim1 : serialnumber;

                if (!TextUtils.isEmpty(operator)) {
                    NWM_Utils.setSim1Operator(context, operator);
                } else {
                    NWM_Utils.setSim1Operator(context, "");
                }
                NWM_Utils.setSim1Insert(context, true);
                NWM_Utils.setSim1SerialNumber(context, simserialnumber);
                if (TextUtils.isEmpty(NWM_Utils.getSimInfoBySerialNumber(context, simserialnumber))) {
                    createSimConfigInfo(context, simserialnumber);
                }
            }
        }

        // The multi-SIM flag is the inverse of isSingleSIMProject.
        boolean phoneMultSim = NWM_Utils.isSingleSIMProject(context) ? false : true;
        NWM_Utils.setPhoneMultSim(context, phoneMultSim);
        judgeCleanDateByCalendar(context);
    }
}
