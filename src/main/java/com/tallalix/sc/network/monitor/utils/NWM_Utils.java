/*
 * Keeps the network monitor's settings and per-SIM configuration in one shared preferences file,
 * turns byte counts into short KB, MB or GB strings, reads and rewrites values inside
 * space-separated "key:value " strings, and reads live traffic counters. Every typed getter and
 * setter goes through the private synchronized helpers that open the NETWORK_SETTING file. Per-app
 * bytes come from the xt_qtaguid stats file or from /proc/uid_stat/. initMobileState must run
 * first in each process, because it sets the static flag that chooses between those two sources.
 * The single-SIM answer is worked out once and then cached in static fields.
 */
package com.tallalix.sc.network.monitor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tallalix.sc.network.monitor.R;
import com.tallalix.sc.network.monitor.config.NWM_GlobalConfig;
import com.tallalix.sc.network.monitor.core.NWM_MonitorNotication;
import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.database.NWM_DBUtils;
import com.tallalix.sc.network.monitor.database.NWM_TrafficAppModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class NWM_Utils {
    public static final String TAG = "NWM_Utils";

    /**
     * Keys used only through the private accessors below. Each names one entry in the
     * NETWORK_SETTING preferences file, beside the public keys and the SIM serial-number keys.
     */
    private static final String KEY_VERSION = "version";
    private static final String KEY_FIRSTBOOT = "firstboot";
    private static final String KEY_STARTTIME = "controldate";
    private static final String KEY_READPERMISSION = "readpermmision";
    private static final String KEY_PHONE_MULT_SIM = "phonemultsim";
    private static final String KEY_SINGLEPROJECT = "singleproject";
    private static final String KEY_BOOTTIME = "boottime";

    public static final String SHAREDP_FIRST = "float_first";

    public static final String SHAREDP_UPDATE_TIME = "network_updatetime";
    public static final String SHAREDP_VERSION = "network_version";
    public static final String SHAREDP_RATE = "network_rate";
    public static final String SHAREDP_TABLE = "network_shared";

    /**
     * The one preferences file that every accessor in this class opens, so all keys here,
     * including SIM serial numbers used as keys, share one namespace.
     */
    public static final String NETWORK_SETTING = "Traffice_SETTING";

    public static final String KEY_CURRENT_MONTH = "current_month";
    public static final int DEFAULT_CURRENT_MONTH = 1;

    public static final String KEY_CURRENT_DAY = "current_day";
    public static final int DEFAULT_CURRENT_DAY = 1;

    /**
     * Holds a System.currentTimeMillis value for isBoot to compare against. The default of 0 means
     * that, until a time is stored, isBoot always sees more than a minute and returns false.
     */
    public static final String KEY_BOOT_COMPLETED_TIME = "boot_completed_time";
    public static final long DEFAULT_BOOT_COMPLETED_TIME = 0;

    public static final String KEY_PHONE_SOFTWARE_PLATFORM = "phone_sw_platform:";

    public static final String KEY_REAL_TIME = "real_time";
    /**
     * Default that getStartControlTime returns when KEY_STARTTIME has never been written.
     */
    public static final int START_CONTROL_TIME = 10;

    public static final String KEY_SIM_ID = "sim_data_connect_id";
    /**
     * Returned by getRunningSimId until initMobileState or another caller stores a real SIM id.
     */
    public static final int DEFAULT_SIM_ID = -1;

    public static final String KEY_AUTO_ADJUST_ACTIVE_DATA = "auto_adjust_active_data";
    public static final String DEFAULT_SIM_INFO = "";

    public static final String KEY_EXIST_NUMBER = "sim_exist_number";
    public static final String DEFAULT_SIM_NUMBER = "";

    public static final String KEY_SIM1_NUMBER = "sim1_serial_number";
    public static final String KEY_SIM2_NUMBER = "sim2_serial_number";
    public static final String KEY_SIM1_OPERATOR = "sim1_operator_name";
    public static final String KEY_SIM2_OPERATOR = "sim2_operator_name";

    public static final String KEY_SIM1_INSERT = "sim1_insert";
    public static final String KEY_SIM2_INSERT = "sim2_insert";

    public static final String KEY_PHONE_SETTING = "phone_setting";
    public static final String INIT_SETTING_AUTOCLOSE = "mobile_autoclose:";
    public static final String INIT_SETTING_NOTIFICATION = "mobile_notification:";
    /**
     * getIsSimSuitChange compares these two against the remind and limit values parsed from a SIM
     * config string; any other value marks that SIM's settings as user-defined.
     */
    public static final int DEFAULT_REMIND_VALUE = 75;
    public static final int DEFAULT_AUTOCLOSE_VALUE = 90;
    public static final int DEFAULT_SETTING_AUTOCLOSE = 1;
    public static final int DEFAULT_SETTING_NOTIFICATION = 1;

    /**
     * Evaluates to "mobile_notification:1 mobile_autoclose:1 ". The trailing space matters:
     * getValueByKey needs a space after a value to find its end, so without it the last value
     * would read as 0.
     */
    public static final String DEFAULT_PHONE_SETTING = INIT_SETTING_NOTIFICATION + DEFAULT_SETTING_NOTIFICATION
            + " "
            + INIT_SETTING_AUTOCLOSE
            + DEFAULT_SETTING_AUTOCLOSE
            + " ";

    public static final String KEY_WLAN_UID_TODAY_DETAIL = "wlan_uid_day_detail";
    public static final String KEY_WLAN_UID_MONTH_DETAIL = "wlan_uid_month_detail";
    public static final String DEFAULT_UID_DETAIL = "";
    /**
     * A lone separator used as the default for both WLAN uid detail strings, so a never-written
     * detail still reads as non-empty.
     */
    public static final String DEFAULT_UID_MOBILE_DETAIL = "|";
    public static final String DEFAULT_WLAN_UID_DETAIL = DEFAULT_UID_MOBILE_DETAIL;

    public static final String KEY_WLAN_INFO = "wlan_info";
    public static final String DEFAULT_WLAN_INFO = "";

    /**
     * Prefixes for values inside one SIM config string, for example "suite_month:0
     * sim_remind_percent:75 ". Each must be followed by its value and then a space for
     * getValueByKey and setValueByKey to work.
     */
    public static final String INIT_SIM_REMIND_PERCENT = "sim_remind_percent:";
    public static final String INIT_SIM_LIMIT_PERCENT = "sim_limit_percent:";
    public static final String INIT_SIM_SUITE_MONTH = "suite_month:";
    public static final String INIT_SIM_NUMBER = "number:";
    public static final String INIT_SIM_CLOSE_FREQUENCY = "close_frequency:";
    public static final String INIT_SIM_WARN_FREQUENCY = "warn_frequency:";

    public static final String KEY_CURRENT_UID_VALUE = "current_uid_value";
    public static final String DEFAULT_APP_DETAIL = " ";
    public static final String KEY_SIM1_INFO = "sim1_info";
    public static final String KEY_SIM2_INFO = "sim2_info";
    public static final String DEFAULT_SIM1_INFO = "";
    public static final String DEFAULT_SIM2_INFO = "";

    /**
     * Prefixes for WLAN usage values stored in the same "key:value " format as the SIM config
     * strings.
     */
    public static final String INIT_WLAN_MONTH_USED = "wlan_month_used:";
    public static final String INIT_WLAN_OLD_MONTH_USED = "wlan_old_month_used:";
    public static final String INIT_WLAN_DAY_USED = "wlan_day_used:";
    public static final String INIT_WLAN_OLD_DAY_USED = "wlan_today_before_used:";

    /**
     * Decides whether readCurUidDataFile parses the xt_qtaguid stats file or scans
     * /proc/uid_stat/. It is per process, is not persisted, and stays false until initMobileState
     * sets it.
     */
    private static boolean SupportXtQtaguid = false;

    private static final String SYMBOL_SPACE = " ";
    private static final String SYMBOL_COMMA = ",";
    /**
     * 60,000 ms, the window after the stored boot time during which isBoot returns true.
     */
    private static final int ONE_MINITE = 60 * 1000;
    private static final int TIME_MILLI_SECOND = 1000;
    private static final int TIME_SCALE = 60;

    /**
     * Column positions in each space-split line of the xt_qtaguid stats file. Only the interface,
     * acct, uid and byte columns are read; the packet and set columns are not used.
     */
    private static final int INDEX_IDX = 0;
    private static final int INDEX_IFACE = 1;
    private static final int INDEX_ACCT = 2;
    private static final int INDEX_UID = 3;
    private static final int INDEX_SET = 4;
    private static final int INDEX_RXBYTES = 5;
    private static final int INDEX_RXPACKETS = 6;
    private static final int INDEX_TXBYTES = 7;
    private static final int INDEX_TXPACKETS = 8;
    /**
     * Used when the KEY_UID_STATS_FILE system property is not set.
     */
    private static final String UID_STATS_FILE = "/proc/net/xt_qtaguid/stats";
    /** System property that points the per-uid stats at another file where the kernel has none. */
    public static final String KEY_UID_STATS_FILE = "nwm.uid.stats";
    /**
     * Each entry under this directory is named by a uid, and the byte files are joined onto it,
     * for example "/proc/uid_stat/10023/tcp_rcv".
     */
    private static final String MOBILE_UID_PATH = "/proc/uid_stat/";
    private static final String RX_BYTES = "/tcp_rcv";
    private static final String TX_BYTES = "/tcp_snd";

    // interface names counted as mobile traffic
    private static final String[] MOBILE_NETWORK_INTERFACES = new String[] {
        "ccmni0", "ccmni1", "ccmni2", // mtk
        "ccemni0", "ccemni1", "ccemni2", "veth0", "veth1", // sc
        "seth_td0", "seth_td1", "seth_td2",
        "rmnet0", "rmnet1", "rmnet2", "rmnet3", // qualcomm
        "rmnet4", "rmnet5", "rmnet6", "rmnet7",
        "rmnet_data0", "rmnet_data1", "rmnet_data2",
        "rmnet_data3", "rmnet_data4", "rmnet_data5", "rmnet_data6", "rmnet_data7",
        "cc3mni0", "cc3mni1", "cc3mni2"
    };


    /**
     * below only read on SDK 9 and lower
     */
    private static final String MOBILE_PATH[] = {
            "/sys/class/net/ccmni0/statistics/rx_bytes",
            "/sys/class/net/ccmni0/statistics/tx_bytes",

            "/sys/class/net/ccmni1/statistics/rx_bytes",
            "/sys/class/net/ccmni1/statistics/tx_bytes",

            "/sys/class/net/ccmni2/statistics/rx_bytes",
            "/sys/class/net/ccmni2/statistics/tx_bytes"
    };

    /**
     * Second group tried when judeSoftWarePlatfrom returns PHONE_TYPE_MTK, read only after a file
     * in MOBILE_PATH could not be opened. Each group lists receive and send counters, so summing
     * every entry gives total bytes.
     */
    private static final String MOBILE_PATH_2[] = {
            "/sys/class/net/ccemni0/statistics/rx_bytes",
            "/sys/class/net/ccemni0/statistics/tx_bytes",

            "/sys/class/net/ccemni1/statistics/rx_bytes",
            "/sys/class/net/ccemni1/statistics/tx_bytes",

            "/sys/class/net/ccemni2/statistics/rx_bytes",
            "/sys/class/net/ccemni2/statistics/tx_bytes",
    };

    /**
     * Third group on the PHONE_TYPE_MTK path, read only after MOBILE_PATH_2 also failed.
     */
    private static final String MOBILE_BACKUP_PATH[] = {
            "/sys/class/net/cc2mni0/statistics/rx_bytes",
            "/sys/class/net/cc2mni0/statistics/tx_bytes",

            "/sys/class/net/cc2mni1/statistics/rx_bytes",
            "/sys/class/net/cc2mni1/statistics/tx_bytes",

            "/sys/class/net/cc2mni2/statistics/rx_bytes",
            "/sys/class/net/cc2mni2/statistics/tx_bytes"
    };

    /**
     * Fallback group on the PHONE_TYPE_SC path, read after a file in SC_MOBILE_PATH could not be
     * opened.
     */
    private static final String MOBILE_BACKUP2_PATH[] = {
            "/sys/class/net/seth_td0/statistics/rx_bytes",
            "/sys/class/net/seth_td0/statistics/tx_bytes",

            "/sys/class/net/seth_td1/statistics/rx_bytes",
            "/sys/class/net/seth_td1/statistics/tx_bytes",

            "/sys/class/net/seth_td2/statistics/rx_bytes",
            "/sys/class/net/seth_td2/statistics/tx_bytes"
    };

    /**
     * Holds the receive counter of veth0 and the send counter of veth1; readCurMobileData adds the
     * two together.
     */
    private static final String SC_MOBILE_PATH[] = {
           "/sys/class/net/veth0/statistics/rx_bytes",
           "/sys/class/net/veth1/statistics/tx_bytes"
    };

    /**
     * Receive and send counters for rmnet0 to rmnet7, read when judeSoftWarePlatfrom returns
     * PHONE_TYPE_QCOM.
     */
    private static final String QCOM_MOBILE_PATH[] = {
            "/sys/class/net/rmnet0/statistics/rx_bytes",
            "/sys/class/net/rmnet0/statistics/tx_bytes",
            "/sys/class/net/rmnet1/statistics/rx_bytes",
            "/sys/class/net/rmnet1/statistics/tx_bytes",
            "/sys/class/net/rmnet2/statistics/rx_bytes",
            "/sys/class/net/rmnet2/statistics/tx_bytes",
            "/sys/class/net/rmnet3/statistics/rx_bytes",
            "/sys/class/net/rmnet3/statistics/tx_bytes",
            "/sys/class/net/rmnet4/statistics/rx_bytes",
            "/sys/class/net/rmnet4/statistics/tx_bytes",
            "/sys/class/net/rmnet5/statistics/rx_bytes",
            "/sys/class/net/rmnet5/statistics/tx_bytes",
            "/sys/class/net/rmnet6/statistics/rx_bytes",
            "/sys/class/net/rmnet6/statistics/tx_bytes",
            "/sys/class/net/rmnet7/statistics/rx_bytes",
            "/sys/class/net/rmnet7/statistics/tx_bytes"
    };

    /**
     * Order in which the groups are probed for any other platform; a group is used only when its
     * first file exists.
     */
    private static final String FILE_MOBILE_PATH[][] = {
            MOBILE_PATH,
            MOBILE_PATH_2,
            MOBILE_BACKUP_PATH,
            MOBILE_BACKUP2_PATH,
            SC_MOBILE_PATH,
            QCOM_MOBILE_PATH
    };

    /**
     * Null until the first readCurMobileData call on SDK 9 or lower picks a group. After that,
     * each call reads only this group, so the platform choice is made once per process.
     */
    private static String mMobilePath[] = null;
    private static final String WLAN_PATH[] = {
        "/sys/class/net/wlan0/statistics/rx_bytes",
        "/sys/class/net/wlan0/statistics/tx_bytes"
    };

    public static void setCurrentMonth(Context context, int currentMonth) {
        setSharedPreferences(context, KEY_CURRENT_MONTH, currentMonth);
    }

    public static int getCurrentMonth(Context context) {
        return getSharedPreferencesInt(context, KEY_CURRENT_MONTH, DEFAULT_CURRENT_MONTH);
    }

    public static void setCurrentUidValue(Context context, String uidDetail) {
        setSharedPreferences(context, KEY_CURRENT_UID_VALUE, uidDetail);
    }

    public static String getCurrentUidValue(Context context) {
        return getSharedPreferencesString(context, KEY_CURRENT_UID_VALUE, DEFAULT_UID_DETAIL);
    }

    /**
     * INIT_SETTING_NOTIFICATION is used here as a preference key of its own. It is stored apart
     * from the same prefix inside the KEY_PHONE_SETTING string.
     */
    public static void setNotificationSwitch(Context context, int notification) {
        setSharedPreferences(context, INIT_SETTING_NOTIFICATION, notification);
    }

    public static int getNotificationSwitch(Context context) {
        return getSharedPreferencesInt(context, INIT_SETTING_NOTIFICATION, DEFAULT_SETTING_NOTIFICATION);
    }

    public static void setAutoCloseSwitch(Context context, int autoclose) {
        setSharedPreferences(context, INIT_SETTING_AUTOCLOSE, autoclose);
    }

    public static int getAutoCloseSwitch(Context context) {
        return getSharedPreferencesInt(context, INIT_SETTING_AUTOCLOSE, DEFAULT_SETTING_AUTOCLOSE);
    }

    public static void setCurrentDay(Context context, int currentDay) {
        setSharedPreferences(context, KEY_CURRENT_DAY, currentDay);
    }

    public static int getCurrentDay(Context context) {
        return getSharedPreferencesInt(context, KEY_CURRENT_DAY, DEFAULT_CURRENT_DAY);
    }

    public static void setBootCompletedTime(Context context, long bootTime) {
        setSharedPreferences(context, KEY_BOOT_COMPLETED_TIME, bootTime);
    }

    public static long getBootCompletedTime(Context context) {
        return getSharedPreferencesLong(context, KEY_BOOT_COMPLETED_TIME, DEFAULT_BOOT_COMPLETED_TIME);
    }

    /**
     * The SIM serial number itself is the preference key, so this reads and writes the same entry
     * as setSim1ConfigInfo or setSim2ConfigInfo when the serial matches the stored one.
     */
    public static void setSimInfoBySerialNumber(Context context, String simsrialnumber, String info) {
        setSharedPreferences(context, simsrialnumber, info);
    }

    public static String getSimInfoBySerialNumber(Context context, String simsrialnumber) {
        return getSharedPreferencesString(context, simsrialnumber, DEFAULT_SIM_NUMBER);
    }

    public static void setSimNumberInfo(Context context, String key, String number) {
        setSharedPreferences(context, key, number);
    }

    public static String getSimNumberInfo(Context context, String key) {
        return getSharedPreferencesString(context, key, DEFAULT_SIM_NUMBER);
    }

    public static void setRunningSimId(Context context, int simId) {
        setSharedPreferences(context, KEY_SIM_ID, simId);
    }

    public static int getRunningSimId(Context context) {
        return getSharedPreferencesInt(context, KEY_SIM_ID, DEFAULT_SIM_ID);
    }

    public static void setAutoAdjustActiveData(Context context, String autoadjust) {
        setSharedPreferences(context, KEY_AUTO_ADJUST_ACTIVE_DATA, autoadjust);
    }

    public static String getAutoAdjustActiveData(Context context) {
        return getSharedPreferencesString(context, KEY_AUTO_ADJUST_ACTIVE_DATA, DEFAULT_SIM_INFO);
    }

    public static void setSim1Insert(Context context, boolean isInsert) {
        setSharedPreferences(context, KEY_SIM1_INSERT, isInsert);
    }

    /**
     * Defaults to true, so until a state is stored both slots count as inserted, and
     * getIsSimSuitChange then checks both SIM configs.
     */
    public static boolean getSim1Insert(Context context) {
        return getSharedPreferencesBoolean(context, KEY_SIM1_INSERT, true);
    }

    public static void setSim2Insert(Context context, boolean isInsert) {
        setSharedPreferences(context, KEY_SIM2_INSERT, isInsert);
    }

    public static boolean getSim2Insert(Context context) {
        return getSharedPreferencesBoolean(context, KEY_SIM2_INSERT, true);
    }

    public static void setSim1SerialNumber(Context context, String serialnumber) {
        setSharedPreferences(context, KEY_SIM1_NUMBER, serialnumber);
    }

    public static String getSim1SerialNumber(Context context) {
        return getSharedPreferencesString(context, KEY_SIM1_NUMBER, "");
    }

    public static void setSim2SerialNumber(Context context, String serialnumber) {
        setSharedPreferences(context, KEY_SIM2_NUMBER, serialnumber);
    }

    public static String getSim2SerialNumber(Context context) {
        return getSharedPreferencesString(context, KEY_SIM2_NUMBER, "");
    }

    public static void setSim1Operator(Context context, String operatorname) {
        setSharedPreferences(context, KEY_SIM1_OPERATOR, operatorname);
    }

    /**
     * The default label depends on isSingleSIMProject, so the first call in a process may run the
     * whole single-SIM detection, including reading an asset and system properties.
     */
    public static String getSim1Operator(Context context) {
        if (NWM_Utils.isSingleSIMProject(context)) {
            return getSharedPreferencesString(context, KEY_SIM1_OPERATOR,
                    context.getString(R.string.nwm_sim_single_text));
        } else {
            return getSharedPreferencesString(context, KEY_SIM1_OPERATOR,
                    context.getString(R.string.nwm_sim1_text));
        }
    }

    public static void setSim2Operator(Context context, String operatorname) {
        setSharedPreferences(context, KEY_SIM2_OPERATOR, operatorname);
    }

    public static String getSim2Operator(Context context) {
        return getSharedPreferencesString(context, KEY_SIM2_OPERATOR, context.getString(R.string.nwm_sim2_text));
    }

    public static void setPhoneSetting(Context context, String setting) {
        setSharedPreferences(context, KEY_PHONE_SETTING, setting);
    }

    public static String getPhoneSetting(Context context) {
        return getSharedPreferencesString(context, KEY_PHONE_SETTING, DEFAULT_PHONE_SETTING);
    }

    public static void setWlanUidTodayDetail(Context context, String uidData) {
        setSharedPreferences(context, KEY_WLAN_UID_TODAY_DETAIL, uidData);
    }

    public static String getWlanUidTodayDetail(Context context) {
        return getSharedPreferencesString(context, KEY_WLAN_UID_TODAY_DETAIL, DEFAULT_WLAN_UID_DETAIL);
    }

    public static String getWlanUidMonthDetail(Context context) {
        return getSharedPreferencesString(context, KEY_WLAN_UID_MONTH_DETAIL, DEFAULT_UID_MOBILE_DETAIL);
    }

    public static void setWlanUidMonthDetail(Context context, String uidMonth) {
        setSharedPreferences(context, KEY_WLAN_UID_MONTH_DETAIL, uidMonth);
    }

    public static String getWlanInfo(Context context) {
        return getSharedPreferencesString(context, KEY_WLAN_INFO, DEFAULT_WLAN_INFO);
    }

    public static void setWlanInfo(Context context, String wlanInfo) {
        setSharedPreferences(context, KEY_WLAN_INFO, wlanInfo);
    }

    /**
     * Returns 0 until setFirstBoot has stored a value.
     */
    public static int getFirstBoot(Context ctx) {
        int ret = getSharedPreferencesInt(ctx, KEY_FIRSTBOOT, 0);
        return ret;
    }

    public static void setFirstBoot(Context ctx, int first) {
        setSharedPreferences(ctx, KEY_FIRSTBOOT, first);
    }

    public static long getBootTime(Context ctx) {
        long ret = getSharedPreferencesLong(ctx, KEY_BOOTTIME, 0);
        return ret;
    }

    public static void setBootTime(Context ctx, long time) {
        setSharedPreferences(ctx, KEY_BOOTTIME, time);
    }

    public static int getStartControlTime(Context ctx) {
        int ret = getSharedPreferencesInt(ctx, KEY_STARTTIME, START_CONTROL_TIME);
        return ret;
    }

    public static void setStartControlTime(Context ctx, int control) {
        setSharedPreferences(ctx, KEY_STARTTIME, control);
    }

    public static int getNetworkVersion(Context ctx) {
        return getSharedPreferencesInt(ctx, KEY_VERSION, 0);
    }

    public static void setNetworkVersion(Context ctx, int version) {
        setSharedPreferences(ctx, KEY_VERSION, version);
    }

    public static String getReadPermission(Context ctx) {
        String ret = getSharedPreferencesString(ctx, KEY_READPERMISSION, "");
        return ret;
    }

    public static void setReadPermission(Context ctx, String permission) {
        setSharedPreferences(ctx, KEY_READPERMISSION, permission);
    }

    public static String getSingleProject(Context ctx) {
        return getSharedPreferencesString(ctx, KEY_SINGLEPROJECT, "");
    }

    public static void setSingleProject(Context ctx, String singleproject) {
        setSharedPreferences(ctx, KEY_SINGLEPROJECT, singleproject);
    }

    /**
     * Defaults to true, so a device with nothing stored is treated as multi-SIM here.
     */
    public static boolean getPhoneMultSim(Context ctx) {
        return getSharedPreferencesBoolean(ctx, KEY_PHONE_MULT_SIM, true);
    }

    public static void setPhoneMultSim(Context ctx, boolean simultenabled) {
        setSharedPreferences(ctx, KEY_PHONE_MULT_SIM, simultenabled);
    }

    /**
     * Class-level synchronized only orders callers inside one process. MODE_MULTI_PROCESS makes
     * getSharedPreferences check the file for changes written by other processes each time it is
     * opened.
     */
    private static synchronized void setSharedPreferences(Context context, String key, boolean value) {
        SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(NETWORK_SETTING,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putBoolean(key, value);
        // commit writes on the calling thread and returns only after the file is written; its
        // boolean result is not checked.
        editor.commit();
        editor.apply();
    }

    private static synchronized boolean getSharedPreferencesBoolean(Context context, String key, boolean default_value) {
        SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(NETWORK_SETTING,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sprefs.getBoolean(key, default_value);
    }

    /**
     * Each typed setter pairs with the getter of the same type; SharedPreferences throws
     * ClassCastException when a key is read as a different type than it was written.
     */
    private static synchronized void setSharedPreferences(Context context, String key, int value) {
        SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(NETWORK_SETTING,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A key written with putLong or putString makes getInt throw ClassCastException, so KEY_*
     * names must not be reused across types.
     */
    private static synchronized int getSharedPreferencesInt(Context context, String key, int default_value) {
        SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(NETWORK_SETTING,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sprefs.getInt(key, default_value);
    }

    private static synchronized void setSharedPreferences(Context context, String key, long value) {
        SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(NETWORK_SETTING,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private static synchronized long getSharedPreferencesLong(Context context, String key, long default_value) {
        SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(NETWORK_SETTING,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sprefs.getLong(key, default_value);
    }

    /**
     * Used both for fixed keys and for SIM serial numbers as keys. A null value makes the editor
     * remove the key instead of storing it.
     */
    private static synchronized void setSharedPreferences(Context context, String key, String value) {
        SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(NETWORK_SETTING,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static synchronized String getSharedPreferencesString(Context context, String key, String defalutvalue) {
        SharedPreferences sprefs = context.getApplicationContext().getSharedPreferences(NETWORK_SETTING,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sprefs.getString(key, defalutvalue);
    }

    /**
     * 1024
     * 1024*1024
     * for show as K, M, G
     */

    public static String getUsefulString(long valueLong, long measureLong) {
        // The result has no unit appended, except the "0K" returned for a zero value or a zero
        // measure. An exact multiple is shown as a whole number, for example 2048 and 1024 give
        // "2".
        String strLong = "";
        double valueDouble = (double) valueLong;
        DecimalFormat df = new DecimalFormat("0.0");

        if ((valueLong != 0) && (measureLong != 0)) {
            // A negative value never has a positive remainder, so it always takes the whole-number
            // branch below.
            if ((valueLong % measureLong) > 0) {
                String tempS = df.format((valueDouble / measureLong));
                int indexDian = tempS.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator());
                // With the "0.0" pattern, a 0 at or after the separator means the single decimal
                // digit is zero, so the decimal part is dropped. For example, 10241/1024 formats
                // as "10.0" and becomes "10", while 1536/1024 gives "1.5" and is kept.
                if (tempS.indexOf("0", indexDian) != -1) {
                    strLong = tempS.substring(0, indexDian);
                } else {
                    if (tempS.indexOf("0", tempS.length() - 1) != -1) {
                        strLong = tempS.substring(0, tempS.length() - 1);
                    } else {
                        strLong = tempS;
                    }
                }
            } else {
                strLong = valueLong / measureLong + "";
            }
        } else {
            strLong = "0K";
        }
        return strLong;
    }

    /**
     * Values up to 500 show "0", and values up to 102400 show "0.1" whatever the measure is.
     * Larger ones are divided and formatted to one decimal: 3145728/1048576 gives "3.0" and
     * returns "3", while 5500000/1048576 gives "5.2".
     */
    public static String getUsefulStringM(long valueLong, long measureLong) {
        String strLong = "";
        double valueDouble = (double) valueLong;
        DecimalFormat df = new DecimalFormat("0.0");

        if ((valueLong != 0) && (measureLong != 0)) {

            if (valueLong <= 500) {
                strLong = "0";
            } else if (valueLong <= 102400) {
                strLong = "0.1";
            } else {
                String tempS = df.format((valueDouble / measureLong));
                // The search is for a literal '.', so where the default locale formats with
                // another separator, indexDian is -1 and the formatted text is returned as it is.
                int indexDian = tempS.indexOf(".");
                if (indexDian == -1) {
                    strLong = tempS;
                } else {
                    if (tempS.indexOf("0", indexDian) != -1) {
                        strLong = tempS.substring(0, indexDian);
                    } else {
                        strLong = tempS;
                    }
                }
            }

        } else {
            strLong = "0";
        }
        return strLong;

    }

    /**
     * Formats to two decimals and drops them only when both are zero. For example,
     * 2147483648/1073741824 gives "2.00" and returns "2", while 1610612736/1073741824 gives
     * "1.50", which is kept.
     */
    public static String getUsefulStringG(long valueLong, long measureLong) {
        String strLong = "";
        double valueDouble = (double) valueLong;
        DecimalFormat df = new DecimalFormat("0.00");

        if ((valueLong != 0) && (measureLong != 0)) {

            String tempS = df.format((valueDouble / measureLong));
            int indexDian = tempS.indexOf(".");
            if (indexDian == -1) {
                strLong = tempS;
            } else {
                if (tempS.indexOf("00", indexDian) != -1) {
                    strLong = tempS.substring(0, indexDian);
                } else {
                    strLong = tempS;
                }

            }

        } else {
            strLong = "0";
        }
        return strLong;
    }

    /**
     * Bands, traced: at least 1073741824 bytes uses GB, for example 2147483648 gives "2GB". From
     * 1000 to 102400 getUsefulStringM always yields "0.1MB", from 501 to 999 gives "0.01MB", and
     * 500 or below, including negatives, gives "0MB".
     */
    public static String getFlowStringByLong(long dataValue) {
        String flowStr = "";
        if (dataValue >= 1073741824L) {
            flowStr = getUsefulStringG(dataValue, 1073741824L) + "GB";
        } else {
            if (dataValue >= 1000L) {
                flowStr = getUsefulStringM(dataValue, 1048576L) + "MB";
            } else {
                if (dataValue > 500L) {
                    flowStr = "0.01MB";
                } else {
                    flowStr = "0MB";
                }
            }
        }

        return flowStr;
    }

    /**
     * Same bands as getFlowStringByLong, but it returns the number in element 0 and the unit in
     * element 1, so callers can style them separately; both elements are always set.
     */
    public static String[] getFlowStringArrayByLong(long dataValue) {
        String[] flowArray = new String[2];
        flowArray[0] = "";
        flowArray[1] = "";
        if (dataValue >= 1073741824L) {

            flowArray[0] = getUsefulStringG(dataValue, 1073741824L);
            flowArray[1] = "GB";

        } else {
            if (dataValue >= 1000L) {

                flowArray[0] = getUsefulStringM(dataValue, 1048576L);
                flowArray[1] = "MB";

            } else {
                if (dataValue > 500L) {

                    flowArray[0] = "0.01";
                    flowArray[1] = "MB";
                } else {

                    flowArray[0] = "0";
                    flowArray[1] = "MB";
                }
            }
        }

        return flowArray;
    }

    /**
     * Always keeps two decimals, for example 50 and 1024 give "0.05", and returns "0" for a zero
     * value or measure.
     */
    public static String getPrecise1UsefulString(long valueLong, long measureLong) {
        String strLong = "";
        double valueDouble = (double) valueLong;
        DecimalFormat df = new DecimalFormat("0.00");

        if ((valueLong != 0) && (measureLong != 0)) {
            strLong = df.format((valueDouble / measureLong));
        } else {
            strLong = "0";
        }
        return strLong;
    }

    /**
     * One-decimal form of getPrecise1UsefulString, for example 500 and 1024 give "0.5".
     */
    public static String getPrecise2UsefulString(long valueLong, long measureLong) {
        String strLong = "";
        double valueDouble = (double) valueLong;
        DecimalFormat df = new DecimalFormat("0.0");

        if ((valueLong != 0) && (measureLong != 0)) {
            strLong = df.format((valueDouble / measureLong));
        } else {
            strLong = "0";
        }
        return strLong;
    }

    /**
     * Traced bands: 0 or less gives "0 MB", 1 to 100 uses two decimals of KB (50 gives "0.05 KB"),
     * 101 to 102399 uses one decimal of KB (500 gives "0.5 KB"), from 102400 one decimal of MB
     * (204800 gives "0.2 MB"), and from 1073741824 two decimals of GB.
     */
    public static String getPreciseFlowStringByLong(long dataValue) {
        String flowStr = "";
        if (dataValue >= 1073741824L) {
            flowStr = getPrecise1UsefulString(dataValue, 1073741824L) + " GB";
        } else {
            if (dataValue >= 102400L) {
                flowStr = getPrecise2UsefulString(dataValue, 1048576L) + " MB";
            } else {
                if (dataValue > 100L) {
                    flowStr = getPrecise2UsefulString(dataValue, 1024L) + " KB";
                } else {
                    if (dataValue > 0) {
                        flowStr = getPrecise1UsefulString(dataValue, 1024L) + " KB";
                    } else {
                        flowStr = "0 MB";
                    }
                }
            }
        }

        return flowStr;
    }

    /**
     * Reads the number after the first occurrence of key up to the next space. For example,
     * "suite_month:0 sim_remind_percent:75 " with key "sim_remind_percent:" gives 75. It returns 0
     * for null data, a missing key, an empty value or a value with no space after it.
     */
    public static long getValueByKey(String data, String key) {
        long value = 0;
        String realvalueString;
        // indexOf matches anywhere, so a key that also ends a longer key would match inside that
        // one if it appears first.
        if (data != null && (data.indexOf(key)) >= 0) {
            int indexData = data.indexOf(key) + key.length();
            int indexSpace = data.indexOf(" ", indexData);
            if (indexSpace > indexData) {
                realvalueString = data.substring(indexData, indexSpace);
                if (realvalueString != null) {
                    // A non-numeric value throws NumberFormatException to the caller, because
                    // nothing here catches it.
                    value = Long.parseLong(realvalueString);
                }
            }
        }
        return value;
    }

    /**
     * Same lookup as getValueByKey, but it returns the raw text. Because of the >= test, an empty
     * value between the key and the space yields "" just as a missing key does.
     */
    public static String getStringValueByKey(String data, String key) {
        String realvalueString = "";
        if (data != null && (data.indexOf(key)) >= 0) {
            int indexData = data.indexOf(key) + key.length();
            int indexSpace = data.indexOf(" ", indexData);
            if (indexSpace >= indexData) {
                realvalueString = data.substring(indexData, indexSpace);
            }
        }
        return realvalueString;
    }

    /**
     * Replaces only the text between key and the next space, keeping the rest. For example,
     * "suite_month:0 number:5 " with key "suite_month:" and 2048 becomes "suite_month:2048
     * number:5 ". The key must already be present, since nothing is appended; null data returns
     * "".
     */
    public static String setValueByKey(String data, String key, long value) {
        String newData = "";
        if (data != null) {
            int indexData = data.indexOf(key) + key.length();
            int indexSpace = data.indexOf(" ", indexData);
            // This long overload requires a non-empty existing value; an empty one leaves data
            // unchanged. The String overload below accepts an empty value.
            if (indexSpace > indexData) {
                newData = newData + data.substring(0, indexData);
                newData = newData + value;
                newData = newData + data.substring(indexSpace);
            } else {
                newData = data;
            }
        }
        return newData;
    }

    /**
     * The String form of setValueByKey. It also replaces an empty existing value, so "number: "
     * with key "number:" and "5" becomes "number:5 ".
     */
    public static String setValueByKey(String data, String key, String value) {
        String newData = "";
        if (data != null) {
            int indexData = data.indexOf(key) + key.length();
            int indexSpace = data.indexOf(" ", indexData);
            if (indexSpace >= indexData) {
                newData = newData + data.substring(0, indexData);
                newData = newData + value;
                newData = newData + data.substring(indexSpace);
            } else {
                newData = data;
            }
        }
        return newData;
    }

    /**
     * Returns total mobile bytes received plus sent. On SDK 10 and above it asks TrafficStats.
     * Below that it sums sysfs counters from a platform-specific group, which is picked on the
     * first call and kept in mMobilePath for later calls.
     */
    public static long readCurMobileData() {
        long totle = 0;

        // TrafficStats reports UNSUPPORTED, which is -1, for a counter the device cannot provide,
        // so this sum can be negative.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            totle = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
            NWM_LogUtil.Logd(TAG, "readCurMobileData totle:" + totle);

        } else {
            // The first call has to choose a file group. Each platform branch tries its groups in
            // order and stores the one it ended on.
            if (mMobilePath == null) {
                // if invoke this function initially
                if (NWM_PhoneInfoUtils.judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_SC) {

                    // Becomes false when an SC file cannot be opened. Bytes already added from
                    // earlier files stay in totle, and the fallback files are then added on top.
                    boolean havecalData = true;

                    for (int i = 0; i < SC_MOBILE_PATH.length; i++) {

                        String infoPath = SC_MOBILE_PATH[i];
                        String readInfo = "";
                        try {

                            FileReader fr = new FileReader(infoPath);

                            int read;
                            while ((read = fr.read()) != -1) {
                                // Keeps only ASCII digits and appends each as its numeric value,
                                // so a file holding "12345\n" yields "12345".
                                if ((read >= '0') && (read < '9' + 1)) {
                                    readInfo = readInfo + (read - '0');
                                }

                            }
                            fr.close();

                        } catch (Exception e) {
                            // error file not exist
                            havecalData = false;
                            break;
                        }

                        if (readInfo.length() > 0) {
                            // A NumberFormatException from parseLong is outside the try block, so
                            // it reaches the caller.
                            totle = totle + Long.parseLong(readInfo);
                        }
                    }
                    // store the mobile path
                    mMobilePath = SC_MOBILE_PATH;
                    // The fallback loop sets mMobilePath on its first pass, so later calls read
                    // the seth_td group even if its files also fail.
                    if (!havecalData) {
                        // sc paths not readable, try the seth_td paths
                        for (int i = 0; i < MOBILE_BACKUP2_PATH.length; i++) {
                            mMobilePath = MOBILE_BACKUP2_PATH;
                            String infoPath = MOBILE_BACKUP2_PATH[i];
                            String readInfo = "";
                            try {

                                FileReader fr = new FileReader(infoPath);

                                int read;
                                while ((read = fr.read()) != -1) {
                                    if ((read >= '0') && (read < '9' + 1)) {
                                        readInfo = readInfo + (read - '0');
                                    }

                                }
                                fr.close();

                            } catch (Exception e) {
                                break;
                            }

                            if (readInfo.length() > 0) {
                                totle = totle + Long.parseLong(readInfo);
                            }
                        }
                    }

                    return totle;

                } else if (NWM_PhoneInfoUtils.judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_QCOM) {

                    // Stops at the first unreadable file but keeps the partial sum, and caches
                    // this group either way.
                    for (int i = 0; i < QCOM_MOBILE_PATH.length; i++) {

                        String infoPath = QCOM_MOBILE_PATH[i];
                        String readInfo = "";
                        try {

                            FileReader fr = new FileReader(infoPath);

                            int read;
                            while ((read = fr.read()) != -1) {
                                if ((read >= '0') && (read < '9' + 1)) {
                                    readInfo = readInfo + (read - '0');
                                }

                            }
                            fr.close();

                        } catch (Exception e) {
                            // error file not exist
                            break;
                        }

                        if (readInfo.length() > 0) {
                            totle = totle + Long.parseLong(readInfo);
                        }
                    }
                    // store mobile path
                    mMobilePath = QCOM_MOBILE_PATH;
                    return totle;
                } else if (NWM_PhoneInfoUtils.judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_MTK) {
                    boolean havecalData = true;
                    for (int i = 0; i < MOBILE_PATH.length; i++) {
                        mMobilePath = MOBILE_PATH;
                        String infoPath = MOBILE_PATH[i];
                        String readInfo = "";
                        try {

                        FileReader fr = new FileReader(infoPath);

                        int read;
                        while ((read = fr.read()) != -1) {

                            if ((read >= '0') && (read < '9' + 1)) {
                                readInfo = readInfo + (read - '0');
                            }

                        }
                        fr.close();

                        } catch (Exception e) {
                        // error file not exist
                        havecalData = false;
                        break;
                        }

                        if (readInfo.length() > 0) {
                            totle = totle + Long.parseLong(readInfo);
                        }
                    }

                    if (!havecalData) {
                        // ccmni paths not readable, try the ccemni paths
                        for (int i = 0; i < MOBILE_PATH_2.length; i++) {
                            // Reset on every pass, so after the loop the flag is false only if a
                            // file in MOBILE_PATH_2 failed to open.
                            havecalData = true;
                            mMobilePath = MOBILE_PATH_2;
                            String infoPath = MOBILE_PATH_2[i];
                            String readInfo = "";
                            try {

                                FileReader fr = new FileReader(infoPath);

                                int read;
                                while ((read = fr.read()) != -1) {

                                    if ((read >= '0') && (read < '9' + 1)) {
                                        readInfo = readInfo + (read - '0');
                                    }

                                }
                                fr.close();

                            } catch (Exception e) {
                                // error file not exist
                                havecalData = false;
                                break;
                            }

                            if (readInfo.length() > 0) {
                                totle = totle + Long.parseLong(readInfo);
                            }
                        }
                    }

                    // This branch does not return early; the sum falls through to the return at
                    // the end of the method.
                    if (!havecalData) {
                        for (int i = 0; i < MOBILE_BACKUP_PATH.length; i++) {
                            mMobilePath = MOBILE_BACKUP_PATH;
                            String infoPath = MOBILE_BACKUP_PATH[i];
                            String readInfo = "";
                            try {

                                FileReader fr = new FileReader(infoPath);

                                int read;
                                while ((read = fr.read()) != -1) {

                                    if ((read >= '0') && (read < '9' + 1)) {
                                        readInfo = readInfo + (read - '0');
                                    }

                                }
                                fr.close();

                            } catch (Exception e) {
                                break;
                            }

                            if (readInfo.length() > 0) {
                                totle = totle + Long.parseLong(readInfo);
                            }
                        }
                    }

                } else {

                    // Does not stop at the first match. Every group whose first file exists is
                    // added to totle, and mMobilePath ends up as the last such group.
                    for (int k = 0; k < FILE_MOBILE_PATH.length; k++) {

                        String[] filepath = FILE_MOBILE_PATH[k];

                        // Missing files are skipped with a quick existence check rather than by
                        // catching the open failure.
                        boolean fileExist = new File(filepath[0]).exists();
                        if (!fileExist) {
                            continue;
                        }
                        mMobilePath = filepath;

                        for (int i = 0; i < filepath.length; i++) {
                            String readInfo = "";
                            boolean exist = new File(filepath[i]).exists();
                            if (!exist) {
                                continue;
                            }

                            try {
                                FileReader fr = new FileReader(filepath[i]);

                                int read;
                                while ((read = fr.read()) != -1) {

                                    if ((read >= '0') && (read < '9' + 1)) {
                                        readInfo = readInfo + (read - '0');
                                    }

                                }
                                fr.close();

                            } catch (Exception e) {
                                break;
                            }

                            if (readInfo.length() > 0) {
                                totle = totle + Long.parseLong(readInfo);
                            }
                        }

                    }
                }
            } else {
                // not the first time
                for (int i = 0; i < mMobilePath.length; i++) {
                    String infoPath = mMobilePath[i];
                    String readInfo = "";

                    // A cached file that has since gone away is skipped, but one that exists and
                    // fails to read ends the loop.
                    if (!new File(mMobilePath[i]).exists()) {
                        continue;
                    }
                    try {

                        FileReader fr = new FileReader(infoPath);

                        int read;
                        while ((read = fr.read()) != -1) {

                            if ((read >= '0') && (read < '9' + 1)) {
                                readInfo = readInfo + (read - '0');
                            }

                        }
                        fr.close();

                    } catch (Exception e) {
                        // error file not exist
                        break;
                    }

                    if (readInfo.length() > 0) {
                        totle = totle + Long.parseLong(readInfo);
                    }
                }
            }
        }

        return totle;
    }

    /**
     * Sums receive and send bytes of every "wifi" row the DAO returns for the current date, or 0
     * when it returns nothing, so the result comes from stored records and not from live counters.
     */
    public static long readCurWlanData(Context context) {

        long totle = 0;
        String date = NWM_DBUtils.getCurrentDate();

        // NWM_DBUtils.getCurrentDate supplies the date for the row lookup, so totals are limited
        // to whatever period the DAO ties to that date.
        List<NWM_TrafficAppModel> appsList = NWM_DBTableDAO.getDao(context).getTrafficAppsDetailMonth(null,
                "wifi", date);
        if (appsList == null || appsList.size() == 0) {
            return totle;
        }

        NWM_TrafficAppModel app;
        for (int i = 0; i < appsList.size(); i++) {

            app = appsList.get(i);
            totle += app.getRX();
            totle += app.getTX();
        }

        return totle;
    }

    /**
     * Builds one model per uid directory that maps to an app name, with bytes from the tcp_rcv and
     * tcp_snd files. The models' type is not set, unlike those from the xt_qtaguid path.
     */
    public static List<NWM_TrafficAppModel> readCurUidMobileData(Context context) {

        List<NWM_TrafficAppModel> dataList = new ArrayList<NWM_TrafficAppModel>();
        NWM_TrafficAppModel model;

        String mainPath = MOBILE_UID_PATH;
        File mainFile = new File(mainPath);
        File[] files;
        String rxPath = "";
        String txPath = "";

        // A missing directory, or a listing that returns null, gives an empty list rather than
        // null.
        if (mainFile == null || !mainFile.exists() || !mainFile.isDirectory()) {
            return dataList;
        }

        files = mainFile.listFiles();
        if (files == null) {
            return dataList;
        }

        try {
        for (int i = 0; i < files.length; i++) {

            // readFileData returns 0 for a missing file, so a uid with only one of the two files
            // still gets a model.
            rxPath = MOBILE_UID_PATH + files[i].getName() + RX_BYTES;
            long rxValue = readFileData(rxPath);
            txPath = MOBILE_UID_PATH + files[i].getName() + TX_BYTES;
            long txValue = readFileData(txPath);
            // Integer.valueOf throws for a directory name that is not a number. The catch below
            // then returns the models built so far, so later entries are not read.
            String name = NWM_PhoneInfoUtils.getNameByUid(context, Integer.valueOf(files[i].getName()));

            if (TextUtils.isEmpty(name)) {
                continue;
            } else {
                model = new NWM_TrafficAppModel();
                model.setAppName(name);
                model.setRX(rxValue);
                model.setTX(txValue);
                dataList.add(model);
                NWM_LogUtil.Logd(TAG, "name:" + name + ",rxValue:" + rxValue + ",txValue:" + txValue);
            }
        }
        } catch (Exception e) {
            return dataList;
        }

        return dataList;
    }

    /**
     * whether the interface name is one of the mobile network interfaces
     */
    private static boolean isContainIfaceString(String iface) {
        // Exact, case-sensitive match against the mobile interface list; iface must be non-null.
        boolean contain = false;
        for (int i = 0; i < MOBILE_NETWORK_INTERFACES.length; i++) {
            if (iface.equals(MOBILE_NETWORK_INTERFACES[i])) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * When the flag is set, parses the stats file into per-app models tagged "mobile" or "wifi",
     * merging rows with the same name and type. Otherwise it falls back to readCurUidMobileData,
     * whose models carry no type.
     */
    public static List<NWM_TrafficAppModel> readCurUidDataFile(Context context) {
        List<NWM_TrafficAppModel> dataList = new ArrayList<NWM_TrafficAppModel>();
        if (getAndroidSupportXtQtaguid()) {
            NWM_TrafficAppModel model;
            String str = null;
            BufferedReader reader = null;
            boolean exit = false;
            try {
                // The KEY_UID_STATS_FILE system property can point at another file; without it the
                // default kernel path is read.
                File file = new File(System.getProperty(KEY_UID_STATS_FILE, UID_STATS_FILE));
                if (file == null || !file.exists()) {
                    exit = true;
                } else {
                    reader = new BufferedReader(new FileReader(file));
                    int index = 0;
                    while ((str = reader.readLine()) != null) {
                        // index only tells the header line apart from the data lines, so the
                        // continue at the empty-name check, which skips the increment, changes
                        // nothing after the first line.
                        if (index != 0) {
                            // Splitting on a single space assumes exactly one space between
                            // columns. A short line throws ArrayIndexOutOfBoundsException, which
                            // ends parsing with the rows gathered so far.
                            String tempstring[] = str.split(SYMBOL_SPACE);
                            String type = "";
                            int uid = Integer.parseInt(tempstring[INDEX_UID]);
                            long rxValue = Long.parseLong(tempstring[INDEX_RXBYTES]);
                            long txValue = Long.parseLong(tempstring[INDEX_TXBYTES]);

                            // Interfaces that are neither in the mobile list nor contain "wlan"
                            // keep an empty type, and the filter below drops them.
                            if (isContainIfaceString(tempstring[INDEX_IFACE])) {
                                type = "mobile";
                            } else if (tempstring[INDEX_IFACE].contains("wlan")) {
                                type = "wifi";
                            }

                            String acct = tempstring[INDEX_ACCT];
                            NWM_LogUtil.Logd(TAG, "pengk str:" + str);

                            // Keeps a row only when acct is "0x0" and the interface type was
                            // recognised; every other row is skipped.
                            if (!(("0x0".equals(acct)) && !TextUtils
                                    .isEmpty(type))) {
                                index++;
                                continue;
                            }
                            String name = NWM_PhoneInfoUtils.getNameByUid(context, Integer.valueOf(uid));

                            // Uids with no resolvable name are dropped rather than listed under a
                            // number.
                            if (TextUtils.isEmpty(name)) {
                                continue;
                            }
                            // Rows for the same app name and type are summed into one model. For
                            // example, two wlan0 rows for one uid with 100 and 50 received bytes
                            // become one "wifi" model with 150.
                            boolean exite = false;
                            for (int i = 0; i < dataList.size(); i++) {
                                NWM_TrafficAppModel existmodel = dataList.get(i);
                                if (existmodel == null) {
                                    continue;
                                }

                                if (existmodel.getAppName().equals(name)
                                        && existmodel.getType().equals(type)) {
                                    long rxOldBytes = existmodel.getRX();
                                    long txOldBytes = existmodel.getTX();
                                    existmodel.setRX(rxOldBytes + rxValue);
                                    existmodel.setTX(txOldBytes + txValue);
                                    exite = true;
                                    break;
                                }
                            }

                            if (!exite) {
                                model = new NWM_TrafficAppModel();
                                model.setAppName(name);
                                model.setRX(rxValue);
                                model.setTX(txValue);
                                model.setType(type);
                                dataList.add(model);
                            }

                        }
                        index++;
                    }
                }
            } catch (Exception e) {
                // A missing file, a parse error or a short line all end in the finally block
                // below, which returns whatever was collected.
                exit = true;
            } finally {
                try {
                    if (reader != null)
                        reader.close();
                    // Returning from inside finally discards any pending exception, so the caller
                    // always gets a list.
                    if (exit) {
                        return dataList;
                    }
                } catch (Exception e) {
                    return dataList;
                }
            }
        } else {
            // Reached when initMobileState has not set the flag, including when it has not run yet
            // in this process.
            dataList = readCurUidMobileData(context);
        }

        return dataList;
    }

    /**
     * Returns the digits of a file read as one number, for example "1024\n" gives 1024, or 0 when
     * the file is missing or holds no digits. Read errors are swallowed, so a partial read parses
     * whatever digits arrived.
     */
    public static long readFileData(String infoPath) {
        long value = 0;
        String readInfo = "";
        try {
            File file = new File(infoPath);
            if (file == null || !file.exists()) {
                return value;
            }
            FileReader fr = new FileReader(file);
            int read;
            while ((read = fr.read()) != -1) {
                if ((read >= '0') && (read < '9' + 1)) {
                    readInfo = readInfo + (read - '0');
                }
            }
            fr.close();
        } catch (Exception e) {
        }

        // More than 19 digits overflow a long, and parseLong then throws NumberFormatException
        // outside the try.
        if (readInfo.length() > 0) {
            value = Long.parseLong(readInfo);
        }

        return value;
    }

    /**
     * Refreshes the stored data-connection SIM id, shows the auto-close toast after boot, and sets
     * the static xt_qtaguid flag. Call it in each process before readCurUidDataFile, since the
     * flag is not persisted.
     */
    public static void initMobileState(Context ctx, boolean bootComplete) {

        int oldsimid = NWM_Utils.getRunningSimId(ctx);
        int simid = NWM_PhoneInfoUtils.getSimIdMobileDataConnect(ctx);
        // Writing only on change avoids a synchronous commit when nothing moved.
        if (oldsimid != simid) {
            NWM_Utils.setRunningSimId(ctx, simid);
        }

        if (bootComplete) {
            NWM_MonitorNotication.toastSimNeedAutoClose(ctx);
        }

        // without /proc/uid_stat/, use xt_qtaguid stats from SDK 17 on
        String mainPath = MOBILE_UID_PATH;
        File mainFile = new File(mainPath);

        // The flag becomes true only when /proc/uid_stat/ is absent and the SDK level is 17 or
        // higher; an existing directory always keeps the uid_stat path.
        if (!mainFile.exists()) {
            int version = 0;
            try {
                // Build.VERSION.SDK is a string. If it fails to parse, version stays 0 and the
                // flag is set false.
                version = Integer.valueOf(Build.VERSION.SDK);
            } catch (NumberFormatException e) {
            }
            if (version >= 17) {
                setAndroidSupportXtQtaguid(true);
            } else {
                setAndroidSupportXtQtaguid(false);
            }
        } else {
            setAndroidSupportXtQtaguid(false);
        }
    }

    public static void setAndroidSupportXtQtaguid(boolean issupport) {
        SupportXtQtaguid = issupport;
    }

    public static boolean getAndroidSupportXtQtaguid() {
        return SupportXtQtaguid;
    }

    /**
     * True when no more than 60,000 ms have passed since the stored boot time. For example, boot
     * at 1,000,000 and now at 1,030,000 gives 30,000, so it is true. A stored time later than now
     * also gives true, because the difference is negative.
     */
    public static boolean isBoot(Context context){
        boolean isBoot;
        long currentTime = System.currentTimeMillis();
        long bootTime = NWM_Utils.getBootCompletedTime(context);
        if (currentTime - bootTime > ONE_MINITE) {
            isBoot = false;
        } else {
            isBoot = true;
        }
        return isBoot;
    }

    /**
     * Once isInitSingleProjcet is true, isSingleSIMProject returns the cached answer for the rest
     * of the process, even if the stored project list changes.
     */
    private static boolean isInitSingleProjcet = false;
    private static boolean isSingleProject = false;

    /**
     * Checks are tried in order, and the first conclusive one is cached: the stored project list,
     * then the "singleproject" asset, then the platform telephony call on SDK 21 and up, or system
     * properties below that. Anything else ends as multi-SIM.
     */
    public static boolean isSingleSIMProject(Context context) {

        if (isInitSingleProjcet) {
            return isSingleProject;
        } else {
            String singleproject = NWM_Utils.getSingleProject(context);
            // For example, a manufacturer "Acme" with product "x1" gives "Acme-x1", which matches
            // a list entry "acme-x1" because the comparison ignores case.
            String currentProject = android.os.Build.MANUFACTURER + "-" + android.os.Build.PRODUCT;

            // Entries are split on commas without trimming, so a space after a comma or a trailing
            // line break in the asset becomes part of an entry and stops it from matching.
            if (singleproject != null) {
                String[] serverproject = singleproject.split(",");
                for (String s : serverproject) {
                    if (s.equalsIgnoreCase(currentProject)) {
                        isSingleProject = true;
                        isInitSingleProjcet = true;

                        return isSingleProject;
                    }
                }
            }

            // Returns null when the asset cannot be opened, and this check then moves on.
            String data = readSinglePorjectConfigFromAsset(context);
            if (data != null) {
                String[] projects = data.split(",");
                for (String s : projects) {
                    if (s.equalsIgnoreCase(currentProject)) {
                        isSingleProject = true;
                        isInitSingleProjcet = true;

                        return isSingleProject;
                    }
                }
            }

            // When reflection fails on SDK 21 and up, the exception is printed and control reaches
            // the multi-SIM default at the end; the older property checks are not tried.
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    final Class<?> c = Class.forName("android.telephony.TelephonyManager");
                    final Method method = c.getDeclaredMethod("isMultiSimEnabled");
                    // Builds a TelephonyManager through its Context constructor, and the answer is
                    // the inverse of isMultiSimEnabled.
                    final Object obj = c.getDeclaredConstructor(Context.class).newInstance(context);
                    isSingleProject = !((Boolean) method.invoke(obj));
                    isInitSingleProjcet = true;
                    Log.d("sim_test_NWM_Utils", "isSingleSIMProject>>>L M....isInitSingleProjcet=" + isSingleProject);
                    return isSingleProject;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Platforms reported as PHONE_TYPE_OTHER are always treated as multi-SIM before
                // SDK 21.
                if (NWM_PhoneInfoUtils.judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_OTHER) {
                    isSingleProject = false;
                    isInitSingleProjcet = true;
                    return isSingleProject;
                }

                // Two brand and model pairs are forced to single SIM first; after that, any
                // multisim config other than dsds or dsda also counts as single SIM.
                if (NWM_PhoneInfoUtils.judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_QCOM) {
                    // samsung GT-I9158V is single sim
                    if (getReflectInfo("ro.product.brand").equals("samsung")
                            && getReflectInfo("ro.product.model").equals("GT-I9158V")) {
                        isSingleProject = true;
                        isInitSingleProjcet = true;
                        return isSingleProject;
                    }

                    if (getReflectInfo("ro.product.brand").equals("Sony")
                            && getReflectInfo("ro.product.model").equals("L39h")) {
                        isSingleProject = true;
                        isInitSingleProjcet = true;
                        return isSingleProject;
                    }

                    // any multisim config other than dsds or dsda means single sim
                    if (getReflectInfo("persist.radio.multisim.config").equalsIgnoreCase("dsds")
                            || getReflectInfo("persist.radio.multisim.config").equalsIgnoreCase("dsda")) {

                    } else {
                        isSingleProject = true;
                        isInitSingleProjcet = true;
                        return isSingleProject;
                    }
                } else if (NWM_PhoneInfoUtils.judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_MTK) {
                    // Multi-SIM only if either property reads exactly "2"; an unset property
                    // compares unequal and so counts as single SIM.
                    if (getReflectInfo("ro.telephony.sim.count").equals("2")
                            || getReflectInfo("persist.gemini.sim_num").equals("2")) {

                    } else {
                        isSingleProject = true;
                        isInitSingleProjcet = true;
                        return isSingleProject;
                    }
                } else if (NWM_PhoneInfoUtils.judeSoftWarePlatfrom() == NWM_GlobalConfig.PHONE_TYPE_SC) {

                    // For PHONE_TYPE_SC only a phone count of exactly "2" keeps the device
                    // multi-SIM.
                    if (getReflectInfo("persist.msms.phone_count").equals("2")) {

                    } else {
                        isSingleProject = true;
                        isInitSingleProjcet = true;
                        return isSingleProject;
                    }
                }
            }
            // Reached when no earlier check was conclusive, so the device defaults to multi-SIM.
            isSingleProject = false;
            isInitSingleProjcet = true;
            return isSingleProject;

        }
    }

    /**
     * Reads the whole "singleproject" asset as UTF-8 text, or returns null if opening or reading
     * throws.
     */
    private static String readSinglePorjectConfigFromAsset(Context ctx) {
        String string = null;
        try {
            InputStream in = ctx.getResources().getAssets().open("singleproject");
            // The buffer is sized from available() and filled with a single read call, so the text
            // is whatever that one call returned.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            string = EncodingUtils.getString(buffer, "UTF-8");
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Sums receive and send bytes of the "mobile" rows for the uid's app name and current date,
     * counting only rows whose identify equals one of the two stored SIM serial numbers. It
     * returns 0 when there are none.
     */
    public static Long getMobileUidFlowValue(Context context, int uid) {
        String sim1indentify = NWM_Utils.getSim1SerialNumber(context);
        String sim2indentify = NWM_Utils.getSim2SerialNumber(context);
        String name = NWM_PhoneInfoUtils.getNameByUid(context, uid);
        long flowValue = 0L;

              String date = NWM_DBUtils.getCurrentDate();
              List<NWM_TrafficAppModel> dataList = NWM_DBTableDAO.getDao(context).getTrafficAppDetailMonth(name, "mobile", date);
              
              long rx;

              if (dataList != null) {
                     for (int i = 0; i < dataList.size(); i++) {
                            
                            // Rows from a SIM that is not currently stored as SIM 1 or SIM 2 are
                            // left out of the total.
                            if (sim1indentify.equals(dataList.get(i).getIdentify()) || sim2indentify.equals(dataList.get(i).getIdentify())) {
                                   rx = (dataList.get(i)).getRX();
                                   flowValue = flowValue + rx + (dataList.get(i)).getTX();
                            }
                            
                     }
              }
        
        return flowValue;
    }

    /**
     *  @return 
     *         0 means both sim card using default values.
     *         1 means use partly default values.
     *         2 means both sim card use user defined value.
     */
    public static int getIsSimSuitChange(Context context) {
        // A SIM counts as user-defined when its month limit is non-zero, or its remind or limit
        // value differs from the defaults. A missing key parses as 0, so an empty config string
        // counts as changed, because 0 is not 75.
        boolean issim1change = false;
        boolean issim2change = false;
        String sim1Info;
        String sim2Info;

        if (getSim1Insert(context) && getSim2Insert(context)) {
            sim1Info = getSim1ConfigInfo(context);
            long monthLimitValue1 = NWM_Utils.getValueByKey(sim1Info, NWM_Utils.INIT_SIM_SUITE_MONTH);
            int remaindPercent1 = (int) NWM_Utils.getValueByKey(sim1Info, NWM_Utils.INIT_SIM_REMIND_PERCENT);
            int limitPercent1 = (int) NWM_Utils.getValueByKey(sim1Info, NWM_Utils.INIT_SIM_LIMIT_PERCENT);

            sim2Info = getSim2ConfigInfo(context);
            long monthLimitValue2 = NWM_Utils.getValueByKey(sim2Info, NWM_Utils.INIT_SIM_SUITE_MONTH);
            int remaindPercent2 = (int) NWM_Utils.getValueByKey(sim2Info, NWM_Utils.INIT_SIM_REMIND_PERCENT);
            int limitPercent2 = (int) NWM_Utils.getValueByKey(sim2Info, NWM_Utils.INIT_SIM_LIMIT_PERCENT);

            // For example, "suite_month:0 sim_remind_percent:75 sim_limit_percent:90 " counts as
            // unchanged, and raising sim_limit_percent to 95 counts as changed.
            if (monthLimitValue1 != 0 || remaindPercent1 != DEFAULT_REMIND_VALUE || limitPercent1 != DEFAULT_AUTOCLOSE_VALUE) {
                issim1change = true;
            }
            if (monthLimitValue2 != 0 || remaindPercent2 != DEFAULT_REMIND_VALUE || limitPercent2 != DEFAULT_AUTOCLOSE_VALUE) {
                issim2change = true;
            }

            if (issim1change && issim2change) {
                return 2;
            } else if (issim1change || issim2change) {
                return 1;
            } else {
                return 0;
            }

        } else if (getSim2Insert(context)) {
            // With only one SIM inserted, the answer can only be 0 or 1.
            sim2Info = getSim2ConfigInfo(context);
            long monthLimitValue2 = NWM_Utils.getValueByKey(sim2Info, NWM_Utils.INIT_SIM_SUITE_MONTH);
            int remaindPercent2 = (int) NWM_Utils.getValueByKey(sim2Info, NWM_Utils.INIT_SIM_REMIND_PERCENT);
            int limitPercent2 = (int) NWM_Utils.getValueByKey(sim2Info, NWM_Utils.INIT_SIM_LIMIT_PERCENT);

            if (monthLimitValue2 != 0 || remaindPercent2 != DEFAULT_REMIND_VALUE || limitPercent2 != DEFAULT_AUTOCLOSE_VALUE) {
                issim2change = true;
            }
            return issim2change ? 1 : 0;
        } else if (getSim1Insert(context)) {
            sim1Info = getSim1ConfigInfo(context);
            long monthLimitValue1 = NWM_Utils.getValueByKey(sim1Info, NWM_Utils.INIT_SIM_SUITE_MONTH);
            int remaindPercent1 = (int) NWM_Utils.getValueByKey(sim1Info, NWM_Utils.INIT_SIM_REMIND_PERCENT);
            int limitPercent1 = (int) NWM_Utils.getValueByKey(sim1Info, NWM_Utils.INIT_SIM_LIMIT_PERCENT);

            if (monthLimitValue1 != 0 || remaindPercent1 != DEFAULT_REMIND_VALUE || limitPercent1 != DEFAULT_AUTOCLOSE_VALUE) {
                issim1change = true;
            }
            return issim1change ? 1 : 0;
        } else {
            // no sim card is find
            return 0;
        }
    }

    /**
     * The config string is keyed by the stored SIM 1 serial number, so setSim1SerialNumber must
     * run first. An empty string is only logged and is still written.
     */
    public static void setSim1ConfigInfo(Context context, String simInfo) {
        if (TextUtils.isEmpty(simInfo)) {
            NWM_LogUtil.Logd(TAG, "error setSim1ConfigInfo");
        }
        String sim1srialnumber = getSim1SerialNumber(context);
        setSharedPreferences(context, sim1srialnumber, simInfo);
    }

    /**
     * Returns the config stored under the current SIM 1 serial, or "" if none is stored; an empty
     * result is logged but returned as it is.
     */
    public static String getSim1ConfigInfo(Context context) {
        String sim1srialnumber = getSim1SerialNumber(context);
        String simInfo = getSharedPreferencesString(context, sim1srialnumber, DEFAULT_SIM_INFO);
        if (!TextUtils.isEmpty(simInfo)) {

        } else {
            NWM_LogUtil.Logd(TAG, "error getSim1Info");
        }

        return simInfo;
    }

    /**
     * SIM 2 counterpart of setSim1ConfigInfo; it is keyed by the stored SIM 2 serial, and an empty
     * value is logged and still written.
     */
    public static void setSim2ConfigInfo(Context context, String simInfo) {
        if (TextUtils.isEmpty(simInfo)) {
            NWM_LogUtil.Logd(TAG, "error setSim2Info");
        }
        String sim2srialnumber = getSim2SerialNumber(context);
        setSharedPreferences(context, sim2srialnumber, simInfo);
    }

    /**
     * SIM 2 counterpart of getSim1ConfigInfo, keyed by the stored SIM 2 serial number.
     */
    public static String getSim2ConfigInfo(Context context) {
        String sim2srialnumber = getSim2SerialNumber(context);
        String simInfo = getSharedPreferencesString(context, sim2srialnumber, DEFAULT_SIM_INFO);

        if (!TextUtils.isEmpty(simInfo)) {

        } else {
            NWM_LogUtil.Logd(TAG, "error getSim2Info");
        }
        return simInfo;
    }

    /**
     * Reads a system property by calling get(String) on android.os.SystemProperties through
     * reflection. Any of the caught reflection exceptions leaves the result empty, so callers
     * always get a non-null string.
     */
    @SuppressWarnings("unchecked")
    public static String getReflectInfo(String propertyName) {
        String InfoString = "";
        Object getObject = null;
        try {
            // The class is looked up by name at run time, so no compile-time reference to
            // SystemProperties is needed.
            Class c = Class.forName("android.os.SystemProperties");
            Object invokeOperation = c.newInstance();

            Method getMethod = c.getMethod("get", new Class[] {
                String.class
            });
            getObject = getMethod.invoke(invokeOperation, new Object[] {
                new String(propertyName)
            });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // A null from the invoke, or a failed lookup, leaves the initial empty string in place.
        if (getObject != null) {
            InfoString = getObject.toString();
        }
        return InfoString;
    }

}
