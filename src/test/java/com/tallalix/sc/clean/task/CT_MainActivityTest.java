/*
 * Tests the main cleaner screen. It scans running apps, lists them ticked except whitelisted ones,
 * and kills only the ticked apps on clean. Before clean, trash listing waits for every cache-size
 * answer. Further tests cover the gauge animation, the list toggle with select-all, and closing
 * with a toast when scanned right after a clean. MemoryShadow gives each process 1 MB and records
 * every kill; CT_TestDevice sets 3 GB of 4 GB in use.
 */
package com.tallalix.sc.clean.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tallalix.sc.clean.task.utils.CT_Utils;
import com.tallalix.sc.clean.task.view.IndicatorView;
import com.tallalix.sc.common.db.cleantask.CT_ConfigUtils;
import com.tallalix.sc.common.db.cleantask.CT_SaveUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CT_TestDevice.MemoryShadow.class)
public class CT_MainActivityTest {

    @Before
    public void setUp() {
        // The first-tip flag is set after reset, so CT_Dialog is never started and
        // getNextStartedActivity sees only this screen's own starts.
        CT_TestDevice.reset();
        // the first-tip dialog has been seen (CT_DialogTest starts it)
        CT_ConfigUtils.getInstance(CT_TestDevice.app()).setFistTipShow(true);
        // Alpha and beta are installed and running; tests may replace the running set.
        CT_TestDevice.install("com.example.alpha", "Alpha", 1);
        CT_TestDevice.install("com.example.beta", "Beta", 1);
        CT_TestDevice.run("com.example.alpha", "com.example.beta");
    }

    /**
     * Builds the screen and runs the main looper until it either finishes, the just-cleaned case,
     * or shows a first list row. It returns in both cases and leaves the check to the caller.
     */
    private CT_MainActivity scan() throws Exception {
        ActivityController<CT_MainActivity> controller = Robolectric.buildActivity(CT_MainActivity.class).setup();
        final CT_MainActivity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.ct_app_pro_list);
        CT_TestDevice.idleUntil(() -> activity.isFinishing() || list.getChildCount() > 0);
        return activity;
    }

    @Test
    public void scanListsTheRunningAppsAndCleanKillsThePickedOnes() throws Exception {
        // a third killable app and a whitelisted one, all running
        CT_TestDevice.install("com.example.gamma", "Gamma", 1);
        // Whatsapp is the whitelisted app in this test; run replaces the process list with all
        // four packages.
        CT_TestDevice.install("com.whatsapp", "WhatsApp", 1);
        CT_TestDevice.run("com.example.alpha", "com.example.beta", "com.example.gamma", "com.whatsapp");
        CT_MainActivity activity = scan();
        ListView list = (ListView) activity.findViewById(R.id.ct_app_pro_list);
        // Rows appear only after the background scan posts back, so the test waits for all four to
        // be laid out.
        CT_TestDevice.idleUntil(() -> list.getChildCount() == 4);
        // From run: 4 GB total with 1 GB available is 3/4 in use, shown as 75.
        assertEquals("75", ((TextView) activity.findViewById(R.id.ct_free_mem)).getText().toString());
        // the four apps and this one are scanned; the four running ones are listed, the
        // whitelisted one last and unticked
        assertEquals(" / 5", ((TextView) activity.findViewById(R.id.ct_ins_num)).getText().toString());
        // Three of the four listed apps are ticked; the whitelisted one is not.
        assertEquals("(3)", ((TextView) activity.findViewById(R.id.ct_pro_num)).getText().toString());
        assertEquals(4, list.getCount());
        // The whitelisted app is placed last, at position 3.
        assertEquals("com.whatsapp", ((CT_AppInfo) list.getItemAtPosition(3)).getmPkgName());

        // a row click unticks it; after the screen redraws, only the ticked apps are cleaned
        list.performItemClick(list.getChildAt(1), 1, 1);
        // One second of looper time lets the list and counters redraw after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("(2)", ((TextView) activity.findViewById(R.id.ct_pro_num)).getText().toString());
        // Select-all drops its tick once any row is unticked.
        assertFalse(((CheckBox) activity.findViewById(R.id.ct_select_all)).isChecked());
        // Ticked packages are read from the row checkboxes, the state the user sees.
        List<String> ticked = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((CheckBox) list.getChildAt(i).findViewById(R.id.ct_select)).isChecked()) {
                ticked.add(((CT_AppInfo) list.getItemAtPosition(i)).getmPkgName());
            }
        }
        assertEquals(2, ticked.size());
        assertFalse(ticked.contains(((CT_AppInfo) list.getItemAtPosition(1)).getmPkgName()));
        activity.findViewById(R.id.ct_clean_btn).performClick();

        // The shared static list is copied before sorting. Both lists are sorted so kill order
        // does not matter.
        List<String> killed = new ArrayList<String>(CT_TestDevice.MemoryShadow.killed);
        Collections.sort(ticked);
        Collections.sort(killed);
        assertEquals(ticked, killed);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CT_CleanOkActivity.class.getName(), next.getComponent().getClassName());
        // The used-memory figure is passed on as the string 75.
        assertEquals("75", next.getStringExtra("ct_memory"));
        assertTrue(activity.isFinishing());
        // A finished clean leaves the clean-time-init flag false.
        assertFalse(CT_SaveUtils.getCtTimeInit(activity));
    }

    @Test
    @Config(shadows = CT_TestDevice.SizeShadow.class)
    public void cacheListWaitsForEverySize() throws Exception {
        // with the cleaner service, each app's cache size is asked; the last app's request fails
        // and the others answer last first
        CT_TestDevice.install("com.sc.cleantask", "Cleaner", 3);
        // The last app's size request throws, so only apps.size() − 1 observers are ever asked.
        List<CT_AppInfo> apps = CT_Utils.getAppInfo(CT_TestDevice.app());
        CT_TestDevice.SizeShadow.failing = apps.get(apps.size() - 1).getmPkgName();
        CT_MainActivity activity = Robolectric.buildActivity(CT_MainActivity.class).setup().get();
        List<IPackageStatsObserver> asked = CT_TestDevice.SizeShadow.asked;
        CT_TestDevice.idleUntil(() -> asked.size() == apps.size() - 1);
        // Five more seconds with answers still owed must leave the list without an adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(((ListView) activity.findViewById(R.id.ct_app_pro_list)).getAdapter());

        // Answers come back last-asked first, each reporting a 20 KB cache with success.
        for (int i = asked.size() - 1; i >= 0; i--) {
            PackageStats stats = new PackageStats("");
            stats.cacheSize = 20 * 1024;
            asked.get(i).onGetStatsCompleted(stats, true);
        }
        ListView trash = (ListView) activity.findViewById(R.id.ct_app_tr_list);
        CT_TestDevice.idleUntil(() -> trash.getAdapter() != null);
        // The app whose request failed is left out of the trash list.
        assertEquals(apps.size() - 1, trash.getCount());
    }

    @Test
    public void gaugeTurnsToTheGivenScoreOnEachStart() {
        // 40 is 90 degrees: the pointer goes past, swings back and settles one step beyond
        IndicatorView gauge = new IndicatorView(CT_TestDevice.app(), 40);
        // A no-op finish listener is set before start.
        gauge.setOnFinishListener(() -> { });
        // Two runs show that a restart ends at the same angle instead of adding to the last turn.
        for (int run = 0; run < 2; run++) {
            gauge.start();
            shadowOf(Looper.getMainLooper()).idle();
            float[] values = new float[9];
            ((Matrix) ReflectionHelpers.getField(gauge, "pointerMatrix")).getValues(values);
            // For a rotation by θ the matrix holds sin θ at MSKEW_Y and cos θ at MSCALE_X, so
            // atan2 gives θ back; here it is 91 degrees.
            assertEquals(91, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 0.01);
        }
    }

    @Test
    public void cleanWithNothingPickedDoesNothing() throws Exception {
        CT_MainActivity activity = scan();
        View list = activity.findViewById(R.id.ct_app_pro_list);
        // The section header toggles the list: the first click hides it, the second shows it.
        activity.findViewById(R.id.ct_appPro_lay).performClick();
        assertEquals(View.GONE, list.getVisibility());
        activity.findViewById(R.id.ct_appPro_lay).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        CheckBox selectAll = (CheckBox) activity.findViewById(R.id.ct_select_all);
        // With every row ticked, one click on select-all unticks them all, giving (0).
        selectAll.performClick();
        assertFalse(selectAll.isChecked());
        assertEquals("(0)", ((TextView) activity.findViewById(R.id.ct_pro_num)).getText().toString());

        ((Button) activity.findViewById(R.id.ct_clean_btn)).performClick();
        // Cleaning with nothing picked kills nothing, starts nothing and keeps the screen open.
        assertTrue(CT_TestDevice.MemoryShadow.killed.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void scanRightAfterACleanToastsAndCloses() throws Exception {
        // Storing the current time as the last clean puts the scan on its just-cleaned path.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        CT_SaveUtils.setCtTime(CT_TestDevice.app(), now);
        // scan returns here because the screen finishes, not because rows appear.
        CT_MainActivity activity = scan();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.ct_cleantask_text), R.id.ct_cleantask_toast_text));
        // The stored clean time is left as it was.
        assertEquals(now, CT_TestDevice.app().getSharedPreferences("CT_Clean_Task", Context.MODE_PRIVATE)
                .getString("sc_clean_task_time", null));
    }
}
