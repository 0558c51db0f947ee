/*
 * Checks the network config fetch against a local SafeConfigServer on port 8080, which serves
 * stubs/safeconfigmanager/config.json. setUp starts the server and reports Wi-Fi as connected
 * before each test, and tearDown closes it. The main test fires a connectivity broadcast and polls
 * for the config broadcast. It then checks that only keys newer than the stored versions are sent,
 * and that rate and day are saved. The other tests cover a missing Wi-Fi info and the isTimeOK
 * day-rate check.
 */
package com.jalvetra.securitycenter.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tallalix.sc.common.utils.C_Server_Config_Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import safeconfigmanager.SafeConfigServer;

/**
 * The config fetch against the stand-in server (stubs/safeconfigmanager, its config.json), which
 * the hosts file of the surefire argLine puts at config-server.example.
 */
@RunWith(RobolectricTestRunner.class)
public class SC_ServerConfigFromNetReceiverTest {

    /**
     * Action of the broadcast that carries the fetched config; awaitConfigBroadcast picks the
     * result out by this action alone.
     */
    private static final String ACTION = "com.zhuoyi.security.net.ACTION";
    private Application app;
    private SafeConfigServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port and file must match what the receiver's fetch reaches, or no config broadcast
        // ever arrives.
        server = new SafeConfigServer(8080, new File("stubs/safeconfigmanager/config.json"));
        server.start();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported connected for every test; the null-info test overrides this for its
        // own case.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        // Closing the server releases port 8080, so the next test's setUp can start a new one.
        server.close();
    }

    /**
     * Polls up to 100 rounds with a 100 ms sleep, about 10 s in all. It returns the first recorded
     * broadcast with ACTION, or null on timeout. The list holds every broadcast sent so far, not
     * only new ones.
     */
    private Intent awaitConfigBroadcast() throws Exception {
        for (int i = 0; i < 100; i++) {
            // Idling the main looper each round lets work posted back from the fetch thread run
            // before the list is read.
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent) {
                if (ACTION.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void wifiConnectFetchesTheNewerKeysAndBroadcastsThem() throws Exception {
        // the server's ZYSE050601 is version 1, which this device already holds
        C_Server_Config_Util.setSecurityNetSP(app, "ZYSE050601V", "1");
        // The receiver is reached through a real connectivity broadcast, not by calling onReceive,
        // so its registration is exercised too.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent config = awaitConfigBroadcast();
        assertNotNull("no config broadcast", config);
        // Only keys newer than the stored version are put on the intent as JSON strings.
        // ZYSE050601 is held at version 1 and is left out.
        assertEquals(2, new JSONObject(config.getStringExtra("ZYSE030501")).getInt("version"));
        assertEquals(3, new JSONObject(config.getStringExtra("ZYSE090401")).getInt("version"));
        assertFalse(config.hasExtra("ZYSE050601"));
        // The time extra is the day of the year of the fetch, compared with today's.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), config.getIntExtra("time", 0));
        // The fetch stores the served rate and today's day in the net prefs; isTimeOK reads both
        // later.
        assertEquals("3", C_Server_Config_Util.getSecurityNetSP(app, "rate"));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)),
                C_Server_Config_Util.getSecurityNetSP(app, "day"));
    }

    @Test
    public void aConnectivityChangeWithNoWifiInfoIsPassedOver() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // onReceive is called directly so it runs synchronously; the test passes if it returns
        // without throwing.
        new SC_ServerConfigFromNetReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void noFetchBeforeTheRateOfDaysHasPassed() throws Exception {
        // With the last fetch today, zero days have passed: fewer than a rate of 3, so isTimeOK is
        // false. A rate of 0 is already reached, so it is true.
        C_Server_Config_Util.setSecurityNetSP(app, "day",
                String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
        C_Server_Config_Util.setSecurityNetSP(app, "rate", "3");
        assertFalse(SC_ServerConfigFromNetUtils.isTimeOK(app));
        C_Server_Config_Util.setSecurityNetSP(app, "rate", "0");
        assertTrue(SC_ServerConfigFromNetUtils.isTimeOK(app));
    }
}
