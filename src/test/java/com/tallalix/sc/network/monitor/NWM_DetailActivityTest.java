/*
 * Tests the per-app traffic detail screen. start installs two apps with use on the first SIM's
 * mobile network and on wifi, then opens NWM_DetailActivity. The tests pick entries from its
 * network and date drop-downs and check which apps are listed and in what order. Another test
 * blocks the DAO's day query on a latch to destroy the screen both mid-load and after the result
 * is queued. tearDown runs after each test because a test swaps the static DAO.
 */
package com.tallalix.sc.network.monitor;

import static com.tallalix.sc.network.monitor.NWM_ScreensTestPhone.IMSI1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.database.NWM_TrafficAppModel;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NWM_DetailActivityTest {

    @After
    public void tearDown() throws Exception {
        NWM_EngineTestRig.resetProcessCaches();
    }

    /**
     * Set by start or by a test; the helpers below read it.
     */
    private NWM_DetailActivity activity;

    private ListView apps() {
        return (ListView) activity.findViewById(R.id.nwm_apps_list);
    }

    private View emptyText() {
        return activity.findViewById(R.id.nwm_detail_textview);
    }

    private String appName(int row) {
        // Adapter items are AppInfo objects.
        return ((NWM_DetailActivity.AppInfo) apps().getAdapter().getItem(row)).appName;
    }

    /** Opens a drop-down, picks an entry and waits for the reload. */
    private void pick(int button, int position) throws Exception {
        activity.findViewById(button).performClick();
        // The latest popup in the application is the drop-down just opened by the click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.nwm_lv_pop);
        // No row view and id 0 are passed, so only the position selects the entry.
        list.performItemClick(null, position, 0);
        NWM_ScreensTestPhone.waitFor(() -> apps().getVisibility() == View.VISIBLE);
    }

    private void start() throws Exception {
        NWM_EngineTestRig.install("com.example.maps", 10050);
        NWM_EngineTestRig.install("com.example.video", 10051);
        // Totals of 5000 + 1000 = 6000 for maps and 90000 + 100 = 90100 for video, so video is
        // expected first.
        NWM_ScreensTestPhone.appUse(IMSI1, "mobile", 10050, 5000, 1000);
        NWM_ScreensTestPhone.appUse(IMSI1, "mobile", 10051, 90000, 100);
        // Only maps has wifi use, and it has no IMSI.
        NWM_ScreensTestPhone.appUse("", "wifi", 10050, 700, 70);
        activity = Robolectric.setupActivity(NWM_DetailActivity.class);
        NWM_ScreensTestPhone.waitFor(() -> apps().getVisibility() == View.VISIBLE);
    }

    @Test
    public void dualSimListsEachNetworksAppsByTotal() throws Exception {
        NWM_ScreensTestPhone.dualSim(true);
        start();
        assertEquals(2, apps().getAdapter().getCount());
        assertEquals("com.example.video", appName(0));
        assertEquals("com.example.maps", appName(1));

        // With two SIMs, entry 2 is WLAN, as the button text check confirms; only maps used wifi.
        pick(R.id.nwm_spinner_network, 2);
        assertEquals(activity.getString(R.string.nwm_wlan_text),
                ((Button) activity.findViewById(R.id.nwm_spinner_network)).getText().toString());
        assertEquals(1, apps().getAdapter().getCount());
        assertEquals("com.example.maps", appName(0));

        pick(R.id.nwm_spinner_date, 1);
        assertEquals(1, apps().getAdapter().getCount());

        // No app has recorded use on network entry 1, so the list is empty and the empty text
        // shows.
        pick(R.id.nwm_spinner_network, 1);
        assertEquals(0, apps().getAdapter().getCount());
        assertEquals(View.VISIBLE, emptyText().getVisibility());
    }

    /**
     * Leaving the screen while its list loads: once with the load still running, once with its
     * result already queued. Neither may crash.
     */
    @Test
    public void leavingWhileTheListLoadsDoesNotCrash() throws Exception {
        NWM_ScreensTestPhone.dualSim(true);
        NWM_EngineTestRig.install("com.example.maps", 10050);
        NWM_ScreensTestPhone.appUse(IMSI1, "mobile", 10050, 5000, 1000);
        AtomicReference<CountDownLatch> hold = new AtomicReference<>();
        AtomicReference<Thread> loader = new AtomicReference<>();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // The replacement DAO blocks each day query on the current latch, records the loading
        // thread and captures what that thread throws.
        NWM_DBTableDAO.dao = new NWM_DBTableDAO(RuntimeEnvironment.getApplication()) {
            @Override
            public List<NWM_TrafficAppModel> getTrafficAppsDetialDay(String identify, String type, String date) {
                // An exception on the loader thread after the screen is gone would not fail the
                // test by itself, so it is captured and asserted below.
                Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash.set(e));
                loader.set(Thread.currentThread());
                try {
                    hold.get().await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.getTrafficAppsDetialDay(identify, type, date);
            }
        };

        // false destroys the screen while the load is blocked; true lets the load return and post
        // its result before the destroy.
        for (boolean loaded : new boolean[] {false, true}) {
            hold.set(new CountDownLatch(1));
            loader.set(null);
            ActivityController<NWM_DetailActivity> screen = Robolectric.buildActivity(NWM_DetailActivity.class).setup();
            // The load starts on another thread, so this waits until it reaches the latch.
            NWM_ScreensTestPhone.waitFor(() -> loader.get() != null, 10000);
            if (loaded) {
                hold.get().countDown();
                // Waits for the loader to return, so its result is queued on the main looper.
                loader.get().join(10000);
            }
            screen.destroy();
            // Frees a load still blocked in the first round; in the second the latch is already at
            // zero.
            hold.get().countDown();
            loader.get().join(10000);
            // Delivers any queued result to the destroyed activity.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(crash.get());
        }
    }

    @Test
    public void singleSimOffersTheSimAndWlan() throws Exception {
        NWM_ScreensTestPhone.singleSim();
        start();
        assertEquals(2, apps().getAdapter().getCount());
        // With one SIM, entry 1 is WLAN, where only maps has use.
        pick(R.id.nwm_spinner_network, 1);
        assertEquals(1, apps().getAdapter().getCount());
        // The empty text is INVISIBLE rather than GONE while rows show.
        assertEquals(View.INVISIBLE, emptyText().getVisibility());
    }
}
