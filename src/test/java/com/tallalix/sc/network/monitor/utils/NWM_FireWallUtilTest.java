/*
 * Runs NWM_FireWallUtil against a FireWallDaemon on a loopback port. The test checks that saved
 * per-uid blocking rules reach the daemon and that removing a package drops that uid's rules. The
 * daemon's port reaches NWM_ClientConnect through a system property, set in setUp and cleared in
 * tearDown. Two packages are installed with uids 10101 and 10102 for the rules to name.
 */
package com.tallalix.sc.network.monitor.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.tallalix.sc.network.monitor.NWM_EngineTestRig;
import com.tallalix.sc.network.monitor.commuincate.NWM_ClientConnect;
import com.tallalix.sc.network.monitor.receiver.NWM_Receiver;

import java.util.Arrays;
import java.util.TreeSet;

import firewalld.FireWallDaemon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NWM_FireWallUtilTest {
    private Application app;
    private FireWallDaemon daemon;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which getPort reports; start runs the accept
        // loop on the daemon's own thread.
        daemon = new FireWallDaemon(0);
        daemon.start();
        System.setProperty(NWM_ClientConnect.KEY_PORT, String.valueOf(daemon.getPort()));
        NWM_EngineTestRig.install("com.example.browser", 10101);
        NWM_EngineTestRig.install("com.example.game", 10102);
    }

    @After
    public void tearDown() throws Exception {
        daemon.shutdown();
        System.clearProperty(NWM_ClientConnect.KEY_PORT);
    }

    @Test
    public void blockedAppsReachTheDaemonAndARemovedOneIsLetGo() {
        // Clearing a selected flag blocks that uid on that network: both uids lose mobile, and
        // only 10101 loses wifi.
        for (NWM_FireWallUtil.AppInfo info : NWM_FireWallUtil.getApps(app)) {
            if (info.uid == 10101 || info.uid == 10102) {
                info.selected_mobile = false;
                info.selected_wifi = info.uid != 10101;
            }
        }
        // saveRules stores the flags, which GetRuleMobile and GetRuleWlan read back, and
        // initFireWallRule sends them. The daemon then holds both uids for type 0 and only 10101
        // for type 1.
        NWM_FireWallUtil.saveRules(app);
        NWM_FireWallUtil.initFireWallRule(app);
        assertEquals(new TreeSet<>(Arrays.asList("10101", "10102")), daemon.getRules("0"));
        assertEquals(new TreeSet<>(Arrays.asList("10101")), daemon.getRules("1"));

        Intent removed = new Intent("android.intent.action.PACKAGE_REMOVED",
                Uri.parse("package:com.example.browser"));
        removed.putExtra(Intent.EXTRA_UID, 10101);
        // an update keeps the app's rules
        removed.putExtra(Intent.EXTRA_REPLACING, true);
        // Robolectric drops the data filters of manifest receivers, so this one is delivered by hand
        new NWM_Receiver().onReceive(app, removed);
        // A removal marked as replacing must leave the daemon's rules and the stored mobile rule
        // string unchanged.
        assertEquals(new TreeSet<>(Arrays.asList("10101", "10102")), daemon.getRules("0"));
        assertEquals("10101,10102", NWM_FireWallUtil.GetRuleMobile(app));

        // Without the replacing flag, 10101 leaves both daemon types and both stored strings. That
        // leaves 10102 for mobile and an empty wifi string.
        removed.putExtra(Intent.EXTRA_REPLACING, false);
        new NWM_Receiver().onReceive(app, removed);
        assertEquals(new TreeSet<>(Arrays.asList("10102")), daemon.getRules("0"));
        assertEquals(new TreeSet<String>(), daemon.getRules("1"));
        assertEquals("10102", NWM_FireWallUtil.GetRuleMobile(app));
        assertEquals("", NWM_FireWallUtil.GetRuleWlan(app));
    }
}
