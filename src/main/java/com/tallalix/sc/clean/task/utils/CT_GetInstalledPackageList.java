package com.tallalix.sc.clean.task.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tallalix.sc.common.db.cleantask.CT_SaveUtils;
import com.tallalix.sc.common.logs.CT_Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The installed packages that the cleaner lists and cleans. The server data that CT_GetNetReceiver
 * stores narrows it: with status 1, and for the share of devices that rate gives (in percent), only
 * the packages named in visible_app (comma separated) stay in the list.
 */
public class CT_GetInstalledPackageList {
    private static CT_GetInstalledPackageList sInstance = null;
    private Context mContext;
    private Set<String> mVisibleApps = null;

    private CT_GetInstalledPackageList(Context context) {
        mContext = context.getApplicationContext();
        toCleanFromNetData();
    }

    public static synchronized CT_GetInstalledPackageList getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CT_GetInstalledPackageList(context);
        }
        return sInstance;
    }

    /**
     * Never null; each entry holds its applicationInfo.
     */
    public synchronized List<PackageInfo> getInstalledPackages() {
        List<PackageInfo> result = new ArrayList<PackageInfo>();
        for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo != null
                    && (mVisibleApps == null || mVisibleApps.contains(info.packageName))) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Reads the server data again and applies it to the list.
     */
    public synchronized void toCleanFromNetData() {
        int status = CT_SaveUtils.getServerInteger(mContext, CT_SaveUtils.CT_STATUS);
        int rate = CT_SaveUtils.getServerInteger(mContext, CT_SaveUtils.CT_RATE);
        String visibleApp = CT_SaveUtils.getServerDataStr(mContext, CT_SaveUtils.CT_VISiBLE_APP);
        mVisibleApps = null;
        if (status == 1 && !TextUtils.isEmpty(visibleApp) && new Random().nextInt(100) < rate) {
            mVisibleApps = new HashSet<String>(Arrays.asList(visibleApp.split(",")));
        }
        CT_Log.logI("toCleanFromNetData status=" + status + ",rate=" + rate + ",visible_app=" + mVisibleApps);
    }
}
