/*
 * Runs the monitor service on a SIM with mobile data and a 100000-byte plan, feeding it rising
 * mobile byte counts through ShadowTrafficStats. It follows the commands the service sends back to
 * itself as service intents while use crosses the reminder, the limit and the plan. await plays
 * the system's part: it idles the main looper, hands each started monitor-service intent to the
 * controller and polls the database. Per-app use comes from a temporary stats file whose path the
 * app reads from a system property.
 */
package com.tallalix.sc.network.monitor.core;

import static com.tallalix.sc.network.monitor.NWM_EngineTestRig.IMSI;
import static com.tallalix.sc.network.monitor.NWM_EngineTestRig.command;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tallalix.sc.network.monitor.NWM_EngineTestRig;
import com.tallalix.sc.network.monitor.R;
import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.database.NWM_DBUtils;
import com.tallalix.sc.network.monitor.database.NWM_TrafficAppModel;
import com.tallalix.sc.network.monitor.database.NWM_TrafficModel;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class NWM_MonitorCallBackTest {
    /**
     * The plan size in bytes: 75 % of it is 75000 and 90 % is 90000.
     */
    private static final long SUITE = 100000;
    private Application app;
    private ServiceController<NWM_MonitorService> service;
    private File uidStats;

    @Before
    public void setUp() throws Exception {
        NWM_EngineTestRig.resetProcessCaches();
        app = RuntimeEnvironment.getApplication();
        NWM_EngineTestRig.insertSimOnMobileData(app);
        // a plan of 100000 bytes, reminder at 75%, limit at 90%
        NWM_Utils.setSim1ConfigInfo(app, NWM_Utils.setValueByKey(NWM_Utils.getSim1ConfigInfo(app), "suite_month:", SUITE));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(NWM_Utils.KEY_UID_STATS_FILE);
        if (uidStats != null) {
            uidStats.delete();
        }
        NWM_EngineTestRig.resetProcessCaches();
    }

    private int awaitUsed(long used, int expectedCommand) throws InterruptedException {
        return await(expectedCommand, () -> {
            NWM_TrafficModel model = NWM_DBTableDAO.getDao(app).getTrafficTypeAndIdntify(IMSI, "mobile");
            return model != null && model.getUsed() == used;
        });
    }

    /**
     * Lets the 5 s ticks run until done holds (and the expected command came), handing the
     * service what it is sent; returns the last command seen, -1 for none.
     */
    private int await(int expectedCommand, BooleanSupplier done) throws InterruptedException {
        int seen = -1;
        // Each wait gives up after 15 s and returns the last command seen, so a missing command
        // shows up as a failed assertion on the return value.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = NWM_EngineTestRig.nextStartedService()) != null) {
                // Once the expected command has been seen it is kept, so later commands in the
                // same round cannot hide it.
                seen = seen == expectedCommand ? seen : command(intent);
                // Feeds the intent back so the service acts on the command, as it would when the
                // system starts it.
                service.withIntent(intent).startCommand(0, 1);
            }
            if (done.getAsBoolean() && (expectedCommand == -1 || seen == expectedCommand)) {
                return seen;
            }
        }
        return seen;
    }

    private void traffic(long used) {
        // The 1000 base is set before the service is created, so the counted growth equals used.
        // For example, traffic(80000) sets 81000, which is 80000 above the start.
        ShadowTrafficStats.setMobileRxBytes((int) (1000 + used));
    }

    /** The kernel's per-uid counters, in the rows of /proc/net/xt_qtaguid/stats. */
    private void uidTraffic(long rx, long tx) throws Exception {
        // Both rows belong to uid 10050. The untagged row (tag 0x0) carries rx and tx, while the
        // tagged row with 999 bytes each way must stay out of the app's count.
        Files.write(uidStats.toPath(), ("idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes tx_packets\n"
                + "2 rmnet0 0x0 10050 0 " + rx + " 9 " + tx + " 9\n"
                + "3 rmnet0 0x2a 10050 0 999 9 999 9\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test(timeout = 120000)
    public void countsMobileTrafficAndAlertsAtEachThreshold() throws Exception {
        uidStats = File.createTempFile("xt_qtaguid", "stats");
        System.setProperty(NWM_Utils.KEY_UID_STATS_FILE, uidStats.getPath());
        uidTraffic(5000, 3000);
        ShadowTrafficStats.setMobileTxBytes(0);
        traffic(0);
        service = Robolectric.buildService(NWM_MonitorService.class).create();

        traffic(80000); // checked at 0 (below), then saved
        // A result of -1 means no command came while use grew to 80000, since the check saw the 0
        // from the first tick.
        assertEquals(-1, awaitUsed(80000, -1));
        traffic(95000); // 80%: reminder
        // The check now sees 80000 of 100000, which is 80 %: past the 75 % reminder but below the
        // 90 % limit.
        assertEquals(6107, awaitUsed(95000, 6107));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.nwm_data_usage_warning_title_text),
                shadowOf(nm).getAllNotifications().get(0).tickerText.toString());
        traffic(110000); // 95%: limit
        // 95000 is 95 %, over the 90 % limit, and it also starts the prompt dialog activity
        // checked next.
        assertEquals(6108, awaitUsed(110000, 6108));
        assertEquals("com.tallalix.sc.network.monitor.nwm_tallalix_show_prompt_dialog",
                shadowOf(app).getNextStartedActivity().getAction());
        // No new traffic comes in; the next tick sees the saved 110000, which is 110 % of the
        // plan.
        assertEquals(6106, awaitUsed(110000, 6106)); // 110%: over the plan
        assertEquals(2, NWM_Utils.getValueByKey(NWM_Utils.getSim1ConfigInfo(app), "close_frequency:"));
        NWM_TrafficModel month = NWM_DBTableDAO.getDao(app).getTrafficTypeAndIdntify(IMSI, "mobile");
        // All the use was counted today, so the day's figure equals the month's 110000.
        assertEquals(110000, month.getDayUsed());
        uidTraffic(7000, 3500); // the app's growth since the first tick, untagged rows alone
        String today = NWM_DBUtils.getCurrentDate();
        await(-1, () -> NWM_DBTableDAO.getDao(app).getTrafficAppDetialDay(IMSI, "mobile", "10050", today) != null);
        NWM_TrafficAppModel appUsed = NWM_DBTableDAO.getDao(app).getTrafficAppDetialDay(IMSI, "mobile", "10050", today);
        // Growth since the first file is 7000 - 5000 = 2000 bytes received and 3500 - 3000 = 500
        // bytes sent; the tagged 999-byte row adds nothing.
        assertEquals(2000, appUsed.getRX());
        assertEquals(500, appUsed.getTX());
    }
}
