/*
 * Tracks device-wide mobile and Wi-Fi data usage, and per-app usage, then adds the increments to
 * the traffic database. One shared instance stores the current counters as baselines. A background
 * thread then reads the counter for the active network type every five seconds and posts a message
 * to a Handler. For a normal tick, the Handler records the deltas and checks the active SIM's
 * monthly quota, which may start a service intent. When the stored month or day no longer matches
 * the calendar, it instead flushes the totals and resets the daily or monthly figures. On a
 * connection switch, saveDataSwithcConectState should be called so that pending usage is booked to
 * the old network before the type changes.
 */
package com.tallalix.sc.network.monitor.core;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.tallalix.sc.common.utils.C_C_Util;
import com.tallalix.sc.common.utils.C_SC_Service_Communication;
import com.tallalix.sc.network.monitor.config.NWM_GlobalConfig;
import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.database.NWM_DBUtils;
import com.tallalix.sc.network.monitor.database.NWM_TrafficAppModel;
import com.tallalix.sc.network.monitor.database.NWM_TrafficModel;
import com.tallalix.sc.network.monitor.utils.NWM_LogUtil;
import com.tallalix.sc.network.monitor.utils.NWM_PhoneInfoUtils;
import com.tallalix.sc.network.monitor.utils.NWM_SimInfoUtils;
import com.tallalix.sc.network.monitor.utils.NWM_TrafficUtils;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

import java.util.Calendar;
import java.util.List;

/**
 * Keeps in-memory counter snapshots, the active network type and the running SIM id, and moves
 * them into persisted baselines and database rows. The network type and SIM id are static, so
 * every instance shares them.
 */
public final class NWM_MonitorCallBack {

    

    private static final String TAG = "NWM_MonitorCallBack";

    /**
     * Message codes that the polling thread sends to mUpdateMobileHandler: a regular usage tick,
     * or a tick where the calendar day or month has moved on.
     */
    private static final int NORMAL_UPDATE_ACTIVE_DATA = 3;
    private static final int TIMECHANGE_UPDATE_ACTIVE_DATA = 4;
    /**
     * Counter readings. The mCur values are written by the polling thread, and only for the active
     * network type. The mOld values are seeded in the constructor.
     */
    private Context mContext;
    private long mOldMobileValue = 0;
    private long mCurMobileValue = 0;
    private long mCurWlanValue = 0;
    private long mOldWlanValue = 0;

    private String mRunningInfo;
    private int mMonth;
    private int mToday; // the day is now.
    private Handler mUpdateMobileHandler;
    /**
     * Stays true only while the constructor runs, and is cleared once the Handler has been built.
     */
    private boolean mInitFlag = true;
    private String mSimSerial = "";

    /**
     * When true, each normal tick ends with NWM_MonitorNotication.networkSendBroadcast.
     */
    private boolean mSendBoradCaset = false;

    /**
     * Lazily created by getInstance and then reused.
     */
    private static NWM_MonitorCallBack mInstance = null;
    // -1: none, 0: mobile, 1: wifi
    private static int mFloatType = -1;
    /**
     * SIM index whose mobile data is in use, mirrored into persistent storage through
     * NWM_Utils.setRunningSimId. It is -1 when mobile data is not connected.
     */
    private static int mRunningId = -1;

    // save the app flow data on UID ,we can name it oldTraffic values.
    
    private static List<NWM_TrafficAppModel> mNetWorkUidOldDetail=null;

    /**
     * Returns the shared instance, creating it on the first call. The context given on that first
     * call is kept for as long as the instance lives.
     */
    public static NWM_MonitorCallBack getInstance(Context context) {
        if (mInstance == null) {
            Log.e(TAG, "---------debug NWM_MonitorCallBack null:");
            mInstance = new NWM_MonitorCallBack(context);
        } 
        return mInstance;
    }

    /**
     * Seeds the baselines and detects the current network type, then starts polling. It builds a
     * no-argument Handler, so the calling thread must have a Looper.
     */
    public NWM_MonitorCallBack(Context context) {
        this.mContext = context;

        final Calendar mCalendar = Calendar.getInstance();
        mMonth = mCalendar.get(Calendar.MONTH) + 1;
        mToday = mCalendar.get(Calendar.DAY_OF_MONTH);

        // save the current counters as the starting point
        mOldWlanValue = NWM_Utils.readCurWlanData(context);
        // Persisting these readings makes the first saveMobileData or saveWlanData call measure
        // usage from this moment, not from the counter's zero.
        mOldMobileValue = NWM_Utils.readCurMobileData();

        NWM_TrafficUtils.setCurrentMobileValue(mContext, mOldMobileValue);
        NWM_TrafficUtils.setCurrentWlanValue(mContext, mOldWlanValue);

        // Per-app snapshot that later saveUidData calls subtract from. It is static, so it
        // outlives the instance.
        mNetWorkUidOldDetail = NWM_Utils.readCurUidDataFile(mContext);
        
        NWM_LogUtil.Logd(TAG, "NWM_MonitorCallBack");
        final ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        State mobile_state = State.DISCONNECTED;
        State wifi_state = State.DISCONNECTED;
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null) {
            mobile_state = mobileInfo.getState();
        }
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            wifi_state = wifiInfo.getState();
        }
        NWM_LogUtil.Logd(TAG, "startMonitorCallBack wifi:"+wifi_state+",mobile:"+mobile_state);
        // Wi-Fi wins when both networks report CONNECTED. The SIM id is refreshed only on the
        // mobile path.
        if (wifi_state == State.CONNECTED) {
            setFloatType(1);
        } else if (mobile_state == State.CONNECTED) {
            setFloatType(0);

            // get running sim info.
            int nConntect = NWM_PhoneInfoUtils
                    .getSimIdMobileDataConnect(context);
            if (nConntect != mRunningId) {
                mRunningId = nConntect;
                NWM_Utils.setRunningSimId(context, nConntect);

            }
        }
        // The thread starts before the Handler exists. Its first five-second sleep, plus the null
        // check before sending, keeps early ticks from being lost to a null Handler.
        new UpdateMobileDataThread().start();
        mUpdateMobileHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == NORMAL_UPDATE_ACTIVE_DATA) {
                    if (mInitFlag) {
                        mOldWlanValue = mCurWlanValue;
                        mOldMobileValue = mCurMobileValue;

                    } else {
                        onNormalChanged();
                    }
                    // The operators group as (type 0 and SIM1) or SIM2. Combined with the inner
                    // check for type 0, data is saved only when on mobile data with either SIM
                    // running.
                    if(mFloatType == 0 && mRunningId == NWM_GlobalConfig.SIM1_INDEX
                            || mRunningId == NWM_GlobalConfig.SIM2_INDEX) {
                        if (NWM_MonitorCallBack.this.mFloatType == 0) {
                            saveMobileData(mRunningId);
                            saveUidData(mFloatType, mRunningId);
                        }
                    }
                        

                    // On Wi-Fi, the device total is booked and the per-app deltas go to the wifi
                    // rows. Passing -1 means no SIM serial is looked up.
                    if (NWM_MonitorCallBack.this.mFloatType == 1) {
                        saveWlanData();
                        saveUidData(mFloatType, -1);
                    } 
                } else if (msg.what == TIMECHANGE_UPDATE_ACTIVE_DATA) {
                    // Day changes take the place of the normal quota check for that tick.
                    onDayChanged();
            
                }
            }
        };
        mInitFlag = false;
    }

    /**
     * Turns on or off the broadcast that each normal tick can send.
     */
    public void setNetworkBroadCast(boolean flag){
        mSendBoradCaset = flag;
        
    }
    
    /**
     * Only stores the type (-1 none, 0 mobile, 1 Wi-Fi). The branches below do nothing.
     */
    public void setFloatType(int type) {
        NWM_LogUtil.Logd(TAG, "setFloatType mFloatType:" + mFloatType
                + ",type:" + type);

        mFloatType = type;
        if (mFloatType == 0) {
            if(mRunningId == NWM_GlobalConfig.SIM1_INDEX) {
                //no need to do this.
            } else if (mRunningId == NWM_GlobalConfig.SIM2_INDEX) {
              //no need to do this.
            }
        } else if (mFloatType == 1) {
            //no need to do this.
        }
        
    }

    public int getFloatType() {
        return mFloatType;
    }
    
    /**
     * Books usage to the network that was active before a switch, then re-reads connectivity.
     * Saving comes first on purpose: the save calls use the old type, so the bytes are credited to
     * the network that carried them.
     */
    public void saveDataSwithcConectState(Context context) { //save data when mobile data <->wifi switch. 
        // Taken from persisted storage, because the static field may be stale in this context.
        mRunningId = NWM_Utils.getRunningSimId(context);
        
        NWM_LogUtil.Logd(TAG, "saveDataSwithcConectState start mRunningId:"+mRunningId+",floattype:"+getFloatType());

        saveMobileData(mRunningId);
        saveWlanData();
        
        // The app deltas go to wifi or mobile depending on the type that was active until now.
        if(getFloatType() == 1) {
            saveUidData(1,-1);
        } else if (getFloatType() == 0) {
            saveUidData(0,mRunningId);
        }
        
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        State wifi = State.DISCONNECTED;
        State mobile = State.DISCONNECTED;
        // If the ConnectivityManager is null, the type and SIM id stay as they were after the
        // save.
        if (cm != null) {
            NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(wifiNet != null) {
                wifi = wifiNet.getState();
            }
            NetworkInfo mobileNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(mobileNet != null) {
                mobile = mobileNet.getState();
            }
            // Wi-Fi has priority. If neither network is connected, the type becomes -1, and the
            // polling thread then stops refreshing both counters.
            if (wifi == State.CONNECTED) {
                setFloatType(1);
                
            } else if (mobile == State.CONNECTED) {
                setFloatType(0);
               
            } else {
                
                setFloatType(-1);
                
            }
            // The running SIM id only stays set while mobile data is connected. Otherwise -1 is
            // stored, so later SIM-based saves are skipped.
            if (mobile == State.CONNECTED) {
                int nConntect = NWM_PhoneInfoUtils.getSimIdMobileDataConnect(context);
                if(nConntect != mRunningId) {
                    mRunningId = nConntect;
                    NWM_Utils.setRunningSimId(context, nConntect);
                }
            } else {
                mRunningId = -1 ;
                NWM_Utils.setRunningSimId(context, mRunningId);
            }
        }
        NWM_LogUtil.Logd(TAG, "saveDataSwithcConectState end mRunningId:"+mRunningId+",floattype:"+getFloatType());
    }


    /**
     * Refreshes only the in-memory month and day. The persisted values that isDayChanged compares
     * against are left unchanged.
     */
    public void updateByDayChanged() {
        final Calendar mCalendar = Calendar.getInstance();
        mMonth = mCalendar.get(Calendar.MONTH) + 1;
        mToday = mCalendar.get(Calendar.DAY_OF_MONTH);
        
    }

    /**
     * Compares today's calendar month (1-12) and day with the persisted ones. It runs on the
     * polling thread and also overwrites mMonth and mToday as a side effect.
     */
    private boolean isDayChanged() {
        final Calendar mCalendar = Calendar.getInstance();
        mMonth = mCalendar.get(Calendar.MONTH) + 1;
        mToday = mCalendar.get(Calendar.DAY_OF_MONTH);
        if (mMonth != NWM_Utils.getCurrentMonth(mContext)
                || mToday != NWM_Utils.getCurrentDay(mContext)) {
            return true;
        }
        return false;
    }

    /**
     * Flushes pending usage into the old date's rows, then resets the period totals and stores the
     * new date. A month change resets monthly and daily data, while a day change resets only daily
     * data.
     */
    private void onDayChanged() {
        final Calendar mCalendar = Calendar.getInstance();
        mMonth = mCalendar.get(Calendar.MONTH) + 1;
        mToday = mCalendar.get(Calendar.DAY_OF_MONTH);
        NWM_LogUtil.Logd(TAG, "onDayChanged mRunningId:"+mRunningId+",mFloatType:"+mFloatType);

        long nowTime =  SystemClock.elapsedRealtime();
        // skip during the first three minutes after boot
        if (nowTime < 3*60*1000) {
            NWM_LogUtil.Logw(TAG, "onDayChanged elapsedRealtime < 3");
            return;
        }
        // A month change is checked first. Moving from the 31st to the 1st therefore takes the
        // monthly reset, which also saves the new day.
        if (mMonth != NWM_Utils.getCurrentMonth(mContext)) {
            NWM_LogUtil.Logd(TAG, "onDayChanged month");
            if(mRunningId == NWM_GlobalConfig.SIM1_INDEX) {
                saveMobileData(mRunningId);
                    if (NWM_MonitorCallBack.this.mFloatType == 0) {
                        saveUidData(mFloatType,mRunningId);
                    }
                
            } else if (mRunningId == NWM_GlobalConfig.SIM2_INDEX) {

                saveMobileData(mRunningId);
                    if (NWM_MonitorCallBack.this.mFloatType == 0) {
                        saveUidData(mFloatType,mRunningId);
                    }
                
            }
            // Wi-Fi usage is flushed too, so that it is counted in the closing period.
            if (mFloatType == 1) {
                saveUidData(mFloatType,-1);
                saveWlanData();
            }
            
            NWM_SimInfoUtils.resetTrafficInfoByMonth(mContext);
            NWM_Utils.setCurrentMonth(mContext, mMonth);
            NWM_Utils.setCurrentDay(mContext, mToday);
        } else if (mToday != NWM_Utils.getCurrentDay(mContext)) {
            NWM_LogUtil.Logd(TAG, "onDayChanged day");
            if(mRunningId == NWM_GlobalConfig.SIM1_INDEX) {
                saveMobileData(mRunningId);
                    if (NWM_MonitorCallBack.this.mFloatType == 0) {
                        saveUidData(mFloatType,mRunningId);
                    }
                
            } else if (mRunningId == NWM_GlobalConfig.SIM2_INDEX) {
                saveMobileData(mRunningId);             
                    if (NWM_MonitorCallBack.this.mFloatType == 0) {
                        saveUidData(mFloatType,mRunningId);
                    }
                } 
                if (mFloatType == 1) {
                    saveUidData(mFloatType,-1);
                    saveWlanData();
                }
            NWM_SimInfoUtils.resetTrafficInfoByDay(mContext);
            NWM_Utils.setCurrentDay(mContext, mToday);
        }
    }
    /**
     * Finds the running process whose pid equals this process's pid and returns its name. It
     * returns null if there is no match.
     */
    static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;  
            }
        }
        return null;  
    }  


    private static final String SPACE = " ";
    private static final String SYMBOL_COLON = ":";
    private static final String SYMBOL_COMMA = ",";
    private static final String SYMBOL_SPACE = " ";

    /**
     * Periodic quota check for the active SIM, followed by an optional broadcast. On Wi-Fi, only
     * the broadcast step applies.
     */
    private void onNormalChanged() {

        if (mFloatType == 0) {
            mRunningId = NWM_Utils.getRunningSimId(mContext);
            // If the id is neither SIM index, the serial and config from the previous call are
            // used.
            if(mRunningId == NWM_GlobalConfig.SIM1_INDEX) {
               mSimSerial = NWM_Utils.getSim1SerialNumber(mContext);
               mRunningInfo = NWM_Utils.getSim1ConfigInfo(mContext);
            } else if (mRunningId == NWM_GlobalConfig.SIM2_INDEX) {
               mSimSerial = NWM_Utils.getSim2SerialNumber(mContext);
               mRunningInfo = NWM_Utils.getSim2ConfigInfo(mContext);
            }
        
            NWM_TrafficModel trafficModel = NWM_DBTableDAO.getDao(mContext).getTrafficTypeAndIdntify(mSimSerial, "mobile");
            long mUsed =  0L;
            if (trafficModel != null) {
                mUsed = trafficModel.getUsed();
            }
            // The config is a key:value string that NWM_Utils.getValueByKey reads. A limit of 0
            // disables every alert below, which also prevents division by zero.
            long mLimitNum = NWM_Utils.getValueByKey(mRunningInfo, "suite_month:");
            int simid = NWM_Utils.getRunningSimId(mContext);
            int mRemindPercent = (int)NWM_Utils.getValueByKey(mRunningInfo, "sim_remind_percent:");
            int mOffPercent = (int)NWM_Utils.getValueByKey(mRunningInfo, "sim_limit_percent:");

            if (mLimitNum != 0 && mRunningId >= 0 && mRunningId == simid) {
                // Intent 6106 is sent when usage is past the monthly limit and close_frequency is
                // 0 or 1. Otherwise the usage share decides, using integer division. For example,
                // with a limit of 1000, 850 used, a remind level of 80 and an off level of 90,
                // 100*850/1000 gives 85. That sends 6107, provided warn_frequency is 0. With 900
                // used the share is 90, which sends 6108, provided close_frequency is 0.
                if (mUsed > mLimitNum && (NWM_Utils.getValueByKey(mRunningInfo,
                        "close_frequency:") == 0L 
                        || NWM_Utils.getValueByKey(mRunningInfo,"close_frequency:") == 1L)) {
                    Intent intent = C_SC_Service_Communication.getServiceIntent(6106);
                    intent.putExtra("simid", simid);
                    C_SC_Service_Communication.startServiceForIntent(mContext, intent);
                } else if(100L*mUsed/mLimitNum >= mOffPercent && NWM_Utils.getValueByKey(mRunningInfo,"close_frequency:") == 0L) {
                    Intent intent = C_SC_Service_Communication.getServiceIntent(6108);
                    intent.putExtra("simid", simid);
                    C_SC_Service_Communication.startServiceForIntent(mContext, intent);
                } else if(100L*mUsed/mLimitNum >= mRemindPercent && 100L*mUsed/mLimitNum < mOffPercent && NWM_Utils.getValueByKey(mRunningInfo,"warn_frequency:") == 0L) {
                    Intent intent = C_SC_Service_Communication.getServiceIntent(6107);
                    intent.putExtra("simid", simid);
                    C_SC_Service_Communication.startServiceForIntent(mContext, intent);
                }
            }
        }
        if (mFloatType == 1) {

        } 
        
        if(mSendBoradCaset){
            NWM_MonitorNotication.networkSendBroadcast(mContext);
        }
    }

    /**
     * Returns the bytes since the persisted Wi-Fi baseline. For example, an old value of 5000 and
     * a current value of 7500 give 2500. It returns 0 if there is no baseline, the reading is not
     * positive, or the counter went backwards, such as a current value of 3000 against an old
     * value of 5000.
     */
    private long offsetWlanData(Context context, long curVallue) {
        long oldValue = NWM_TrafficUtils.getCurrentWlanValue(context);
        NWM_LogUtil.Logd(TAG, "offsetWlanData curValue:"+curVallue+",oldValue:"+oldValue);
        if (oldValue != 0 && curVallue > 0 && curVallue >= oldValue) {
            return curVallue - oldValue;
        }
        return 0;
    }

    /**
     * Same delta rule as offsetWlanData, applied to the mobile counter baseline.
     */
    private long offsetMobileData(Context context, long curValue) {
        long oldValue = NWM_TrafficUtils.getCurrentMobileValue(context);
        NWM_LogUtil.Logd(TAG, "offsetMobileData curValue:"+curValue+",oldValue:"+oldValue);
        if (oldValue != 0 && curValue > 0 && curValue >= oldValue) {
            return curValue - oldValue;
        }
        return 0;
    }

    /**
     * Adds the mobile delta to today's row for the running SIM's serial. The baseline always moves
     * to the current reading, so a counter that dropped is rebased without being booked. No bytes
     * are counted twice on the next call.
     */
    private void saveMobileData(int runningId) {
        if(runningId == NWM_GlobalConfig.SIM1_INDEX) {
            mSimSerial = NWM_Utils.getSim1SerialNumber(mContext);
            mRunningInfo = NWM_Utils.getSim1ConfigInfo(mContext);
        } else if (runningId == NWM_GlobalConfig.SIM2_INDEX) {
            mSimSerial = NWM_Utils.getSim2SerialNumber(mContext);
            mRunningInfo = NWM_Utils.getSim2ConfigInfo(mContext);
        }
        long dataUsed = offsetMobileData(mContext, mCurMobileValue);
        if(dataUsed > 0 ) {
            NWM_DBTableDAO.getDao(mContext).updateTraffic(mSimSerial, dataUsed, "mobile",
                    NWM_DBUtils.getCurrentDate());
        }
        NWM_TrafficUtils.setCurrentMobileValue(mContext, mCurMobileValue);
    }

    /**
     * Wi-Fi rows carry an empty serial, because they are not tied to a SIM.
     */
    private void saveWlanData() {
        long dataUsed = offsetWlanData(mContext, mCurWlanValue);
        if(dataUsed > 0 ) {
            NWM_DBTableDAO.getDao(mContext).updateTraffic("", dataUsed, "wifi",NWM_DBUtils.getCurrentDate());
        }
        NWM_TrafficUtils.setCurrentWlanValue(mContext, mCurWlanValue);
    }

    /**
     * Books each app's traffic since the previous snapshot, then makes the current list the new
     * snapshot. It is synchronized because the Handler and the switch path can both call it.
     */
    private synchronized void saveUidData(int type,int runningId) {
        // With no snapshot yet, this call only loads one and books nothing.
        if(mNetWorkUidOldDetail == null) {
            mNetWorkUidOldDetail = NWM_Utils.readCurUidDataFile(mContext);
            return;
        }
        List<NWM_TrafficAppModel> mNetWorkDetail = NWM_Utils.readCurUidDataFile(mContext);
        String date = NWM_DBUtils.getCurrentDate();
        String simserial="";
        String appname="";
        for (int i = 0; i < mNetWorkDetail.size(); i++) {
            boolean isexist = false;
            NWM_TrafficAppModel model = mNetWorkDetail.get(i);
            appname = model.getAppName();
            long rx = model.getRX();
            long tx = model.getTX();
            String ifce = model.getType();
            // With qtaguid support, entries are matched on app name and interface type, and each
            // entry's own type picks its wifi or mobile row. The type argument is used only in the
            // other branch.
            if(NWM_Utils.getAndroidSupportXtQtaguid()){
                for (int j = 0; j < mNetWorkUidOldDetail.size(); j++) {
                    NWM_TrafficAppModel oldmodel = mNetWorkUidOldDetail.get(j);
                    // Entries with no name are never matched, so their full counters are kept as
                    // the delta.
                    if(appname == null || oldmodel.getAppName() == null) 
                        {
                        continue;
                        }
                    if(appname.equals(oldmodel.getAppName()) && ifce.equals(oldmodel.getType())) {
                        isexist = true;
                        // For example, old rx 1000 / tx 200 and new rx 1500 / tx 200 give an rx
                        // delta of 500 and a tx delta of 0. That is still booked, because rx is
                        // positive. An app with no match keeps its full totals as the delta.
                        rx = model.getRX() - oldmodel.getRX();
                        tx = model.getTX() - oldmodel.getTX();
                        break;
                        }
                    }
                if(rx > 0||tx > 0){
                    NWM_LogUtil.Logd(TAG, "Qtaguid saveUidData name:"+appname+",isexist:"+isexist+",rx:"+model.getRX()+",tx:"+model.getTX());
                    if(ifce.equals("wifi")) {
                        NWM_DBTableDAO.getDao(mContext).updateTrafficApp("", appname, rx, tx, date,"wifi");
                        continue;
                        }
                    if(ifce.equals("mobile")) {
                        simserial = "";
                        if(runningId == NWM_GlobalConfig.SIM1_INDEX) {
                           simserial = NWM_Utils.getSim1SerialNumber(mContext);
                        } else if (runningId == NWM_GlobalConfig.SIM2_INDEX) {
                           simserial = NWM_Utils.getSim2SerialNumber(mContext);
                        }
                        NWM_DBTableDAO.getDao(mContext).updateTrafficApp(simserial, appname, rx, tx, date,"mobile");
                        continue;
                        }
                }
            } else {
                // Without qtaguid, matching is by name only, and the caller's type argument
                // decides whether the delta goes to the wifi or the mobile row.
                for (int j = 0; j < mNetWorkUidOldDetail.size(); j++) {
                    NWM_TrafficAppModel oldmodel = mNetWorkUidOldDetail.get(j);
                    if(appname == null || oldmodel.getAppName() == null){
                        continue;
                    }
                    if(appname.equals(oldmodel.getAppName())) {
                        isexist = true;
                        rx = model.getRX() - oldmodel.getRX();
                        tx = model.getTX() - oldmodel.getTX();
                        if(rx > 0||tx > 0){
                            NWM_LogUtil.Logd(TAG, "name:"+appname+",isexist:"+isexist+",rx:"+model.getRX()+",tx:"+model.getTX()+",oldrx:"+oldmodel.getRX()+",oldtx:"+oldmodel.getTX());
                        }

                        break;
                    }
                }
                if(rx > 0||tx > 0){
                    NWM_LogUtil.Logd(TAG, "saveUidData name:"+appname+",isexist:"+isexist+",rx:"+model.getRX()+",tx:"+model.getTX());
                    if(type == 1) {
                        NWM_DBTableDAO.getDao(mContext).updateTrafficApp("", appname, rx, tx, date,"wifi");
                        continue;
                        }
                    if(type == 0) {
                        simserial = "";
                        if(runningId == NWM_GlobalConfig.SIM1_INDEX) {
                           simserial = NWM_Utils.getSim1SerialNumber(mContext);
                        } else if (runningId == NWM_GlobalConfig.SIM2_INDEX) {
                           simserial = NWM_Utils.getSim2SerialNumber(mContext);
                        }
                        NWM_DBTableDAO.getDao(mContext).updateTrafficApp(simserial, appname, rx, tx, date,"mobile");
                        continue;
                    }
                }
            }
        }

        // The contents are replaced in place, so the static list object stays the same one.
        mNetWorkUidOldDetail.clear();
        mNetWorkUidOldDetail.addAll(mNetWorkDetail);
        NWM_LogUtil.Logd(TAG, "saveUidData clear name:"+appname+",mNetWorkUidOldDetail"+mNetWorkUidOldDetail.toString());
    }


    /**
     * Polling loop that never ends. Every 5000 ms it re-enables the receiver component if it is
     * disabled, reads the counter for the active network type, and posts a tick to the Handler. An
     * interrupt only logs, and the loop goes on.
     */
    class UpdateMobileDataThread extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000 * 5);
                    try{
                        // If the receiver component has been disabled, it is turned back on. Any
                        // failure is logged, and polling continues.
                        if(C_C_Util.getComponentEnabledSetting(mContext,mContext.getPackageName(),"com.tallalix.sc.network.monitor.receiver.NWM_Receiver") == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                            C_C_Util.setComponentEnabledSetting(mContext,mContext.getPackageName(),"com.tallalix.sc.network.monitor.receiver.NWM_Receiver",PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                            int state = C_C_Util.getComponentEnabledSetting(mContext,mContext.getPackageName(),"com.tallalix.sc.network.monitor.receiver.NWM_Receiver");
                            NWM_LogUtil.Logdd("NWM_Receiver state="+state);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                        NWM_LogUtil.Loge("NWM_Receiver disEnabled! ",e.toString());
                    }
                    
                    // Only the active network's counter is refreshed. With type -1, both keep
                    // their last values, so later deltas are 0.
                    if (mFloatType == 0) {
                        mCurMobileValue = NWM_Utils.readCurMobileData();
                    } else if (mFloatType == 1) {
                        mCurWlanValue = NWM_Utils.readCurWlanData(mContext);
                    }

                    NWM_LogUtil.Logd(TAG, "mCurWlanValue:"+mCurWlanValue+",mCurMobileValue:"+mCurMobileValue);
                    Message m = new Message();
                    if (mUpdateMobileHandler != null) {
                        // A fresh Message is built for each tick, and its code is chosen by
                        // comparing the calendar with the persisted date.
                        if (isDayChanged())
                            m.what = TIMECHANGE_UPDATE_ACTIVE_DATA;
                        else
                            m.what = NORMAL_UPDATE_ACTIVE_DATA;
                        mUpdateMobileHandler.sendMessage(m);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
