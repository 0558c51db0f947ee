/*
 * Keeps the clean-task settings for one process in a lazily built singleton backed by the
 * multi-process preferences file CT_CLEANTASK, plus a comma-separated package whitelist. Building
 * the instance runs initSharedPreferences once. It first merges any stored whitelist with the
 * default packages, guarded by a one-time flag. It then seeds the on/off flags and the numeric
 * thresholds from system properties, which it reads through reflection, but only for keys not yet
 * stored. reloadButtons separately reports the package names of recent tasks, newest first.
 */
package com.tallalix.sc.common.db.cleantask;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.tallalix.sc.common.db.uninstall.app.UI_UninstallAppUtils;
import com.tallalix.sc.common.logs.SC_Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CT_ConfigUtils {
    public static final String KEY_CT_SCREEN = "persist.sys.ct_screen";
    public static final String DEFAULT_CT_SCREEN = "30";
    public static final String KEY_CT_LOWMEM = "persist.sys.ct_lowmem";
    public static final String DEFAULT_CT_LOWMEM = "20"; //20%
    public static final String KEY_CT_TOP = "persist.sys.ct_top_num";
    public static final String DEFAULT_CT_TOP = "1";
    public static final String KEY_CT_SCREEN_ONFF = "persist.sys.ct_screen_onoff";
    public static final String DEFAULT_CT_SCREEN_ONFF = "1"; //0:off;1:on
    public static final String KEY_CT_LOWME_ONOFF = "persist.sys.ct_lowmem_onoff";
    public static final String DEFAULT_CT_LOWME_ONOFF = "1"; //0:off;1:on
    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static CT_ConfigUtils C_ConfigUtilsSingleton = null;
    private Context mContext = null;
    /**
     * Default whitelist as one comma-separated string, with the same twenty entries in the same
     * order as the array in getWhitePkgNameDef; the two are kept in step by hand.
     */
    private String pkgDefString = "com.tencent.mobileqq,com.tencent.mm,com.tencen1.mm,com.netease.cloudmusic," +
            "com.tencent.qqmusic,fm.xiami.main,com.kugou.android,cn.kuwo.player,com.sds.android.ttpod," +
            "com.duomi.android,com.ting.mp3.android,fm.qingting.qtradio,com.ximalaya.ting.android," +
            "cmccwm.mobilemusic,bubei.tingshu,jp.naver.line.android,com.immomo.momo,com.yx," +
            "com.alibaba.mobileim,com.whatsapp";

    private CT_ConfigUtils(Context context){
        // Only the application context is kept, so the singleton never holds on to an activity;
        // the context passed in later calls is ignored.
        mContext = context.getApplicationContext();
        // Runs in the constructor, so the migration and seeding happen once per process, before
        // any getter can run.
        initSharedPreferences();
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances and run
     * initSharedPreferences twice.
     */
    public static synchronized CT_ConfigUtils getInstance(Context context) {
        if (null == C_ConfigUtilsSingleton) {
            C_ConfigUtilsSingleton = new CT_ConfigUtils(context);
        }

        return C_ConfigUtilsSingleton;
    }

    // Reads a system property through the hidden android.os.SystemProperties class.
    public  String getValue(String key, String def) throws IllegalArgumentException {
        // Starting from def means every failure path below still returns the caller's default.
        String ret = def;

        try {
            // android.os.SystemProperties is not part of the public SDK, so its get(String,
            // String) method is found by reflection.
            Class systemProperties = mContext.getClassLoader().loadClass("android.os.SystemProperties");

            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = { String.class, String.class };
            Method get = systemProperties.getMethod("get", paramTypes);

            //Parameters
            Object[] params = { key, def };
            // get is static, so the receiver passed to invoke is ignored; the property's default
            // handling returns def when the key is unset.
            ret = (String) get.invoke(systemProperties, params);
        } catch (IllegalArgumentException iAE) {
            // Only an IllegalArgumentException thrown directly here reaches the caller; a missing
            // class or method, access errors and exceptions wrapped by invoke all fall to the
            // branch below and yield def.
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }

        return ret;
    }

    public List<String> reloadButtons(int num) {
        List<String> pkgTop = new ArrayList<String>();
        final PackageManager pm = mContext.getPackageManager();
        final ActivityManager aManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // At most ten recent tasks are examined, so the result never holds more than ten names
        // whatever num is.
        final List<ActivityManager.RecentTaskInfo> recentTasks = aManager.getRecentTasks(
                10, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        // Resolves the current home activity so its task can be recognised and skipped; if nothing
        // resolves, no task is treated as the launcher.
        ActivityInfo homeInfo = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).resolveActivityInfo(pm, 0);

        final int numTasks = recentTasks.size();
        for (int i = 0; i < numTasks; ++i) {
            final ActivityManager.RecentTaskInfo info = recentTasks.get(i);
            Intent intent = new Intent(info.baseIntent);
            // origActivity, when present, names the component actually launched and takes
            // precedence over the base intent's component.
            if (info.origActivity != null) {
                intent.setComponent(info.origActivity);
            }

            /* Skip launcher item*/
            if (homeInfo != null &&
                    homeInfo.packageName.equals(intent.getComponent().getPackageName()) &&
                    homeInfo.name.equals(intent.getComponent().getClassName())) {
                // With num of 1, reaching the launcher ends the scan: if the launcher task comes
                // before any kept app, the list comes back empty. With a larger num the launcher
                // entry is just skipped.
                if (num == 1){
                    SC_Log.logII("reloadButtons() Top app is launcher.");
                    break;
                }
                continue;
            }

            // Rebuilds the task's intent as a new-task launch without the reset flag before
            // resolving it; only the resolved package name is used.
            intent.setFlags((intent.getFlags()&~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    |Intent.FLAG_ACTIVITY_NEW_TASK);

            // Tasks whose intent no longer resolves, and the system UI package, are dropped
            // without being counted.
            final ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            if (resolveInfo != null &&
                    !resolveInfo.activityInfo.packageName.equals("com.android.systemui")) {

                pkgTop.add(resolveInfo.activityInfo.packageName);
            }
            // Checked after each task, so the scan stops as soon as num names are collected.
            if (pkgTop.size()>= num)
                break;
        }
        SC_Log.logII("reloadButtons() pkgTop: "+pkgTop.toString());
        return pkgTop;
    }

    public String getWhitePkgNameOld(){
        SharedPreferences sp = mContext.getSharedPreferences("CT_CLEANTASK", Context.MODE_MULTI_PROCESS);

        // Stored under ct_whitelist; falls back to the built-in default string when the key is
        // absent.
        return sp.getString("ct_whitelist", pkgDefString);
    }

    public void setWhitePkgNameOld(String pkgName){
        SharedPreferences sp = mContext.getSharedPreferences("CT_CLEANTASK", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor et = sp.edit();
        et.putString("ct_whitelist", pkgName);
        et.commit();
    }

    public String getWhitePkgName(){
        // The current whitelist lives in the database behind UI_UninstallAppUtils; a null or empty
        // result is replaced by the built-in defaults.
        String list = UI_UninstallAppUtils.getDataFromDb(mContext);
        if (TextUtils.isEmpty(list))
            list = pkgDefString;
        return list;
    }

    public void setWhitePkgName(String pkgName){
        UI_UninstallAppUtils.setDataToDb(mContext, pkgName);
    }

    /**
     * Builds a fresh mutable HashSet on each call, so callers such as initSharedPreferences can
     * add to it without touching shared state.
     */
    public Set<String> getWhitePkgNameDef(){
        final String[] SET_VALUES = new String[] {
                "com.tencent.mobileqq", "com.tencent.mm", "com.tencen1.mm",
                "com.netease.cloudmusic", "com.tencent.qqmusic", "fm.xiami.main",
                "com.kugou.android", "cn.kuwo.player", "com.sds.android.ttpod",
                "com.duomi.android", "com.ting.mp3.android", "fm.qingting.qtradio",
                "com.ximalaya.ting.android", "cmccwm.mobilemusic", "bubei.tingshu",
                "jp.naver.line.android",
                "com.immomo.momo", "com.yx", "com.alibaba.mobileim", "com.whatsapp"
        };
        return new HashSet<String>(Arrays.asList(SET_VALUES));
    }


    public String getlowmemOnOff(){
        SharedPreferences sp = mContext.getSharedPreferences("CT_CLEANTASK", Context.MODE_MULTI_PROCESS);
        // Stores "1" for on and "0" for off, as with the property defaults; the "1" fallback only
        // applies if seeding in initSharedPreferences never ran.
        return sp.getString("ct_lowmem_on_off", "1");
    }

    public void setlowmemOnOff(String state){
        SharedPreferences sp = mContext.getSharedPreferences("CT_CLEANTASK", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor et = sp.edit();
        et.putString("ct_lowmem_on_off", state);
        et.commit();
    }


    public String getScreenOnOff(){
        SharedPreferences sp = mContext.getSharedPreferences("CT_CLEANTASK", Context.MODE_MULTI_PROCESS);
        return sp.getString("ct_screen_on_off", "1");
    }

    public void setScreenOnOff(String state){
        SharedPreferences sp = mContext.getSharedPreferences("CT_CLEANTASK", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor et = sp.edit();
        et.putString("ct_screen_on_off", state);
        et.commit();
    }

    //default
    public int getlowmemDef() {
        SharedPreferences sp = mContext.getSharedPreferences("CT_CLEANTASK", Context.MODE_MULTI_PROCESS);
        // Low-memory threshold as a percentage; the fallback of 20 matches DEFAULT_CT_LOWMEM.
        return sp.getInt("ct_lowmem_value", 20);
    }


    public void setlowmemDef(int def){
        SharedPreferences sp = mContext.getSharedPreferences("CT_CLEANTASK", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor et = sp.edit();
        et.putInt("ct_lowmem_value", def);
        et.commit();
    }

    public int getScreenDef(){
        SharedPreferences sp = mContext.getSharedPreferences("CT_CLEANTASK", Context.MODE_MULTI_PROCESS);
        // Fallback of 30 matches DEFAULT_CT_SCREEN.
        return sp.getInt("ct_screen_value", 30);
    }

    public void setScreenDef(int def){
        SharedPreferences sp = mContext.getSharedPreferences("CT_CLEANTASK", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor et = sp.edit();
        et.putInt("ct_screen_value", def);
        et.commit();
    }

    public void setFistTipShow(boolean state){
        SharedPreferences sp = mContext.getSharedPreferences("CT_CLEANTASK", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor et = sp.edit();
        et.putBoolean("ct_first_tip_value", state);
        et.commit();
    }

    public boolean getFistTipShow(){
        SharedPreferences sp = mContext.getSharedPreferences("CT_CLEANTASK", Context.MODE_MULTI_PROCESS);
        // Reads false until setFistTipShow has stored a value.
        return sp.getBoolean("ct_first_tip_value", false);
    }

    public void initSharedPreferences(){
        SharedPreferences sp = mContext.getSharedPreferences("CT_CLEANTASK", Context.MODE_MULTI_PROCESS);

        /* Merge an old whitelist with the default packages once. */
        boolean isV2data = sp.getBoolean("whitelist2", false);
        if (!isV2data) {
            String old = getWhitePkgNameOld();
            if (TextUtils.isEmpty(old)){
                // With no stored list, the defaults are written as they are.
                setWhitePkgNameOld(pkgDefString);
            }else {
                Set<String> sets = getWhitePkgNameDef();
                if (old.contains(",")){
                    // Empty pieces are skipped, so a stored "a,,b" adds only a and b to the
                    // default set.
                    String[] temp = old.split(",");
                    for (int i = 0; i < temp.length; i++){
                        String str = temp[i];
                        if (!TextUtils.isEmpty(str) && !sets.contains(str)){
                            sets.add(str);
                        }
                    }
                } else {
                    if (!sets.contains(old)){
                        sets.add(old);
                    }
                }

                // Rejoins the merged set; HashSet iteration order is unspecified, so the rewritten
                // list need not keep the stored order.
                String newData = "";
                Iterator it = sets.iterator();
                while (it.hasNext()) {
                    String pn = (String)it.next();
                    newData += (pn + ",");
                }
                if (newData.contains(",") && newData.length()>0){
                    // Every element is followed by a comma, so the last character is removed;
                    // "a,b," becomes "a,b". An empty set leaves newData empty and the branch is
                    // skipped.
                    newData = newData.substring(0, newData.length()-1);
                }
                // The merged list goes back to the preference key, not to the database used by
                // getWhitePkgName.
                setWhitePkgNameOld(newData);
            }

            // Set even when the old list was empty, so the merge never repeats.
            sp.edit().putBoolean("whitelist2", true).commit();
        }

        // Seeds only missing keys, so a value the user has already changed is never overwritten by
        // the property.
        if (!sp.contains("ct_lowmem_on_off")){
            String lowmeState = getValue(KEY_CT_LOWME_ONOFF, DEFAULT_CT_LOWME_ONOFF);
            setlowmemOnOff(lowmeState);
        }

        if (!sp.contains("ct_screen_on_off")){
            String screenState = getValue(KEY_CT_SCREEN_ONFF, DEFAULT_CT_SCREEN_ONFF);
            setScreenOnOff(screenState);
        }

        if (!sp.contains("ct_lowmem_value")){
            String memorypercent = getValue(KEY_CT_LOWMEM, DEFAULT_CT_LOWMEM);
            // A non-numeric property value makes parseInt throw NumberFormatException, which
            // propagates out of the constructor and getInstance.
            setlowmemDef(Integer.parseInt(memorypercent));
        }

        if (!sp.contains("ct_screen_value")){
            String screenoffSchedule = getValue(KEY_CT_SCREEN, DEFAULT_CT_SCREEN);
            setScreenDef(Integer.parseInt(screenoffSchedule));
        }
    }
}
