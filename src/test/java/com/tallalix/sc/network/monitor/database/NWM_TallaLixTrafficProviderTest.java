/*
 * Checks the traffic DAO's per-app and per-month bookkeeping and the database helper's upgrade
 * path. Process caches are cleared before getDao in every test. Dates are passed as yyyyMMdd
 * strings. Traffic is keyed by identity and network type, and for app rows also by uid and day.
 */
package com.tallalix.sc.network.monitor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tallalix.sc.network.monitor.NWM_EngineTestRig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NWM_TallaLixTrafficProviderTest {
    private NWM_DBTableDAO dao;

    @Before
    public void setUp() throws Exception {
        NWM_EngineTestRig.resetProcessCaches();
        Application app = RuntimeEnvironment.getApplication();
        dao = NWM_DBTableDAO.getDao(app);
    }

    @Test
    public void appTrafficIsReadByDayAndByMonth() {
        // Two of these updates share uid 10101 on 20260331 and should merge to rx 305. The dates
        // run from February to April so that month and day reads can be tested at the month edges.
        dao.updateTrafficApp("imsi", "10101", 100, 10, "20260228", "mobile");
        dao.updateTrafficApp("imsi", "10101", 200, 20, "20260301", "mobile");
        dao.updateTrafficApp("imsi", "10101", 300, 30, "20260331", "mobile");
        dao.updateTrafficApp("imsi", "10101", 5, 5, "20260331", "mobile");
        dao.updateTrafficApp("imsi", "10102", 400, 40, "20260401", "mobile");

        // A month read for any March day returns two entries, one for each March day with data;
        // the February and April rows stay out.
        assertEquals(2, dao.getTrafficAppsDetailMonth("imsi", "mobile", "20260315").size());
        // The two updates on 20260331 add up, 300 + 5 = 305 rx, instead of the later one replacing
        // the earlier.
        assertEquals(305, dao.getTrafficAppsDetialDay("imsi", "mobile", "20260331").get(0).getRX());
        assertEquals(1, dao.getTrafficAppsDetialDay("imsi", "mobile", "20260401").size());

        // Cleaning relative to 20260310 must report 2 deleted rows. A later month read for March
        // with a null identity must still find 2 rows.
        assertEquals(2, dao.cleanTrafficAppByMonth("20260310"));
        assertEquals(2, dao.getTrafficAppsDetailMonth(null, "mobile", "20260301").size());
    }

    @Test
    public void appTrafficIsKeptApartByType() {
        // The same uid, day and empty identity under wifi and under mobile must stay two separate
        // rows, each read back with its own rx.
        dao.updateTrafficApp("", "10101", 100, 10, "20260315", "wifi");
        dao.updateTrafficApp("", "10101", 7, 1, "20260315", "mobile");

        assertEquals(100, dao.getTrafficAppDetialDay("", "wifi", "10101", "20260315").getRX());
        assertEquals(7, dao.getTrafficAppDetialDay("", "mobile", "10101", "20260315").getRX());
    }

    @Test
    public void monthUseIsKeptForTheCurrentMonth() {
        // Today's date from NWM_DBUtils puts the next two updates in the current month; the 2020
        // row falls in a past month.
        String today = NWM_DBUtils.getCurrentDate();
        dao.updateTraffic("imsi", 900, "mobile", "20200115");
        dao.updateTraffic("imsi", 500, "mobile", today);
        dao.updateTraffic("imsi", 50, "mobile", today);
        // The two-argument read returns the current month. Both updates landed today, so used and
        // day-used are both 500 + 50 = 550. The January 2020 total of 900 stays separate and is
        // read by passing its date.
        NWM_TrafficModel month = dao.getTrafficTypeAndIdntify("imsi", "mobile");
        assertEquals(550, month.getUsed());
        assertEquals(550, month.getDayUsed());
        assertNotNull(dao.getTrafficTypeAndIdntify("imsi", "mobile", "20200115"));
        assertEquals(900, dao.getTrafficTypeAndIdntify("imsi", "mobile", "20200115").getUsed());

        // adjustTraffic sets the current month to 200 instead of adding to 550, and leaves the 900
        // of the past month alone.
        dao.adjustTraffic("imsi", 200, "mobile", today);
        assertEquals(200, dao.getTrafficTypeAndIdntify("imsi", "mobile").getUsed());
        assertEquals(900, dao.getTrafficTypeAndIdntify("imsi", "mobile", "20200115").getUsed());
    }

    @Test
    public void upgradeRecreatesTheTables() {
        Application app = RuntimeEnvironment.getApplication();
        // Opening the same file at version 1 and then at version 2 runs the upgrade; both tables
        // must exist afterwards and be empty.
        new NWM_DatabaseHelper(app, "upgrade.db", null, 1).getWritableDatabase().close();
        SQLiteDatabase db = new NWM_DatabaseHelper(app, "upgrade.db", null, 2).getWritableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, NWM_TrafficModel.TABLE_NAME));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, NWM_TrafficAppModel.TABLE_NAME));
        db.close();
    }
}
