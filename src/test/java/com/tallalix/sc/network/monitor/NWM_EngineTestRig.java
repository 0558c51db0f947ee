package com.tallalix.sc.network.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tallalix.sc.common.utils.C_SC_Service_Communication;
import com.tallalix.sc.network.monitor.core.NWM_MonitorCallBack;
import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.database.NWM_DatabaseHelper;
import com.tallalix.sc.network.monitor.utils.NWM_FireWallUtil;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;

/**
 * Setup shared by the network monitor's tests: fresh process caches, installed apps and a SIM on
 * mobile data.
 */
public final class NWM_EngineTestRig {
    public static final String IMSI = "460001234567890";

    /**
     * The app keeps its DAO, database helper, counter, single-SIM answer, firewall app list and
     * open dialogs in statics, which outlive a test: engine and screen tests alike start with new
     * ones and clear them after, and a counter left running stops posting its ticks.
     */
    public static void resetProcessCaches() throws Exception {
        setStatic(NWM_Utils.class, "isInitSingleProjcet", false);
        NWM_DBTableDAO.dao = null;
        setStatic(NWM_DatabaseHelper.class, "mInstance", null);
        NWM_FireWallUtil.applications = null;
        NWM_ShowAlertSettingDialog.mInstance = null;
        NWM_ShowManualAdjustDialog.mInstance = null;
        NWM_ShowMonthlySuiteDialog.mInstance = null;
        Field instance = NWM_MonitorCallBack.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        Object callBack = instance.get(null);
        if (callBack != null) {
            Field handler = NWM_MonitorCallBack.class.getDeclaredField("mUpdateMobileHandler");
            handler.setAccessible(true);
            handler.set(callBack, null);
            instance.set(null, null);
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Installs a user app with the Internet permission. */
    public static void install(String packageName, int uid) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = packageName;
        info.requestedPermissions = new String[]{android.Manifest.permission.INTERNET};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** A ready SIM on mobile data, announced to the app as the system does. */
    public static void insertSimOnMobileData(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId(IMSI);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setDataEnabled(true);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
        setConnected(context, ConnectivityManager.TYPE_MOBILE);
        broadcast(context, new Intent("android.intent.action.SIM_STATE_CHANGED"));
    }

    /** Connects one network type and disconnects the other. */
    public static void setConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int t : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            boolean on = t == type;
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(
                    on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, t, 0,
                    true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    public static void broadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The command code of a service intent the app started, or -1 for none. */
    public static int command(Intent intent) {
        return intent == null ? -1 : intent.getIntExtra(C_SC_Service_Communication.EXTRA_CMD, -1);
    }

    /** The next intent the app started for the monitor service; other services' starts are passed over. */
    public static Intent nextStartedService() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !C_SC_Service_Communication.SERVICE_CLASS.equals(intent.getComponent().getClassName()));
        return intent;
    }
}
