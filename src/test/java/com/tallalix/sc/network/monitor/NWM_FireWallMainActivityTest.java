/*
 * Drives the firewall screen against a local FireWallDaemon. Two user apps with the Internet
 * permission are installed, the list is loaded and row buttons are clicked. Pausing the activity
 * is the step that saves the choices to shared preferences and sends them to the daemon as rules.
 * The daemon listens on a port the system picks, and the client learns it from a system property.
 * tearDown clears that property, stops the daemon and resets the process-wide statics.
 */
package com.tallalix.sc.network.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallalix.sc.network.monitor.commuincate.NWM_ClientConnect;
import com.tallalix.sc.network.monitor.utils.NWM_FireWallUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

import firewalld.FireWallDaemon;

@RunWith(RobolectricTestRunner.class)
public class NWM_FireWallMainActivityTest {

    private FireWallDaemon daemon;

    @After
    public void tearDown() throws Exception {
        // The port property, the daemon and the statics all live for the whole process, so each
        // must be undone here or it carries into the next test.
        System.clearProperty(NWM_ClientConnect.KEY_PORT);
        daemon.shutdown();
        NWM_EngineTestRig.resetProcessCaches();
    }

    /** The row button of the app with this uid. */
    private static View button(ListView list, int uid, int id) {
        // Only rows the ListView has inflated as children are searched. Each row's button carries
        // the app's AppInfo as its tag, and that is how the uid is matched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View b = list.getChildAt(i).findViewById(id);
            if (((NWM_FireWallUtil.AppInfo) b.getTag()).uid == uid) {
                return b;
            }
        }
        throw new AssertionError("no row for " + uid);
    }

    @Test
    public void togglesAreSavedAndAppliedWhenLeaving() throws Exception {
        // Port 0 lets the daemon take any free port; getPort then gives the real one, which is
        // handed to the client through the property.
        daemon = new FireWallDaemon(0);
        daemon.start();
        System.setProperty(NWM_ClientConnect.KEY_PORT, String.valueOf(daemon.getPort()));
        NWM_ScreensTestPhone.singleSim();
        NWM_EngineTestRig.install("com.example.maps", 10060);
        NWM_EngineTestRig.install("com.example.video", 10061);
        ActivityController<NWM_FireWallMainActivity> c = Robolectric.buildActivity(NWM_FireWallMainActivity.class).setup();
        NWM_FireWallMainActivity a = c.get();
        // Gives the app list time to load and fill the adapter on the main looper before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ListView list = (ListView) a.findViewById(R.id.network_firewall_list);
        int count = list.getAdapter().getCount();
        // At least two rows, since both installed apps must appear; the header text is then
        // checked against this same count.
        assertTrue(count >= 2);
        assertEquals(String.format(a.getString(R.string.nwm_permission_internet_text), count),
                ((TextView) a.findViewById(R.id.nwm_permission_internet)).getText().toString());

        button(list, 10060, R.id.nwm_itemcheck_wifi).performClick();
        button(list, 10061, R.id.nwm_itemcheck_mobile).performClick();
        // Pausing saves and applies the choices, so the preferences and the daemon rules are only
        // asserted after it.
        c.pause();

        SharedPreferences prefs = a.getSharedPreferences(NWM_FireWallUtil.PREFS_NAME, 0);
        assertEquals("10060", prefs.getString("WifiUidsPrefs", null));
        assertEquals("10061", prefs.getString("MobileUidsPrefs", null));
        // Chain "0" holds the uid whose mobile button was clicked and chain "1" the one whose
        // Wi-Fi button was, matching the two preference keys.
        assertEquals(new TreeSet<>(Arrays.asList("10061")), daemon.getRules("0"));
        assertEquals(new TreeSet<>(Arrays.asList("10060")), daemon.getRules("1"));

        // the master checkbox turns Wi-Fi off for every app
        c.resume();
        ((android.widget.CheckBox) a.findViewById(R.id.nwm_wifi_checkbox)).setChecked(false);
        c.pause();
        // With Wi-Fi turned off for all apps, the comma-separated Wi-Fi list holds one uid per
        // adapter row, so its length equals count.
        assertEquals(count, prefs.getString("WifiUidsPrefs", "").split(",").length);
    }
}
