/*
 * Reads device memory figures, lists installed and running apps, and decides which running
 * packages may be stopped, then stops them. Running packages come from getRunningService, which
 * maps package name to pid from running services and then from running app processes.
 * getKillPkgName and getKillProName take that map away from an exclusion set built from the saved
 * comma-separated whitelist, the saved top package and any caller list. The kill methods choose a
 * path from the version code of the companion cleaning package: version 3 goes through a service
 * intent or the client utility, version 2 through a broadcast, and anything else through
 * ActivityManager.killBackgroundProcesses.
 */
package com.tallalix.sc.clean.task.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallalix.sc.clean.task.CT_AppInfo;
import com.tallalix.sc.clean.task.R;
import com.tallalix.sc.common.db.cleantask.CT_ConfigUtils;
import com.tallalix.sc.common.db.cleantask.CT_SaveUtils;
import com.tallalix.sc.common.logs.CT_Log;
import com.tallalix.sc.common.logs.SC_Log;
import com.tallalix.sc.common.utils.C_C_Util;
import com.tallalix.sc.common.view.C_Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CT_Utils {
    //查看com.sc.cleantask的状态和版本号 0为没安装过，其他为版本号
    public static int isNewCleanTaskVersion(String pn, Context mCtx) { // 判断是自己的清理软件

        // Stays 0 when the package lookup returns null, so 0 means not installed to every caller
        // that compares against 2 or 3.
        int defalutVersion = 0;
        PackageInfo pi = C_C_Util.GetAppPackageInfo(pn, mCtx.getPackageManager());
        if (pi != null)
            defalutVersion = pi.versionCode;
        CT_Log.logE("isNewCleanTaskVersion() defalutVersion = " + defalutVersion);
        return defalutVersion;
    }

    //未安装，或版本号不大于3且版本名不是3.0.7时返回false
    public static boolean isFinalCleanTaskVersion(String pn, Context mCtx) { // 判断是自己的清理软件

        // Returns true for an installed package whose versionCode is above 3 or not positive, or
        // is 1 to 3 with versionName "3.0.7". For example, code 2 with name "3.0.7" gives true,
        // and code 3 with name "3.0.6" gives false.
        boolean result = true;
        int defalutVersion = 0;
        PackageInfo pi = C_C_Util.GetAppPackageInfo(pn, mCtx.getPackageManager());
        if (pi != null) {
            defalutVersion = pi.versionCode;
            if (defalutVersion > 0 && defalutVersion <= 3) {
                if (!"3.0.7".equals( pi.versionName)) {
                    result = false;
                }
            }
        } else {
            result = false;
        }
        CT_Log.logE("isFinalCleanTaskVersion() result = " + result);
        return result;
    }

    public static String getTopNum(Context con) {
        // getTotalMemory returns megabytes, so 800 means 800 MB. It also returns 0 when
        // /proc/meminfo cannot be read, which yields "2". The context argument is not used.
        long totalMemory = getTotalMemory();
        if (totalMemory > 800) {
            return "3";
        }
        return "2";
    }

    public static long getTotalMemory() {
        long initial_memory = 0;
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String line;
        String[] fields;
        try {
            FileReader localFileReader = new FileReader(memInfoPath);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            // The first line of /proc/meminfo has the form "MemTotal:   3915212 kB".
            line = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            // Splitting on runs of whitespace puts the number at index 1. For example, 3915212 kB
            // gives 3915212 / 1024 = 3823 MB.
            fields = line.split("\\s+");
            initial_memory = Integer.valueOf(fields[1]).intValue();// 获得系统总内存，单位是KB
            localBufferedReader.close();
        } catch (IOException e) {
        }
        // Returns 0 when the IOException path is taken, because initial_memory keeps its starting
        // value.
        return initial_memory / 1024;// KB转换为MB
    }

    public static long getAvailMemory(Context context) {// 获取android当前可用内存大小
        long initial_memory = 0;
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String line;
        String[] fields;
        try {
            FileReader localFileReader = new FileReader(memInfoPath);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);

            // The first line is read and thrown away only to move the reader to the second line,
            // whose number is parsed in the same way as in getTotalMemory.
            localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            line = localBufferedReader.readLine();// 读取meminfo第二行，系统可用内存大小

            fields = line.split("\\s+");
            initial_memory = Integer.valueOf(fields[1]).intValue();// 获得系统可用内存，单位是KB
            localBufferedReader.close();
        } catch (IOException e) {
        }
        return initial_memory / 1024;// KB转换为MB
    }

    @SuppressLint("NewApi")
    public static float getAvailMemory2(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long totalMem = 0L;
        long availMem = 0L;
        // From API 16, MemoryInfo.totalMem exists, and both values are in bytes. Before that, the
        // total comes from /proc/meminfo in MB, so availMem is also turned into MB to keep the two
        // units the same.
        if (Build.VERSION.SDK_INT >= 16) {
            // 大于4.1
            totalMem = mi.totalMem;
            availMem = mi.availMem;
        } else {
            // 小于4.1
            totalMem = getTotalMemory();
            availMem = mi.availMem / (1024 * 1024);
        }

        // Returns the used fraction, not the available one. For example, 4000 MB total and 1500 MB
        // available gives 2500 / 4000 = 0.625.
        return (float) (totalMem - availMem) / totalMem;
    }

    public static String formatAvailMemory(float availMemory) {
        // Truncates toward zero, so 0.637 becomes 63.
        int percent = (int) (availMemory * 100);
        String str = "5";
        // Only 1 to 99 is turned into a string. A value of 0 or below, or of 100 or above, keeps
        // the fallback "5".
        if (percent > 0 && percent < 100)
            try {
                str = String.valueOf(percent);
            } catch (Exception e) {
                CT_Log.logE(" formatAvailMemory err:" + e.toString() + ",availMemory = " + availMemory
                        + ",percent = " + percent);
            }
        return str;

    }

    public static long getAvailMemory3(Context context) {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Converts bytes to megabytes with integer division. For example, 2147483648 bytes gives
        // 2048.
        return mi.availMem / 1024 / 1024;// 将获取的内存大小规格化
    }

    //按内存占用百分比(50-100)分段取随机数
    public static int getRandom(int memSize) {
        // These are the bounds used when memSize is outside 50 to 100.
        int min = 10, max = 40;
        if (50 <= memSize && memSize <= 59) {
            min = 10;
            max = 15;
        } else if (60 <= memSize && memSize <= 69) {
            min = 16;
            max = 21;
        } else if (70 <= memSize && memSize <= 79) {
            min = 22;
            max = 27;
        } else if (80 <= memSize && memSize <= 89) {
            min = 28;
            max = 33;
        } else if (90 <= memSize && memSize <= 100) {
            min = 34;
            max = 40;
        }

        Random random = new Random();
        // nextInt(max) gives 0 to max-1, the modulo folds that into 0 to max-min, and min is
        // added. For memSize 75 this gives nextInt(27) % 6 + 22, a value from 22 to 27. For
        // out-of-range input it gives nextInt(40) % 31 + 10, a value from 10 to 40.
        return random.nextInt(max) % (max - min + 1) + min;
    }


    public static int getRandom(int memSize, int radomNum) {

        int min = 10, max = 40;
        if (50 <= memSize && memSize <= 59) {
            min = 10;
            max = 15;
        } else if (60 <= memSize && memSize <= 69) {
            min = 16;
            max = 21;
        } else if (70 <= memSize && memSize <= 79) {
            min = 22;
            max = 27;
        } else if (80 <= memSize && memSize <= 89) {
            min = 28;
            max = 33;
        } else if (90 <= memSize && memSize <= 100) {
            min = 34;
            max = 40;
        }
        Random random = new Random();
        int s = random.nextInt(max) % (max - min + 1) + min;
        // Caps the result at radomNum. For example, memSize 95 could draw 38, but radomNum 30
        // returns 30.
        if (s > radomNum) {
            s = radomNum;
        }
        return s;

    }

    public static int getRandomNum(int min, int max) {
        Random random = new Random();
        // Uses the same formula as getRandom. max must be positive, or Random.nextInt throws. For
        // (1, 4) it gives nextInt(4) % 4 + 1, a value from 1 to 4.
        return random.nextInt(max) % (max - min + 1) + min;
    }

    public static List<String> getTopActivity(Context context, int num) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // num caps how many tasks are returned. Each task adds the package of its top activity, so
        // a package can appear more than once.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(num);
        int lenght = runningTaskInfos.size();
        List<String> pkgTop = null;
        if (runningTaskInfos != null && lenght > 0) {
            pkgTop = new ArrayList<>();
            for (int i = 0; i < lenght; i++) {
                pkgTop.add(runningTaskInfos.get(i).topActivity.getPackageName());
            }
        }

        // Returns null, not an empty list, when no tasks come back.
        return pkgTop;
    }

    public static List<CT_AppInfo> getAppInfo(Context con) {
        List<CT_AppInfo> mAppPkgList = new ArrayList<>();
        List<PackageInfo> mPkgList = null;
        CT_GetInstalledPackageList ct_insAppList = CT_GetInstalledPackageList.getInstance(con);
        mPkgList = ct_insAppList.getInstalledPackages();
        PackageInfo packageInfo;
        Drawable drawable;
        CT_AppInfo tmpInfo;

        int length = mPkgList.size();
        String pn = null;
        // The status is looked up once before the loop, so every package is filtered against the
        // same value.
        int isNewCleanTaskVersion = CT_Utils.isNewCleanTaskVersion("com.sc.cleantask", con);
        for (int i = 0; i < length; i++) {
            packageInfo = mPkgList.get(i);
            pn = packageInfo.packageName;
            // Loads an icon and a label for every installed package, which makes this call cost
            // more as more apps are installed.
            drawable = packageInfo.applicationInfo.loadIcon(con.getPackageManager());

            tmpInfo = new CT_AppInfo(drawable, (packageInfo.applicationInfo.loadLabel(con.getPackageManager())
                    .toString()), pn, 1, 0);
            if (isNewCleanTaskVersion == 0) {
                // When the companion package is missing, only apps without the FLAG_SYSTEM bit are
                // kept. When it is installed, system apps are included as well.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    mAppPkgList.add(tmpInfo);
                }
            } else {
                mAppPkgList.add(tmpInfo);
            }
        }
        return mAppPkgList;

    }

    /**
     * 返回值[0]为正在运行且不在白名单中的包名，[1]为所有已安装应用的包名，均以逗号分隔
     */
    public static String[] getKillPkgName(Context con, List<String> whitePkgName) {
        ActivityManager mActivityManager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        String[] killName = new String[2];
        String pkgName = "";
        String trPkgName = "";
        List<PackageInfo> mPkgList = null;
        // Maps each running package to a pid. Only its keys are used here, to test whether an
        // installed package is running.
        Map<String, Integer> mProcessApp = getRunningService(con, mActivityManager);
        CT_GetInstalledPackageList ct_insAppList = CT_GetInstalledPackageList.getInstance(con);
        mPkgList = ct_insAppList.getInstalledPackages();
        String savedWhiteList = CT_ConfigUtils.getInstance(con).getWhitePkgName();

        List<String> pkg = null;
        if (!TextUtils.isEmpty(savedWhiteList)) {
            List<String> list = new ArrayList<String>();
            if (savedWhiteList.contains(",")) {
                String[] temp = savedWhiteList.split(",");
                // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                // below. Otherwise the later add and addAll calls would throw
                // UnsupportedOperationException.
                list = Arrays.asList(temp);
            } else {
                list.add(savedWhiteList);
            }

            pkg = new ArrayList<String>(list);
        } else {
            pkg = new ArrayList<String>();
        }
        String topN = CT_SaveUtils.getTopPackageName(con);
        // The most recently used package is always excluded from the kill list, together with any
        // caller-supplied names.
        pkg.add(topN);//最近使用要在白名单里
        if (whitePkgName != null && whitePkgName.size() > 0) {
            pkg.addAll(whitePkgName);
        }
        int length = mPkgList.size();
        for (int y = 0; y < length; y++) {
            if (mProcessApp.containsKey(mPkgList.get(y).packageName)) {

                // This is an exact element match against the exclusion list. A package that is
                // running and not excluded goes into the kill string.
                if (!pkg.contains(mPkgList.get(y).packageName)) {
                    if (pkgName.equals("")) {
                        pkgName += mPkgList.get(y).packageName;
                    } else {
                        pkgName += ("," + mPkgList.get(y).packageName);
                    }
                }
            }
            // Every installed package is added to the second string whether it is running or not.
            // This is the list later sent as the cache-cleaning target.
            if (trPkgName.equals("")) {
                trPkgName += mPkgList.get(y).packageName;
            } else {
                trPkgName += ("," + mPkgList.get(y).packageName);
            }
        }
        // Both strings are "" rather than null when nothing matched. Callers test with
        // TextUtils.isEmpty or equals("").
        killName[0] = pkgName;
        killName[1] = trPkgName;
        return killName;
    }

    public static boolean isRunning(Context context, CT_AppInfo info, int pid,
                                    ActivityManager am) {
        int[] pids = new int[]{pid};
        // Only one pid is passed, so the result array has exactly one entry, read at index 0.
        Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(pids);
        CT_Log.logD("info.packagename = " + info.getmPkgName());
        // Adds PSS, private dirty and shared dirty, all in kilobytes. The sum is stored on info
        // and is later used to sort apps by memory.
        int memorySize = memoryInfo[0].getTotalPss()
                + memoryInfo[0].getTotalPrivateDirty()
                + memoryInfo[0].getTotalSharedDirty();
        CT_Log.logD("getTotalPss() = " + memoryInfo[0].getTotalPss()
                + ",getTotalPrivateDirty() = " + memoryInfo[0].getTotalPrivateDirty()
                + ",getTotalSharedDirty =" + memoryInfo[0].getTotalSharedDirty());

        info.setmMemSpace(memorySize);

        if (memorySize > 0) {
            return true;
        }
        return false;
    }

    public static boolean isRunning(Context context, String pkgName) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            String processName = appProcess.processName;
            if (processName != null) {
                // Only an exact process-name match counts, so a secondary process named
                // "pkg:remote" does not match "pkg".
                if (processName.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<CT_AppInfo> getKillProName(Context mContext, List<CT_AppInfo> mAppProList) {
        List<CT_AppInfo> mAppKillProList = new ArrayList<>();
        // Locks the caller's list while reading its entries and changing their state and hint.
        // Other code that locks the same list object cannot change it at the same time.
        synchronized (mAppProList) {
            ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

            String savedWhiteList = CT_ConfigUtils.getInstance(mContext).getWhitePkgName();
            List<CT_AppInfo> mWList = new ArrayList<>();
            List<CT_AppInfo> mTList = new ArrayList<>();

            Map<String, Integer> mProcessApp = getRunningService(mContext, mActivityManager);
            List<String> pkg = null;
            if (!TextUtils.isEmpty(savedWhiteList)) {
                List<String> list = new ArrayList<String>();
                if (savedWhiteList.contains(",")) {
                    String[] temp = savedWhiteList.split(",");
                    list = Arrays.asList(temp);
                } else {
                    list.add(savedWhiteList);
                }
                pkg = new ArrayList<String>(list);
            } else {
                pkg = new ArrayList<String>();
            }

            String topN = CT_SaveUtils.getTopPackageName(mContext);
            int pkgLenght = mAppProList.size();
            int pid = 0;
            int y = 0;
            for (y = 0; y < pkgLenght; y++) {
                // Apps not in the running map, and apps whose measured memory is 0, are left out
                // of the result.
                if (mProcessApp.containsKey(mAppProList.get(y).getmPkgName())) {
                    pid = (mProcessApp.get(mAppProList.get(y).getmPkgName())).intValue();
                    boolean state = isRunning(mContext, mAppProList.get(y), pid, mActivityManager);
                    if (state) {
                        // Whitelisted apps are checked first, so an app that is both whitelisted
                        // and recent gets the whitelist hint. Both get state 0, meaning they are
                        // not marked for killing.
                        if (pkg.contains(mAppProList.get(y).getmPkgName())) {
                            mAppProList.get(y).setmProState(0);
                            mAppProList.get(y).setmAppHint(mContext.getResources().getString(R.string.ct_white_list_app));
                            mWList.add(mAppProList.get(y));
                        } else if (topN.contains(mAppProList.get(y).getmPkgName())) {
                            mAppProList.get(y).setmProState(0);
                            mAppProList.get(y).setmAppHint(mContext.getResources().getString(R.string.ct_recently));
                            mTList.add(mAppProList.get(y));
                        } else {
                            mAppProList.get(y).setmProState(1);
                            mAppProList.get(y).setmAppHint(null);
                            mAppKillProList.add(mAppProList.get(y));
                        }
                    }
                }
            }

            // Each group is sorted by memory, largest first. The groups are then joined as
            // killable, then whitelisted, then recent, so killable apps always come first in the
            // list.
            sortList(mWList);
            sortList(mTList);
            sortList(mAppKillProList);
            mAppKillProList.addAll(mWList);
            mAppKillProList.addAll(mTList);
            return mAppKillProList;
        }
    }

    private static void sortList(List<CT_AppInfo> mList) {
        Collections.sort(mList, new Comparator<CT_AppInfo>() {
            @Override
            public int compare(CT_AppInfo info1, CT_AppInfo info2) {
                // Uses descending order. For example, 12000 and 5000 put the 12000 entry first.
                // Equal sizes return 0, and because Collections.sort is stable, ties keep their
                // input order.
                return info2.getmMemSpace() != info1.getmMemSpace() ? info2.getmMemSpace() - info1.getmMemSpace() : 0;
            }
        });

    }


    public static boolean getLockScreenKill(Context context, int min) {
        boolean kill = false;
        // A kill happens only when this setting is exactly "1". If reading the threshold throws,
        // 30 is used.
        String mScreenoff = CT_ConfigUtils.getInstance(context).getScreenOnOff();
        CT_Log.logI("StartTimeKillTask mScreenoff:" + mScreenoff);
        if (mScreenoff.equals("1")) {
            int valueschedule = 30;
            try {
                valueschedule = CT_ConfigUtils.getInstance(context).getScreenDef();
            } catch (Exception e) {
                e.printStackTrace();
            }
            CT_Log.logI("StartTimeKillTask " + min + "," + valueschedule);
            // min is compared to the configured threshold. For example, min 30 with threshold 30
            // gives true.
            if (min >= valueschedule) {
                kill = true;
            }
        }
        return kill;
    }


    public static boolean getLowMemoryKill(Context context) {
        boolean kill = false;
        String lowmemoff = CT_ConfigUtils.getInstance(context).getlowmemOnOff();
        // Any value other than "0" enables the check.
        if (!lowmemoff.equals("0")) {
            long availmemory = CT_Utils.getAvailMemory(context);
            long totalmemory = CT_Utils.getTotalMemory();
            // Integer percentage of available memory out of the total. For example, 600 MB
            // available of 3823 MB gives 60000 / 3823 = 15. That is below the default 20, so the
            // method returns true.
            int percent = (int) (availmemory * 100 / totalmemory);
            int lowpercent = 20;
            try {
                lowpercent = CT_ConfigUtils.getInstance(context).getlowmemDef();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (percent < lowpercent) {
                kill = true;
            }
        }
        return kill;
    }

    public static void killLowMemoryDefaultTaskList(Context context, List<String> whitePkgName) {
        // The short form never asks for cache cleaning.
        killLowMemoryDefaultTaskList(context, whitePkgName, false);
    }

    public static void killLowMemoryDefaultTaskList(Context context, List<String> whitePkgName, boolean needCleanCache) {


        int isNewCleanTaskVersion = CT_Utils.isNewCleanTaskVersion("com.sc.cleantask", context);
        // Version 3 gets a service intent aimed at the companion package. A toast is never
        // requested on this path.
        if (isNewCleanTaskVersion == 3) {
            String[] pkgname = CT_Utils.getKillPkgName(context, whitePkgName);
            String propkgName = pkgname[0];
            String cachepkgName = pkgname[1];
            //关闭进程并清VClean的缓存
            Intent intent = new Intent("com.security.callbackfunction.ISecurityInterface");
            if (!TextUtils.isEmpty(propkgName)) {
                intent.putExtra("clearMemory", propkgName);
            }
            if (needCleanCache) {
                intent.putExtra("clearCache", cachepkgName);
            }
            intent.putExtra("needShowToast", false);

            intent.setPackage("com.sc.cleantask");

            // The service is started only when there is something to do: a non-empty kill list or
            // a cache request.
            if (!TextUtils.isEmpty(propkgName) || needCleanCache) {
                context.startService(intent);
            }

            SC_Log.logII("killLowMemoryDefaultTaskList isAutoCleanTask = true , needShowToast = true, propkgName = " + propkgName + ",needCleanCache = " + needCleanCache);
        } else if (isNewCleanTaskVersion == 2) {
            String[] pkgname = CT_Utils.getKillPkgName(context, whitePkgName);
            String propkgName = pkgname[0];
            if (!propkgName.equals("")) {
                Intent killIntent = new Intent("com.tyd.security.clean.task_ALL_KILL");
                killIntent.putExtra("packageName", propkgName);
                try {
                    context.sendBroadcast(killIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // For any other version, including 0 when the companion is missing, this app kills the
            // processes itself.
            String[] pkgname = CT_Utils.getKillPkgName(context, whitePkgName);
            String propkgName = pkgname[0];
            if (!TextUtils.isEmpty(propkgName)) {
                killBgProcess(context, propkgName);
            }
        }
    }

    public static void killDefaultTaskList(Context context, List<String> whitePkgName, boolean isAutoCleanTask, boolean needShowToast) {
        // The short form never asks for cache cleaning.
        killDefaultTaskList(context, whitePkgName, isAutoCleanTask, needShowToast, false);
    }

    public static void killDefaultTaskList(Context context, List<String> whitePkgName, boolean isAutoCleanTask, boolean needShowToast, boolean needCleanCache) {
        int isNewCleanTaskVersion = CT_Utils.isNewCleanTaskVersion("com.sc.cleantask", context);
        String[] pkgname = CT_Utils.getKillPkgName(context, whitePkgName);
        String propkgName = pkgname[0];
        if (!TextUtils.isEmpty(propkgName)) {
            //计算清理数，然后保存
            int numApps = 1;
            if (propkgName.contains(",")) {
                String[] temp = propkgName.split(",");
                numApps = temp.length;
            }
            CT_SaveUtils.setCTKillNum(context, ""+numApps);
            SC_Log.logD("numApps=" + numApps);
        }else{
            // With nothing to kill, a random count from 1 to 4 is stored instead of 0.
            int randomNum = getRandomNum(1, 4);
            CT_SaveUtils.setCTKillNum(context, ""+randomNum);
            SC_Log.logD("numApps1=" + randomNum);
        }
        if (isNewCleanTaskVersion == 3) {
            String cachepkgName = pkgname[1];
            // Automatic runs pass the lists to the client utility. Manual runs send an intent to
            // the companion service.
            if (isAutoCleanTask) {
                if (!TextUtils.isEmpty(propkgName)) {
                    CT_ClearTaskCilentUtil.getInstance(context).clearMemory(context, propkgName, needShowToast);
                }

                if (needCleanCache) {
                    CT_ClearTaskCilentUtil.getInstance(context).clearCache(context, cachepkgName, needShowToast);
                }

            } else {
                //关闭进程并清VClean的缓存
                Intent intent = new Intent("com.security.callbackfunction.ISecurityInterface");
                if (!TextUtils.isEmpty(propkgName)) {
                    intent.putExtra("clearMemory", propkgName);
                } else {
                    // When there is nothing to kill, the toast is shown here directly, whether or
                    // not the service is started later.
                    if (needShowToast) {
                        C_Toast.show(context, context.getString(R.string.ct_cleantask_is_ok), false, Toast.LENGTH_LONG);
                    }
                }
                if (needCleanCache) {
                    intent.putExtra("clearCache", cachepkgName);
                }
                intent.putExtra("needShowToast", needShowToast);

                intent.setPackage("com.sc.cleantask");

                if (!TextUtils.isEmpty(propkgName) || needCleanCache) {
                    context.startService(intent);
                }
            }
            SC_Log.logII("killDefaultTaskList isAutoCleanTask = " + isAutoCleanTask + ",needShowToast = " + needShowToast + ",propkgName = " + propkgName + ",needCleanCache = " + needCleanCache);
        } else if (isNewCleanTaskVersion == 2) {
            if (!propkgName.equals("")) {
                Intent killIntent = new Intent("com.tyd.security.clean.task_ALL_KILL");
                killIntent.putExtra("packageName", propkgName);
                try {
                    context.sendBroadcast(killIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!TextUtils.isEmpty(propkgName)) {
                killBgProcess(context, propkgName);
            }
        }
    }

    private static Map<String, Integer> getRunningService(Context con, ActivityManager mActivityManager) {

        Map<String, Integer> pgkProcessAppMap = new HashMap<String, Integer>();
        // Asks for at most 100 running services. Each service writes its package and pid, so a
        // later service of the same package replaces an earlier pid.
        List<ActivityManager.RunningServiceInfo> runServiceList = mActivityManager.getRunningServices(100);

        for (Iterator<ActivityManager.RunningServiceInfo> iterator = runServiceList.iterator(); iterator.hasNext(); ) {
            ActivityManager.RunningServiceInfo runServiceInfo = iterator.next();

            int pid = runServiceInfo.pid;

            runServiceInfo.clientCount = 0;

            ComponentName serviceCMP = runServiceInfo.service;

            String pkgName = serviceCMP.getPackageName();
            pgkProcessAppMap.put(pkgName, pid);
        }

        // Fills the same map from running app processes. A package found in both places ends up
        // with the pid of a process, which replaces the one from its service.
        CT_Utils.isRunningProces(con, pgkProcessAppMap, mActivityManager);

        return pgkProcessAppMap;
    }

    public static void isRunningProces(Context context,
                                       Map<String, Integer> pgkProcessAppMap, ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            int pid = appProcess.pid;
            // A single process can host several packages. Each of them is mapped to this pid.
            String[] pkgNameList = appProcess.pkgList;

            for (int i = 0; i < pkgNameList.length; i++) {
                String pkgName = pkgNameList[i];

                pgkProcessAppMap.put(pkgName, pid);
            }
        }

    }


    public static void killBgProcess(Context context, String pkgnames) {
        List<String> list = new ArrayList<String>();
        // A null or empty string does nothing.
        if (!TextUtils.isEmpty(pkgnames)) {
            if (pkgnames.contains(",")) {
                String[] temp = pkgnames.split(",");
                // The list is only read, so the fixed-size list from Arrays.asList is enough here.
                list = Arrays.asList(temp);
            } else {
                list.add(pkgnames);

            }
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (int i = 0; i < list.size(); i++) {
                // Killing background processes needs the KILL_BACKGROUND_PROCESSES permission. It
                // affects only processes the platform treats as background.
                am.killBackgroundProcesses(list.get(i));
            }
        }
    }
}
