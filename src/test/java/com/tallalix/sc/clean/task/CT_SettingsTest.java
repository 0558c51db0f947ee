/*
 * Tests the cleaner settings screen. Its two switches store "0" or "1" in CT_CLEANTASK prefs. Each
 * app row's switch adds the package to the uninstall-app provider's whitelist, or removes it, and
 * a reopened screen reads that back. A provider test checks exact-package path lookup and that
 * observers on an empty cursor hear of inserts. An ad arriving mid-load must not raise the app
 * count. setUp installs Alpha and Beta without running them.
 */
package com.tallalix.sc.clean.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallalix.sc.common.db.uninstall.app.UI_UninstallAppDef;
import com.tallalix.sc.common.db.uninstall.app.UI_UninstallAppUtils;
import com.tallalix.sc.common.view.C_SwitchButton;
import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CT_SettingsTest {

    @Before
    public void setUp() {
        CT_TestDevice.reset();
        CT_TestDevice.install("com.example.alpha", "Alpha", 1);
        CT_TestDevice.install("com.example.beta", "Beta", 1);
    }

    /**
     * The app list fills only after a delayed load. idleUntil advances the looper in 100 ms steps
     * until a row shows.
     */
    private CT_Settings open() throws Exception {
        final CT_Settings settings = Robolectric.buildActivity(CT_Settings.class).setup().get();
        final ListView list = (ListView) settings.findViewById(R.id.ct_app_list);
        CT_TestDevice.idleUntil(() -> list.getChildCount() > 0);
        return settings;
    }

    /**
     * Finds the laid-out row whose label text equals name and returns its switch. Only visible
     * rows are searched; an unlisted name throws AssertionError.
     */
    private static C_SwitchButton rowSwitch(CT_Settings settings, String name) {
        ListView list = (ListView) settings.findViewById(R.id.ct_app_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.ct_app_setting_name)).getText().toString())) {
                return (C_SwitchButton) row.findViewById(R.id.ct_state_sbtn);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Idles the main looper first so a pending count update is shown before it is read.
     */
    private static String whiteCount(CT_Settings settings) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) settings.findViewById(R.id.ct_white_num)).getText().toString();
    }

    @Test
    public void switchesStoreTheirState() throws Exception {
        CT_Settings settings = open();
        C_SwitchButton lowMemory = (C_SwitchButton) settings.findViewById(R.id.ct_lowmem_btn);
        C_SwitchButton screenOff = (C_SwitchButton) settings.findViewById(R.id.ct_screen_btn);
        // Low memory starts on, so one click stores "0". Screen-off also starts on: one click
        // gives "0" and the next "1".
        assertTrue(lowMemory.isChecked());
        lowMemory.performClick();
        screenOff.performClick();
        SharedPreferences prefs = settings.getSharedPreferences("CT_CLEANTASK", Context.MODE_PRIVATE);
        assertEquals("0", prefs.getString("ct_lowmem_on_off", null));
        assertEquals("0", prefs.getString("ct_screen_on_off", null));
        screenOff.performClick();
        assertEquals("1", prefs.getString("ct_screen_on_off", null));
    }

    @Test
    public void whitelistSwitchWritesTheProviderAndSurvivesAReopen() throws Exception {
        CT_Settings settings = open();
        assertEquals("0", whiteCount(settings));
        // Switching Alpha on moves the whitelist count from 0 to 1.
        rowSwitch(settings, "Alpha").performClick();
        assertEquals("1", whiteCount(settings));
        // getDataFromDb returns the stored packages joined by commas, so the list is split before
        // searching.
        assertTrue(Arrays.asList(UI_UninstallAppUtils.getDataFromDb(settings).split(",")).contains("com.example.alpha"));

        // A new screen reads the provider afresh, showing the whitelist persisted.
        CT_Settings again = open();
        assertEquals("1", whiteCount(again));
        assertTrue(rowSwitch(again, "Alpha").isChecked());
        assertFalse(rowSwitch(again, "Beta").isChecked());
        // Switching Alpha off removes it from the provider and the count returns to 0.
        rowSwitch(again, "Alpha").performClick();
        assertEquals("0", whiteCount(again));
        assertFalse(Arrays.asList(UI_UninstallAppUtils.getDataFromDb(again).split(",")).contains("com.example.alpha"));
    }

    @Test
    public void removePathIsThatOfThePackageItselfAndAnEmptyTableHearsOfInserts() {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        // The cursor is taken while the table is empty, before any insert.
        Cursor empty = cr.query(UI_UninstallAppDef.CONTENT_UNINSTALL_URI, null, null, null, null);
        final boolean[] changed = {false};
        empty.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        ContentValues row = new ContentValues();
        // com.example.alpha.pro is inserted first because its name begins with alpha's.
        // getRemovePath must match the whole package and return /sdcard/alpha, not the earlier
        // row.
        row.put(UI_UninstallAppDef.ConfigColumns.Package, "com.example.alpha.pro");
        row.put(UI_UninstallAppDef.ConfigColumns.Root_path, "/sdcard/alphapro");
        cr.insert(UI_UninstallAppDef.CONTENT_UNINSTALL_URI, row);
        row.put(UI_UninstallAppDef.ConfigColumns.Package, "com.example.alpha");
        row.put(UI_UninstallAppDef.ConfigColumns.Root_path, "/sdcard/alpha");
        cr.insert(UI_UninstallAppDef.CONTENT_UNINSTALL_URI, row);
        // The observer fired although its cursor was empty when queried.
        assertTrue(changed[0]);
        empty.close();
        assertEquals("/sdcard/alpha", UI_UninstallAppUtils.getRemovePath(app, "com.example.alpha"));
    }

    @Test
    public void anAdThatArrivesDuringTheLoadIsNotCountedAsAnApp() {
        // Built without waiting, so the load can be run by hand.
        CT_Settings settings = Robolectric.buildActivity(CT_Settings.class).setup().get();
        // the apps load (as 5 s after the screen shows) and the ad arrives meanwhile
        ((Runnable) ReflectionHelpers.getField(settings, "mRunnable")).run();
        View adView = settings.adsConvertView.findViewById(R.id.clear_setting_adView);
        ((AdListener) ReflectionHelpers.getField(adView, "adListener")).onAdLoaded();
        // Idling delivers what the load and the ad posted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) settings.findViewById(R.id.ct_app_list);
        // The ad takes one list position, so the shown total is the list count minus one.
        assertEquals("/" + (list.getCount() - 1), ((TextView) settings.findViewById(R.id.ct_app_Num)).getText().toString());
    }
}
