/*
 * Drives the monitor service under Robolectric by starting it with command intents and checking
 * what each command leaves behind: the SIM config string, notifications, toasts, started
 * activities and the running SIM id. Every test starts from cleared process caches and a SIM on
 * mobile data, and the service is created once in setUp. send then delivers each command through
 * startCommand on that same controller, so commands within a test build on the state left by
 * earlier ones. Assertions read single values out of the shared config string by key.
 */
package com.tallalix.sc.network.monitor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tallalix.sc.common.utils.C_SC_Service_Communication;
import com.tallalix.sc.network.monitor.NWM_EngineTestRig;
import com.tallalix.sc.network.monitor.R;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NWM_MonitorServiceTest {
    private Application app;
    private ServiceController<NWM_MonitorService> service;

    @Before
    public void setUp() throws Exception {
        // Cached state from an earlier test is cleared before anything is set up; tearDown clears
        // it again for whatever runs next.
        NWM_EngineTestRig.resetProcessCaches();
        app = RuntimeEnvironment.getApplication();
        // The SIM is inserted before the service is created, so create already sees a SIM on
        // mobile data; the first test relies on this when it expects running SIM id 0.
        NWM_EngineTestRig.insertSimOnMobileData(app);
        service = Robolectric.buildService(NWM_MonitorService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        NWM_EngineTestRig.resetProcessCaches();
    }

    /**
     * An Integer value goes in as an int extra, and any other non-null value is cast to String; a
     * null value adds no extra and the key is ignored. Every call passes flags 0 and start id 1.
     */
    private void send(int cmd, String key, Object value) {
        Intent intent = C_SC_Service_Communication.getServiceIntent(cmd);
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value != null) {
            intent.putExtra(key, (String) value);
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    /**
     * The config is a space-separated list of key:value pairs, as NWM_ReceiverTest shows, so keys
     * are looked up with their trailing colon.
     */
    private String config() {
        return NWM_Utils.getSim1ConfigInfo(app);
    }

    @Test
    public void carriesOutTheCommandsItIsSent() {
        assertEquals(0, NWM_Utils.getRunningSimId(app));

        // Command 6107 for SIM 0 must set warn_frequency to 1 and post a notification whose ticker
        // is the data-usage warning title.
        send(6107, "simid", 0);
        assertEquals(1, NWM_Utils.getValueByKey(config(), "warn_frequency:"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.nwm_data_usage_warning_title_text),
                shadowOf(nm).getAllNotifications().get(0).tickerText.toString());

        // Sending 6100 for the same SIM must bring warn_frequency back to 0.
        send(6100, "simid", 0);
        assertEquals(0, NWM_Utils.getValueByKey(config(), "warn_frequency:"));

        // With wifi as the active network, 6104 is sent with no extra and must set the running SIM
        // id to -1 and the callback's float type to 1.
        NWM_EngineTestRig.setConnected(app, ConnectivityManager.TYPE_WIFI);
        send(6104, null, null);
        assertEquals(-1, NWM_Utils.getRunningSimId(app));
        assertEquals(1, NWM_MonitorCallBack.getInstance(app).getFloatType());

        // Command 6103 with fail code 2 must show the auto-adjust failure toast.
        send(6103, "fail", 2);
        assertEquals(app.getString(R.string.nwm_sim_auto_adjust_failed_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startsOnATabletWithoutMobileNetworking() {
        NWM_EngineTestRig.setConnected(app, ConnectivityManager.TYPE_WIFI);
        // Removing the mobile NetworkInfo leaves a wifi-only device; the service must still come
        // up on it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        for (boolean multiSim : new boolean[] {true, false}) {
            NWM_Utils.setPhoneMultSim(app, multiSim);
            // A fresh service is built on each pass so that create runs again under the changed
            // multi-SIM flag; -1 is expected for both settings.
            Robolectric.buildService(NWM_MonitorService.class).create();
            assertEquals(-1, NWM_Utils.getRunningSimId(app));
        }
    }

    @Test
    public void limitClosesDataOnlyWithThePermissionToSwitchIt() {
        // Without MODIFY_PHONE_STATE, command 6108 only starts the prompt dialog activity.
        send(6108, "simid", 0);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tallalix.sc.network.monitor.nwm_tallalix_show_prompt_dialog", prompt.getAction());

        // Once the permission is granted, 6100 is sent before 6108 is repeated. This time 6108
        // must start the close dialog with type_index 1 and record close_frequency 1.
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_PHONE_STATE);
        send(6100, "simid", 0);
        send(6108, "simid", 0);
        Intent close = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tallalix.sc.network.monitor.nwm_show_close_dialog", close.getAction());
        // The default of 0 means a missing type_index fails this check instead of passing it.
        assertEquals(1, close.getIntExtra("type_index", 0));
        assertEquals(1, NWM_Utils.getValueByKey(config(), "close_frequency:"));
    }

    @Test
    public void planQueryFailsAfterAMinuteUnlessTheReplyCame() {
        // The sms value has three space-separated fields, the last being the current time in
        // milliseconds; it is the same form NWM_ReceiverTest stores as active auto-adjust data.
        send(6101, "sms", "0 10086 " + System.currentTimeMillis());
        // Command 6102 with the same number stands for the reply arriving, so letting more than a
        // minute pass must show no failure toast.
        send(6102, "sms", "10086");
        // idleFor advances the main looper's clock by 61 seconds, one past the minute, and runs
        // any delayed messages that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(ShadowToast.getTextOfLatestToast());

        // No 6102 follows this time, so the delayed check runs and the failure toast appears.
        send(6101, "sms", "0 10086 " + System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(app.getString(R.string.nwm_sim_auto_adjust_failed_text), ShadowToast.getTextOfLatestToast());
    }
}
