package com.tallalix.sc.clean.task;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;

import com.tallalix.sc.clean.task.utils.CT_ClearTaskCilentUtil;
import com.tallalix.sc.clean.task.utils.CT_GetInstalledPackageList;
import com.tallalix.sc.common.db.cleantask.CT_ConfigUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test device: installed apps, running processes (with the memory use that Robolectric does not
 * give), the packages killed, and a fresh start of the cleaner's process-wide singletons.
 */
public class CT_TestDevice {

    /** ActivityManager with process memory (1 MB a process) and every killed package recorded. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        public static final List<String> killed = new ArrayList<String>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = 1024;
            }
            return infos;
        }

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    /**
     * PackageManager whose size requests wait for the test to answer them: the observers are kept
     * in the order asked, and the request for the package named failing throws, as the platform's
     * does for an app that may not ask.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class SizeShadow extends ShadowApplicationPackageManager {
        public static final List<IPackageStatsObserver> asked = new CopyOnWriteArrayList<IPackageStatsObserver>();
        public static String failing;

        @Implementation
        protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
            if (packageName.equals(failing)) {
                throw new UnsupportedOperationException(packageName);
            }
            asked.add((IPackageStatsObserver) observer);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh process: no singleton keeps an earlier test's context. */
    public static void reset() {
        MemoryShadow.killed.clear();
        SizeShadow.asked.clear();
        SizeShadow.failing = null;
        ReflectionHelpers.setStaticField(CT_ConfigUtils.class, "C_ConfigUtilsSingleton", null);
        ReflectionHelpers.setStaticField(CT_GetInstalledPackageList.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CT_ClearTaskCilentUtil.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CT_CleanOkActivity.class, "CLEAN_TASK_VERSION", 1);
    }

    public static void install(String packageName, String label, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** These packages run, one process each; 3 GB of 4 GB in use (75 %). */
    public static void run(String... packageNames) {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (int i = 0; i < packageNames.length; i++) {
            processes.add(new ActivityManager.RunningAppProcessInfo(packageNames[i], 100 + i, new String[]{packageNames[i]}));
        }
        shadowOf(am).setProcesses(processes);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(am).setMemoryInfo(memory);
    }

    /** Runs the main looper (and lets background tasks post to it) until done holds, or fails. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (done.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        throw new AssertionError("timed out");
    }
}
