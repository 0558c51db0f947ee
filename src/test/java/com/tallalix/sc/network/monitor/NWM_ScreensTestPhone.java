/*
 * Builds the phone state the screen tests need through Robolectric's telephony shadows: SIM slots,
 * subscriptions and subscriber ids. It also stores per-SIM plans in the app's config strings and
 * traffic rows in the app's database. Both phone setups reset the process statics first and call
 * initSimInfo last, so the app recomputes its SIM answer from the shadows just set. waitFor lets a
 * test wait for work that finishes on other threads and then posts to the main looper.
 */
package com.tallalix.sc.network.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.IPhoneSubInfo;
import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.database.NWM_DBUtils;
import com.tallalix.sc.network.monitor.utils.NWM_SimInfoUtils;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.lang.reflect.Proxy;

/** The phones the screen tests run on, set up through Robolectric's telephony shadows. */
final class NWM_ScreensTestPhone {
    static final String IMSI1 = "460001111111111";
    static final String IMSI2 = "460012222222222";
    /**
     * One MB as 2^20 bytes; the tests give plans and traffic as multiples of it.
     */
    static final long MB = 1048576L;

    private NWM_ScreensTestPhone() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Two slots; slot 1 holds a card only when sim2 is true. */
    static void dualSim(boolean sim2) throws Exception {
        NWM_EngineTestRig.resetProcessCaches();
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimState(1, sim2 ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
        SubscriptionManager sm = (SubscriptionManager) context().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // Both subscriptions are registered even when slot 1 is absent; only the slot's SIM state
        // tells the app whether a second card is present.
        shadowOf(sm).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).buildSubscriptionInfo());
        // the subscriber ids of the two subscriptions, as the phone-sub-info service gives them
        IInterface subInfo = (IInterface) Proxy.newProxyInstance(IPhoneSubInfo.class.getClassLoader(),
                new Class<?>[]{IPhoneSubInfo.class}, (proxy, method, args) -> {
                    // A binder service stub has to answer asBinder; a fresh Binder is enough for
                    // the lookup.
                    if (method.getName().equals("asBinder")) {
                        return new Binder();
                    }
                    if (method.getName().equals("getSubscriberIdForSubscriber")) {
                        // Maps subscription 11 to IMSI1, 12 to IMSI2 and any other id to null;
                        // every other method of the interface returns null.
                        return (Integer) args[0] == 11 ? IMSI1 : (Integer) args[0] == 12 ? IMSI2 : null;
                    }
                    return null;
                });
        ShadowServiceManager.addBinderService("iphonesubinfo", IPhoneSubInfo.class, subInfo);
        // Runs after all shadows are set, so the app reads this phone's state.
        NWM_SimInfoUtils.initSimInfo(context());
    }

    static void singleSim() throws Exception {
        NWM_EngineTestRig.resetProcessCaches();
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneCount(1);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId(IMSI1);
        NWM_SimInfoUtils.initSimInfo(context());
    }

    /** Gives the SIM (0 or 1) a monthly plan of planMb MB. */
    static void plan(int sim, long planMb) {
        // Any sim other than 0 is treated as the second SIM, both here and when the string is
        // written back.
        String info = sim == 0 ? NWM_Utils.getSim1ConfigInfo(context()) : NWM_Utils.getSim2ConfigInfo(context());
        // The plan is stored in bytes, so a planMb of 100 becomes 104857600 under suite_month:.
        info = NWM_Utils.setValueByKey(info, "suite_month:", planMb * MB);
        if (sim == 0) {
            NWM_Utils.setSim1ConfigInfo(context(), info);
        } else {
            NWM_Utils.setSim2ConfigInfo(context(), info);
        }
    }

    /** Records today's and this month's use of a network row ("mobile" with a serial, or "wifi"). */
    static void use(String identify, String type, long todayBytes, long monthBytes) {
        NWM_DBTableDAO dao = NWM_DBTableDAO.getDao(context());
        // Both rows are keyed by identify, type and today's date; the month figure goes through
        // adjustTraffic.
        dao.updateTraffic(identify, todayBytes, type, NWM_DBUtils.getCurrentDate());
        dao.adjustTraffic(identify, monthBytes, type, NWM_DBUtils.getCurrentDate());
    }

    static void appUse(String identify, String type, int uid, long rx, long tx) {
        // The uid is stored as a string.
        NWM_DBTableDAO.getDao(context()).updateTrafficApp(identify, String.valueOf(uid), rx, tx,
                NWM_DBUtils.getCurrentDate(), type);
    }

    /** Runs the main looper until check holds, while worker threads finish their part. */
    static void waitFor(java.util.function.BooleanSupplier check) throws InterruptedException {
        waitFor(check, 2000);
    }

    static void waitFor(java.util.function.BooleanSupplier check, long ms) throws InterruptedException {
        // Each round checks first, then sleeps 10 ms so worker threads can progress, then idles
        // the main looper to run what they posted. With 2000 ms that is at most 200 rounds. The
        // method returns without failing when check never holds, leaving the caller's assertion to
        // report it.
        for (long i = 0; i < ms / 10 && !check.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
